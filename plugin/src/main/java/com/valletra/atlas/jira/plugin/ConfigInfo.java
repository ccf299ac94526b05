/*
 * Active Objects entity holding one stored server URL value, loaded eagerly through @Preload.
 */
package com.valletra.atlas.jira.plugin;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface ConfigInfo extends Entity{
    public String getServerURL();

    public void setServerURL(String serverUrl);
}
