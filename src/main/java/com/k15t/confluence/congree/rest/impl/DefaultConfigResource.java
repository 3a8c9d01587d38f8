/*
 * Serves admin-only REST calls under /config for reading, testing and saving the integration
 * settings. Each method first asks isAllowed whether the current user is a Confluence
 * administrator and otherwise answers 403. Testing runs two steps in order: get a test access
 * token for the given settings, then make an authenticated GET to their rule sets URL with that
 * token; each failure stops with 406 and a JSON message. Saving stores the settings only after the
 * configuration manager's validate passes.
 */
package com.k15t.confluence.congree.rest.impl;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.k15t.confluence.congree.rest.ConfigResource;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.CongreeClient;
import com.k15t.vsl.base.exception.LicenseException;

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
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Exposes the {@link ConfigResource} interface as JSON REST endpoint.
 */
@Path("/config")
public class DefaultConfigResource implements ConfigResource {

    private final ConfigurationManager configurationManager;

    private final PermissionManager permissionManager;

    private final CongreeTokenManager congreeTokenManager;

    private final CongreeClient congreeClient;

    /**
     * Shared by all instances and used only to parse the fixed message strings below into JSON
     * trees, so those error bodies are JSON objects.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Constructor. Does the DI.
     *
     * @param permissionManager
     */
    @Inject
    public DefaultConfigResource(ConfigurationManager configurationManager,
                                 @ComponentImport PermissionManager permissionManager,
                                 CongreeTokenManager congreeTokenManager,
                                 CongreeClient congreeClient) {
        this.configurationManager = configurationManager;
        this.permissionManager = permissionManager;
        this.congreeTokenManager = congreeTokenManager;
        this.congreeClient = congreeClient;
    }

    /**
     * @see ConfigResource#getConfig()
     */
    @GET
    @Path("/get")
    @Produces(MediaType.APPLICATION_JSON)
    @Override
    public Response getConfig() {

        if (isAllowed()) {
            return Response.status(Response.Status.OK).entity(configurationManager.getConfig()).build();
        }

        // getConfig and updateConfig deny with a plain text body, while testNewConfig denies with
        // a JSON message.
        return Response.status(Response.Status.FORBIDDEN).entity("MUST be Confluence Administrator to call this operation!").build();
    }

    @PUT
    @Path("/test")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Override
    public Response testNewConfig(IntegrationConfig config) {
        try {
            // The permission check sits inside the outer try because readTree declares
            // IOException.
            if (!isAllowed()) {

                String json = "{ \"message\" : \"MUST be Confluence Administrator to call this operation!\" }";

                return Response.status(Response.Status.FORBIDDEN)
                        .entity(objectMapper.readTree(json))
                        .build();
            }

            try {
                // A null token means none could be obtained for these settings; the request stops
                // before any call to the rule sets URL.
                String token = congreeTokenManager.getTestAccessTokenAsString(config);
                if (token == null) {

                    String json = "{ \"message\" : \"There was a problem retrieving the token\" }";

                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(
                            objectMapper.readTree(json)
                    ).build();
                }

                // Only an exact 200 counts as success; any other status, other 2xx codes included,
                // is reported as an authentication problem.
                HttpResponse httpResponse = congreeClient.doAuthenticatedGetTest(config.getRuleSetsUrl(), token);

                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

                    String json = "{ \"message\" : \"There was a problem authenticating the test request\" }";

                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(
                            objectMapper.readTree(json)
                    ).build();
                }

                // The success body is the JSON value true.
                return Response.status(Response.Status.OK).entity(true).build();
            } catch (LicenseException e) {

                // The text comes from the exception's cause, not the exception itself, and is
                // spliced into the JSON string before parsing.
                String json = "{ \"message\" : \"There was a problem processing the Congree license: "
                        + e.getCause().getMessage()
                        + "\" }";

                return Response.status(Response.Status.NOT_ACCEPTABLE).entity(
                        objectMapper.readTree(json)
                ).build();
            }
        } catch (IOException e) {
            // Any IOException raised in the try ends here as a 500 with no body.
            return Response.serverError().build();
        }
    }

    /**
     * @see ConfigResource#updateConfig(IntegrationConfig)
     */
    @PUT
    @Path("/update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Override
    public Response updateConfig(IntegrationConfig config) {
        if (isAllowed()) {
            // validate returns text; a non-blank result counts as valid and the config is saved,
            // with updateConfig's return value as body, while a null or blank result gives 406.
            if (StringUtils.isNotBlank(configurationManager.validate(config))) {
                return Response.status(Response.Status.OK).entity(configurationManager.updateConfig(config)).build();
            } else {
                return Response.status(Response.Status.NOT_ACCEPTABLE).entity("Given config is not valid! Please check log for details.").build();
            }
        }

        return Response.status(Response.Status.FORBIDDEN).entity("MUST be Confluence Administrator to call this operation!").build();
    }

    /**
     * Returns true if the current user is allowed to update the plugin config
     *
     * @return true if the current user is allowed to update the plugin config
     */
    private boolean isAllowed() {
        // Evaluated on each call for the user bound to the current request thread.
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }
}
