// Stand-in for K15t Spark's app action: permitted for a signed-in user, its space from the request's key.
package com.k15t.spark.confluence;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

public abstract class ConfluenceSpaceAppAction extends ConfluenceActionSupport {

    private String key;

    private String sparkResourcePath;

    private String sparkSelectedWebItemKey;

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

    public void setSparkResourcePath(String sparkResourcePath) {
        this.sparkResourcePath = sparkResourcePath;
    }

    public void setSparkSelectedWebItemKey(String sparkSelectedWebItemKey) {
        this.sparkSelectedWebItemKey = sparkSelectedWebItemKey;
    }

    public abstract String getTitleAsHtml();
}
