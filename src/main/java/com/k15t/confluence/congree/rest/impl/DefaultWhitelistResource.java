/*
 * Serves admin-only REST calls under /whitelist to read, check and save space keys through
 * WhitelistManager. Each call first checks with isAllowed that the current user is a Confluence
 * administrator, answering 403 otherwise. For test and update, the request body is the space key
 * text, passed on unchanged to the manager; update saves only after validate returns a non-blank
 * result.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.k15t.confluence.congree.rest.WhitelistResource;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Exposes the {@link WhitelistResource} interface as JSON REST endpoint.
 */
@Path("/whitelist")
public class DefaultWhitelistResource implements WhitelistResource {

    private final WhitelistManager whitelistManager;

    private final PermissionManager permissionManager;

    /**
     * Shared by all instances; used only to parse the fixed denial message in test into a JSON
     * object.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Constructor. Does the DI.
     *
     * @param permissionManager
     * @param whitelistManager
     */
    @Inject
    public DefaultWhitelistResource(@ComponentImport PermissionManager permissionManager,
                                    WhitelistManager whitelistManager) {
        this.permissionManager = permissionManager;
        this.whitelistManager = whitelistManager;
    }

    /**
     * @see WhitelistResource#get()
     */
    @GET
    @Path("/get")
    @Produces(MediaType.APPLICATION_JSON)
    @Override
    public Response get() {
        if (isAllowed()) {
            return Response.status(Response.Status.OK).entity(whitelistManager.get()).build();
        }

        return Response.status(Response.Status.FORBIDDEN).entity("MUST be Confluence Administrator to call this operation!").build();
    }

    @PUT
    @Path("/test")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Override
    public Response test(String spaceKeys) {
        try {
            if (isAllowed()) {
                // Returns validate's result as it is; nothing is saved, and update applies the
                // same validate before saving.
                return Response.status(Response.Status.OK).entity(whitelistManager.validate(spaceKeys)).build();
            }

            String json = "{ \"message\" : \"MUST be Confluence Administrator to call this operation!\" }";

            // Unlike get and update, the denial here is a JSON object instead of plain text; a
            // parse failure gives a bare 500.
            return Response.status(Response.Status.FORBIDDEN).entity(objectMapper.readTree(json)).build();
        } catch (IOException e) {
            return Response.serverError().build();
        }
    }

    /**
     * @see WhitelistResource#update(String)
     */
    @PUT
    @Path("/update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Override
    public Response update(String spaceKeys) {
        if (isAllowed()) {
            // A non-blank validate result counts as valid and the whitelist is saved, with
            // update's return value as body; null or blank gives 406.
            if (StringUtils.isNotBlank(whitelistManager.validate(spaceKeys))) {
                return Response.status(Response.Status.OK).entity(whitelistManager.update(spaceKeys)).build();
            } else {
                return Response.status(Response.Status.NOT_ACCEPTABLE).entity("Given whitelist is not valid! Please check log for details.").build();
            }
        }

        return Response.status(Response.Status.FORBIDDEN).entity("MUST be Confluence Administrator to call this operation!").build();
    }

    /**
     * Returns true if the current user is allowed to update the whitelist
     *
     * @return true if the current user is allowed to update the whitelist
     */
    private boolean isAllowed() {
        // Evaluated on each call for the user of the current request thread.
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }

}
