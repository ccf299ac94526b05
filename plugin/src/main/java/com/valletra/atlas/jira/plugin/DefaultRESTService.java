/*
 * REST resource under /user that reads and writes the external server URL. The value is kept in
 * two places: the first ConfigInfo row in Active Objects, and PluginConfig, whose setServerUrl
 * also writes it to plugin settings. A GET reads only the Active Objects row. A PUT from a Jira
 * administrator updates both stores.
 */
package com.valletra.atlas.jira.plugin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/user")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Scanned
public class DefaultRESTService {
    private static final Logger logger = LoggerFactory.getLogger(DefaultRESTService.class);

    /**
     * Shared configuration component that receives the new URL on each PUT, so the issue tab panel
     * builds its requests from it.
     */
    private final PluginConfig pc;

    @ComponentImport
    private ActiveObjects ao;

    @Inject
    public DefaultRESTService(PluginConfig pc, ActiveObjects ao) {
        this.pc = pc;
        this.ao = ao;
    }

    @GET
    @Path("/config/server/url")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServerUrl(@PathParam("id") long pid) {
        logger.info("call get server url : {}.", pid);

        // Only the first row is used. With no rows yet the body is the empty string, not an error.
        ConfigInfo[] configInfo = ao.find(ConfigInfo.class);
        String url = "";
        if(configInfo.length > 0){
            url = configInfo[0].getServerURL();

        }

        return Response.ok(url).build();
    }

    @PUT
    @Path("/config/server/url")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response setServerUrl(@FormParam("testaide-server-url") String url) {
        logger.info("call put server url : {}.", url);

        // only a Jira administrator may change the server URL
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        if(!ComponentAccessor.getGlobalPermissionManager().hasPermission(GlobalPermissionKey.ADMINISTER, user)){
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // Updates the first existing row, or creates one when there is none. PUTs through this
        // method therefore never add a second row while one exists.
        ConfigInfo[] configInfo = ao.find(ConfigInfo.class);
        if(configInfo.length > 0){
            configInfo[0].setServerURL(url);
            configInfo[0].save();

        }else{
            ConfigInfo newConfigInfo = ao.create(ConfigInfo.class, new DBParam("SERVER_URL", url));
            if(newConfigInfo != null){
                newConfigInfo.save();
            }
        }

        // Runs after the Active Objects write, so PluginConfig's cached value and its plugin
        // settings entry follow the same URL.
        pc.setServerUrl(url);

        return Response.ok().build();
    }
}
