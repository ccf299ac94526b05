/*
 * Issue tab panel that fetches test results for the current issue from an external server and
 * groups them for display. Both methods request the configured server URL with the issue key
 * appended. showPanel decides visibility from the response status and body length. getActions
 * parses the body with Gson into TestResultInfo records, groups them by test case key and then by
 * plan key, and wraps the groups in one TESTaideAction. Each call opens and closes its own HTTP
 * client and response.
 */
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
import org.apache.http.HttpStatus;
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

    /**
     * Imported but not read by any method here.
     */
    @ComponentImport
    private ActiveObjects ao;

    @ComponentImport
    private final JiraAuthenticationContext authenticationContext;

    @ComponentImport
    private final PermissionManager permissionManager;

    @ComponentImport
    private final IssueViewUtil issueViewUtil;

    /**
     * Source of the server URL prefix used by both methods.
     */
    private final PluginConfig pc;

    @Autowired
    public TESTaideForJiraView(PluginConfig pc, JiraAuthenticationContext authenticationContext, PermissionManager permissionManager, IssueViewUtil issueViewUtil) {
        this.pc = pc;
        this.authenticationContext = authenticationContext;
        this.permissionManager = permissionManager;
        this.issueViewUtil = issueViewUtil;
    }

    @Override
    public List<IssueAction> getActions(Issue issue, ApplicationUser user) {
        Map<String, TestCaseInfo> tcInfos = new HashMap<>();

        // Plain concatenation, so the stored URL must end just where the key belongs. A value
        // ending in "key=" gives "...key=ABC-1".
        String url = pc.getServerUrl() + issue.getKey();
        HttpGet httpget = new HttpGet(url);
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
             CloseableHttpResponse resp = httpclient.execute(httpget)) {
            Gson gson = new Gson();
            // The status code is not checked here, unlike in showPanel. A body Gson cannot parse
            // into an array throws, and the panel receives an empty map.
            String jsonStr = IOUtils.toString(resp.getEntity().getContent());
            TestResultInfo[] infos = gson.fromJson(jsonStr, TestResultInfo[].class);
            // tcKey로 묶음
            for (TestResultInfo info:infos) {
                TestCaseInfo testCaseInfo = null;

                // The first record for a tcKey creates the case, taking its name and link from
                // that record. Later records with the same key only add plans and results.
                if (tcInfos.containsKey(info.getTcKey())) {
                    testCaseInfo = tcInfos.get(info.getTcKey());
                } else {
                    testCaseInfo = new TestCaseInfo();
                    testCaseInfo.setName(info.getTcNm());
                    // A tcUrl ending in "id=" and tcKey "TC-7" give "...id=TC-7&page=0".
                    testCaseInfo.setTcUrl(String.format("%s%s&page=0", info.getTcUrl(), info.getTcKey()));
                    tcInfos.put(info.getTcKey(), testCaseInfo);
                }
                // Records without a planKey add only the test case entry.
                if (testCaseInfo != null && info.getPlanKey() != null) {
                    if (testCaseInfo.getPlanInfos().containsKey(info.getPlanKey())) {
                        TestPlanInfo planInfo = testCaseInfo.getPlanInfos().get(info.getPlanKey());
                        if(info.getRegressId() != null && info.getTestResCd() != null)//testResCd가 있으면 테스트를 진행한 기록
                            planInfo.getInfos().add(info);
                    } else {
                        // A plan is created even from a record with no run, so plans never run
                        // still appear with an empty result list.
                        TestPlanInfo planInfo = new TestPlanInfo();
                        planInfo.setName(info.getPlanNm());
                        if(info.getRegressId() != null && info.getTestResCd() != null)//testResCd가 있으면 테스트를 진행한 기록
                            planInfo.getInfos().add(info);
                        testCaseInfo.getPlanInfos().put(info.getPlanKey(), planInfo);
                    }
                }
            }
            // Consumes the rest of the entity before try-with-resources closes the response and
            // client.
            EntityUtils.consume(resp.getEntity());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        // Any failure still yields one action, holding whatever was grouped before the failure.
        return Collections.singletonList(new TESTaideAction(descriptor, tcInfos));
    }

    @Override
    public boolean showPanel(Issue issue, ApplicationUser user) {
        boolean ret = false;
        // Same request as getActions. Only the answer's status and length are used here.
        String url = pc.getServerUrl() + issue.getKey();
        logger.info("show panel get url : {}.", url);
        HttpGet httpget = new HttpGet(url);
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
             CloseableHttpResponse resp = httpclient.execute(httpget)) {
            String jsonStr = IOUtils.toString(resp.getEntity().getContent());
            // Only a 200 answer with a body longer than 10 characters is taken to mean results exist.
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && jsonStr.length() > 10)//현재는 문자열이 10보다 크면 결과값이 있다는 것으로 간주
                ret = true;
            EntityUtils.consume(resp.getEntity());
        } catch (Exception e) {
            // Connection, read and parse errors are logged, and the panel stays hidden.
            logger.error(e.getMessage());
        }
        return ret;
    }
}
