/*
 * Lets a Confluence administrator switch a proxy flag through a GET to /support/proxy/{state} and
 * reports the resulting state. The flag is the JVM system property k15t-congree-proxy-disable, so
 * a change applies to the whole Java process, not just one request.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.k15t.confluence.congree.rest.SupportResource;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposes the {@link SupportResource} interface as REST endpoint.
 */
@Path("/support")
public class DefaultSupportResource implements SupportResource {

    private static final Logger logger = LoggerFactory.getLogger(DefaultSupportResource.class);

    private final PermissionManager permissionManager;

    @Inject
    public DefaultSupportResource(@ComponentImport PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * @see SupportResource#editProxyState(String)
     */
    @GET
    @Path("/proxy/{state}")
    @Override
    public Response editProxyState(@PathParam("state") String state) {

        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).entity("MUST be Confluence Administrator to call this operation!").build();
        }

        // Matching ignores case: enabled sets the property to a blank value, disabled sets it to
        // true, and any other state leaves it unchanged, so the call only reports. Example:
        // /proxy/DISABLED sets true and answers Proxy: disabled.
        if (StringUtils.equalsIgnoreCase(state, "enabled")) {
            System.setProperty("k15t-congree-proxy-disable", "");
        } else if (StringUtils.equalsIgnoreCase(state, "disabled")) {
            System.setProperty("k15t-congree-proxy-disable", "true");
        }

        // Any non-blank value means disabled, so an unset property reads as enabled.
        if (StringUtils.isNotBlank(System.getProperty("k15t-congree-proxy-disable"))) {
            return Response.status(Response.Status.OK).entity("Proxy: disabled").build();
        }

        return Response.status(Response.Status.OK).entity("Proxy: enabled").build();
    }

}
