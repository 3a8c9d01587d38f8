/*
 * Hides or shows the space tools web item: it is displayed only when the interface context carries
 * a space whose key the whitelist allows.
 */
package com.k15t.confluence.congree.ui.spacetools;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.spaces.Space;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;

import javax.inject.Inject;

public class SpaceToolsCondition extends BaseConfluenceCondition {

    @Inject
    private WhitelistManager whitelistManager;

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        Space space = webInterfaceContext.getSpace();
        // A context without a space hides the item without consulting the whitelist.
        if (space != null) {
            return whitelistManager.isAllowedForSpace(space.getKey());
        } else {
            return false;
        }
    }
}
