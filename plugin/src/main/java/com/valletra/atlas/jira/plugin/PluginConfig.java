/*
 * Shared plugin component that keeps the external server URL and makes sure the "TESTaide Link"
 * custom field exists. The URL is stored in SAL plugin settings under the testaide.config key and
 * cached in a static field. initData loads it in the constructor and again in onStart, and
 * setServerUrl replaces it. initData also creates the URL-type custom field when no field of that
 * name exists. That field goes in the global context for all issue types and on the first tab of
 * the default screen. Other components read the cached URL through getServerUrl.
 */
package com.valletra.atlas.jira.plugin;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ExportAsService
@Named
public class PluginConfig implements LifecycleAware {

    private static final Logger logger = LoggerFactory.getLogger(PluginConfig.class);

    @ComponentImport
    private final PluginSettingsFactory psf;

    @ComponentImport
    private final UserManager um;

    @ComponentImport
    private final GroupManager gm;

    private static final String CONFIG_NAME = "testaide.config";

    private final String TESTaide_SERVER_URL = "testaide.server.url";

    /**
     * Settings namespace for this plugin. It must exist before initData runs, because initData
     * reads the stored URL from it.
     */
    private PluginSettings ps;

    /**
     * Static, so every PluginConfig instance and caller sees the last value loaded or set.
     */
    private static String serverUrl;

    /**
     * Name used both to check for the custom field and to create it. IssueRESTService looks the
     * field up by the same text.
     */
    private static final String TESTaide_Link = "TESTaide Link";

    @ComponentImport
    private final CustomFieldManager customFieldManager;
    @ComponentImport
    private final FieldScreenManager fieldScreenManager;

    @Autowired
    public PluginConfig(PluginSettingsFactory psf, UserManager um, GroupManager gm,
                        CustomFieldManager customFieldManager, FieldScreenManager fieldScreenManager) {
        this.psf = psf;
        this.um = um;
        this.gm = gm;
        this.customFieldManager = customFieldManager;
        this.fieldScreenManager = fieldScreenManager;
        // Created before initData, which reads the stored URL through this object.
        ps = this.psf.createSettingsForKey(CONFIG_NAME);

        initData();
    }

    private void initData(){
        if(ps.get(TESTaide_SERVER_URL) == null){
            serverUrl = null;
        }else{
            serverUrl = (String)ps.get(TESTaide_SERVER_URL);
        }

        // Fields are matched by name only, so an existing field of that name counts whatever its
        // type.
        Collection<CustomField> customFields = customFieldManager.getCustomFieldObjectsByName(TESTaide_Link);
        logger.info("customField : " + customFields);
        try{
            // initData runs from both the constructor and onStart. Creating only while no field of
            // this name exists keeps the second run from adding a duplicate.
            if(customFields.isEmpty()) {
                initConfig();
            }
        }catch(Exception e){
            logger.error(e.getMessage());
        }
    }

    private void initConfig(){
        logger.info("initConfig");
        List<IssueType> issueTypes = new ArrayList<IssueType>();
        // A single null entry in the issue type list makes the field apply to all issue types.
        issueTypes.add(null);
        List<JiraContextNode> contexts = new ArrayList<JiraContextNode>();
        contexts.add(GlobalIssueContext.getInstance());
        try {
            // Built-in URL field type, searchable through the text searcher.
            CustomFieldType customFieldType = customFieldManager.getCustomFieldType("com.atlassian.jira.plugin.system.customfieldtypes:url");
            CustomFieldSearcher customFieldSearcher = customFieldManager.getCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:textsearcher");
            CustomField customField = customFieldManager.createCustomField(TESTaide_Link, "", customFieldType, customFieldSearcher, contexts, issueTypes);

            // Adds the field to the default screen's first tab only if it is not already there, so
            // a rerun does not place it twice.
            FieldScreen defaultScreen = fieldScreenManager.getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID);
            if (!defaultScreen.containsField(customField.getId())) {
                FieldScreenTab firstTab = defaultScreen.getTab(0);
                firstTab.addFieldScreenLayoutItem(customField.getId());
            }
        } catch (Exception e) {
            // Failures are printed here and not rethrown, so the catch in initData does not see
            // them.
            e.printStackTrace();
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Updates the static cache and persists the value, so initData restores it after a restart.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        ps.put(TESTaide_SERVER_URL, serverUrl);
    }

    @Override
    public void onStart() {
        logger.info("=============== onStart ! =============");

        initData();
    }

    @Override
    public void onStop() {
        logger.info("=============== onStop ! =============");
    }
}
