// Stand-in for K15t Spark's properties of an app request.
package com.k15t.spark.base;

import javax.servlet.http.HttpServletRequest;

public class RequestProperties {

    private final HttpServletRequest request;

    public RequestProperties(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
