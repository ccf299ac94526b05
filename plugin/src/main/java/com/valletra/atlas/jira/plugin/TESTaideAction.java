/*
 * Issue tab panel entry that prepares grouped test case data for its Velocity template.
 * populateVelocityParams sorts the test case keys and each case's plan keys alphabetically, and
 * sorts each plan's results newest first. It then sets each plan's status from those results. The
 * sorted key lists and the original map go to the template. TESTaideForJiraView builds the map,
 * and this class changes the result order and plan statuses inside it.
 */
package com.valletra.atlas.jira.plugin;

import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TESTaideAction extends AbstractIssueAction {

    private static final Logger logger = LoggerFactory.getLogger(TESTaideAction.class);

    /**
     * Test case key to case info, as grouped by TESTaideForJiraView.
     */
    Map<String, TestCaseInfo> tcInfos;

    public TESTaideAction(IssueTabPanelModuleDescriptor descriptor, Map<String, TestCaseInfo> tcInfos) {
        super(descriptor);
        this.tcInfos = tcInfos;
    }

    @Override
    public boolean isDisplayActionAllTab() {
        // Keeps this entry off the All tab.
        return false;
    }

    @Override
    public Date getTimePerformed() {
        // Each render reports the current time as the time performed.
        return new Date();
    }

    @Override
    protected void populateVelocityParams(Map params) {
        List<String> keys = new ArrayList<>();
        keys.addAll(tcInfos.keySet());

        Collections.sort(keys);

        // Test case key to that case's plan keys in alphabetical order.
        Map<String, List<String>> sortedPlan = new HashMap<>();
        for (String key:keys) {
            TestCaseInfo testCaseInfo = tcInfos.get(key);
            Map<String, TestPlanInfo> planMap = testCaseInfo.getPlanInfos();

            List<String> pKeys = new ArrayList<>();
            pKeys.addAll(planMap.keySet());
            Collections.sort(pKeys);

            // testcase에 plan Keys를 넣어줌
            sortedPlan.put(key, pKeys);

            for (TestPlanInfo planInfo:planMap.values()) {
                logger.info("TestPlanInfo : {}.", planInfo);
                // planInfo의 status 도 result결과에 따라 재설정
                Collections.sort(planInfo.getInfos(), new Comparator<TestResultInfo>() {
                    @Override
                    public int compare(TestResultInfo first, TestResultInfo second) {
                        if (first != null && first.getTestDtm() != null) {
                            if (second != null && second.getTestDtm() != null) {
                                // desc
                                return second.getTestDtm().compareTo(first.getTestDtm());
                            } else {
                                return -1;
                            }
                        } else {
                            // undated results go last; two undated ones are equal
                            return (second != null && second.getTestDtm() != null) ? 1 : 0;
                        }
                    }
                });

                // Walks results newest first and sets the status to each non-empty result code. It
                // stops at the first FAIL, otherwise ending with the oldest coded result. Codes
                // PASS, FAIL, PASS give FAIL, while PASS, BLOCK give BLOCK. With no coded results
                // the plan status is left unchanged.
                for (TestResultInfo info:planInfo.getInfos()) {
                    logger.info("TestResultInfo : {}.", info);
                    if (info.getTestResCd() != null && info.getTestResCd().length() > 0) {
                        planInfo.setStatus(info.getTestResCd());

                        if (planInfo.getStatus().equalsIgnoreCase("FAIL"))
                            break;
                    }
                }
            }
        }

        // tcKeys gives the display order, tcPlanKeys the plan order per case, and tcInfos the data
        // itself.
        params.put("tcKeys", keys);
        params.put("tcPlanKeys", sortedPlan);
        params.put("tcInfos", tcInfos);
    }
}
