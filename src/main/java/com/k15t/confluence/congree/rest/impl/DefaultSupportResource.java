package com.k15t.confluence.congree.rest.impl;

import com.k15t.confluence.congree.rest.SupportResource;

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

    /**
     * @see SupportResource#editProxyState(String)
     */
    @GET
    @Path("/proxy/{state}")
    @Override
    public Response editProxyState(@PathParam("state") String state) {

        if (StringUtils.equalsIgnoreCase(state, "enabled")) {
            System.setProperty("k15t-congree-proxy-disable", "");
        } else if (StringUtils.equalsIgnoreCase(state, "disabled")) {
            System.setProperty("k15t-congree-proxy-disable", "true");
        }

        if (StringUtils.isNotBlank(System.getProperty("k15t-congree-proxy-disable"))) {
            return Response.status(Response.Status.OK).entity("Proxy: disabled").build();
        }

        return Response.status(Response.Status.OK).entity("Proxy: enabled").build();
    }

}
