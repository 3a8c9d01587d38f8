/*
 * Space action for the whitelist page that returns "notpermitted" when the permission check fails
 * and otherwise renders the inherited index.
 */
package com.k15t.confluence.congree.ui.admin;

import com.k15t.spark.confluence.ConfluenceSpaceAppAction;

@SuppressWarnings({"UnusedDeclaration", "serial"})
public class WhitelistConfigurationAction extends ConfluenceSpaceAppAction {

    @Override
    public String index() {

        if (!isPermitted()) {
            return "notpermitted";
        }

        return super.index();
    }

    @Override
    public String getTitleAsHtml() {
        return "Whitelist";
    }

}
