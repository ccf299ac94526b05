// Stand-in for Jira's ComponentAccessor (Jira is not served by Maven Central): the host registers its
// components, and the plugin's shared ones, in this map.
package com.atlassian.jira.component;

import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentAccessor {
    private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<>();

    public static Map<Class<?>, Object> getComponents() {
        return COMPONENTS;
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(COMPONENTS.get(type));
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static GlobalPermissionManager getGlobalPermissionManager() {
        return getComponent(GlobalPermissionManager.class);
    }
}
