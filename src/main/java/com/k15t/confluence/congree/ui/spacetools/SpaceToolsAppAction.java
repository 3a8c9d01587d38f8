/*
 * Renders the space tools page of a Spark single-page app inside a Confluence space. index()
 * configures the app, then serves it only when the user is permitted and the whitelist allows the
 * current space key; otherwise it returns "notpermitted".
 */
package com.k15t.confluence.congree.ui.spacetools;

import com.k15t.confluence.congree.services.whitelist.WhitelistManager;
import com.k15t.spark.confluence.ConfluenceSpaceAppAction;

public class SpaceToolsAppAction extends ConfluenceSpaceAppAction {

    private WhitelistManager whitelistManager;

    public SpaceToolsAppAction(WhitelistManager whitelistManager) {
        this.whitelistManager = whitelistManager;
    }

    @Override
    public String index() {
        // Path and selected tab are set before the checks, so both are in place whichever result
        // index() returns.
        this.setSparkResourcePath("/spark/space-tools-app");
        this.setSparkSelectedWebItemKey("k15t-congree-connector-space-tools-tab-web-item");

        if (this.isPermitted() && this.whitelistManager.isAllowedForSpace(this.getSpaceKey())) {
            return super.index();
        } else {
            return "notpermitted";
        }
    }

    @Override
    public String getTitleAsHtml() {
        return this.getI18n().getText("congree.plugin.name");
    }

    public String getSpaQueryString() {
        return "app=space-tools";
    }

}
