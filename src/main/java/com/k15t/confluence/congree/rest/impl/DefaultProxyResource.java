/*
 * Serves POST /proxy/token by first requiring a signed-in user, then returning the token from
 * CongreeTokenManager as a 200 JSON entity. A CacheNullElementException from the token lookup
 * becomes 406 with a fixed message. Any other exception, including the IllegalStateException of an
 * anonymous call, becomes 400 and carries its message.
 */
package com.k15t.confluence.congree.rest.impl;

import com.k15t.confluence.congree.integration.CacheNullElementException;
import com.k15t.confluence.congree.rest.ProxyResource;
import com.k15t.confluence.congree.rest.RestValidationHelper;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposes the {@link ProxyResource} interface as JSON REST endpoint.
 */
@Path("/proxy")
public class DefaultProxyResource implements ProxyResource {

    private static final Logger logger = LoggerFactory.getLogger(DefaultProxyResource.class);

    @Inject
    private CongreeTokenManager congreeTokenManager;

    @Inject
    private RestValidationHelper restValidationHelper;

    /**
     * @see ProxyResource#getAccessToken()
     */
    @POST
    @Path("/token")
    @Produces(MediaType.APPLICATION_JSON)
    @Override
    public Response getAccessToken() {
        try {
            // Runs before the token lookup, so an anonymous caller never triggers a token request.
            restValidationHelper.checkIsAuthenticatedUser();

            return Response.status(Response.Status.OK).entity(congreeTokenManager.getAccessToken()).build();
        } catch (CacheNullElementException e) {
            // This handler precedes the general one so token failures answer 406 rather than 400.
            logger.error("There was a problem retrieving the token", e);
            return Response.status(Response.Status.NOT_ACCEPTABLE).entity("There was a problem retrieving the token").build();
        } catch (Exception e) {
            logger.error(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }
}
