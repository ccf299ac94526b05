package com.valletra.atlas.jira.plugin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.views.util.IssueViewUtil;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Scanned
public class TESTaideForJiraView extends AbstractIssueTabPanel {

    private static final Logger logger = LoggerFactory.getLogger(TESTaideForJiraView.class);

    @ComponentImport
    private ActiveObjects ao;

    @ComponentImport
    private final JiraAuthenticationContext authenticationContext;

    @ComponentImport
    private final PermissionManager permissionManager;

    @ComponentImport
    private final IssueViewUtil issueViewUtil;

    private final PluginConfig pc;

    @Autowired
    public TESTaideForJiraView(PluginConfig pc, JiraAuthenticationContext authenticationContext, PermissionManager permissionManager, IssueViewUtil issueViewUtil) {
        this.pc = pc;
        this.authenticationContext = authenticationContext;
        this.permissionManager = permissionManager;
        this.issueViewUtil = issueViewUtil;
    }

    public List<IssueAction> getActions(Issue issue, ApplicationUser user) {
        Map<String, TestCaseInfo> tcInfos = new HashMap<>();

        CloseableHttpClient httpclient = HttpClients.createDefault();
        String url = pc.getServerUrl() + issue.getKey();
        HttpGet httpget = new HttpGet(url);
        try {
            CloseableHttpResponse resp = httpclient.execute(httpget);
            Gson gson = new Gson();
            String jsonStr = IOUtils.toString(resp.getEntity().getContent());
            TestResultInfo[] infos = gson.fromJson(jsonStr, TestResultInfo[].class);
            for (TestResultInfo info:infos) {
                TestCaseInfo testCaseInfo = null;
                if (tcInfos.containsKey(info.getTcKey())) {
                    testCaseInfo = tcInfos.get(info.getTcKey());
                } else {
                    testCaseInfo = new TestCaseInfo();
                    testCaseInfo.setName(info.getTcNm());
                    testCaseInfo.setTcUrl(String.format("%s%s&page=0", info.getTcUrl(), info.getTcKey()));
                    tcInfos.put(info.getTcKey(), testCaseInfo);
                }
                if (testCaseInfo != null && info.getPlanKey() != null) {
                    if (testCaseInfo.getPlanInfos().containsKey(info.getPlanKey())) {
                        TestPlanInfo tmpInfos = testCaseInfo.getPlanInfos().get(info.getPlanKey());
                        if (info.regressId != null)
                            tmpInfos.getInfos().add(info);
                    } else {
                        TestPlanInfo tmpInfos = new TestPlanInfo();
                        tmpInfos.setName(info.getPlanNm());
                        if (info.regressId != null)
                            tmpInfos.getInfos().add(info);
                        testCaseInfo.getPlanInfos().put(info.getPlanKey(), tmpInfos);
                    }
                }
            }
            EntityUtils.consume(resp.getEntity());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        List<IssueAction> ret = Collections.singletonList((IssueAction)new TESTaideAction(descriptor, tcInfos));
        return ret;
    }

    public boolean showPanel(Issue issue, ApplicationUser user) {
        boolean ret = false;
        CloseableHttpClient httpclient = HttpClients.createDefault();
        String url = pc.getServerUrl() + issue.getKey();
        logger.info("show panel get url : {}.", url);
        HttpGet httpget = new HttpGet(url);
        try {
            CloseableHttpResponse resp = httpclient.execute(httpget);
            String jsonStr = IOUtils.toString(resp.getEntity().getContent());
            if (jsonStr.length() > 10)
                ret = true;
            EntityUtils.consume(resp.getEntity());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return ret;
    }
}
