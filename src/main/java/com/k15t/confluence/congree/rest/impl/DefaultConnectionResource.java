package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.k15t.confluence.congree.rest.ConnectionResource;
import com.k15t.confluence.congree.services.connection.ConnectionTester;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Exposes the {@link ConnectionResource} interface as JSON REST endpoint.
 */
@Path("/connection")
public class DefaultConnectionResource implements ConnectionResource {

    private final ConnectionTester connectionTester;

    private final PermissionManager permissionManager;

    /**
     * Constructor. Does the DI.
     *
     * @param connectionTester
     * @param permissionManager
     */
    @Inject
    public DefaultConnectionResource(ConnectionTester connectionTester, @ComponentImport PermissionManager permissionManager) {
        this.connectionTester = connectionTester;
        this.permissionManager = permissionManager;
    }

    /**
     * @see ConnectionResource#testConnection(String)
     */
    @GET
    @Path("/test")
    @Produces(MediaType.APPLICATION_JSON)
    @Override
    public Response testConnection(@QueryParam("URL") String url) {
        // Only administrators may probe URLs. For anyone else no connection is attempted, and the
        // answer is 403 with plain text.
        if (isAllowed()) {
            // The boolean from the accessibility check is the whole body. url is passed as given
            // and is null when the URL query parameter is absent.
            return Response.status(Response.Status.OK).entity(connectionTester.isUrlAccessible(url)).build();
        }

        return Response.status(Response.Status.FORBIDDEN).entity("MUST be Confluence Administrator to call this operation!").build();
    }

    /**
     * Returns true if the current user is a Confluence administrator
     *
     * @return true if the current user is a Confluence administrator
     */
    private boolean isAllowed() {
        // Checks the user bound to the current request thread.
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }
}
