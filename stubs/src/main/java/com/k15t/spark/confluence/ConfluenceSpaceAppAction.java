// Stand-in for K15t Spark's app action: permitted for a signed-in user, its space from the request's key.
package com.k15t.spark.confluence;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

public abstract class ConfluenceSpaceAppAction extends ConfluenceActionSupport {

    private String key;

    public String index() {
        return "success";
    }

    public boolean isPermitted() {
        return AuthenticatedUserThreadLocal.get() != null;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSpaceKey() {
        return key;
    }

    // the host answers with the action's result and title, so the app's page and selected tab are not kept
    public void setSparkResourcePath(String sparkResourcePath) {
    }

    public void setSparkSelectedWebItemKey(String sparkSelectedWebItemKey) {
    }

    public abstract String getTitleAsHtml();
}
