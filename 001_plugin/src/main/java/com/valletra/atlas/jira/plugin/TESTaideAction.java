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

    Map<String, TestCaseInfo> tcInfos;

    public TESTaideAction(IssueTabPanelModuleDescriptor descriptor, Map<String, TestCaseInfo> tcInfos) {
        super(descriptor);
        this.tcInfos = tcInfos;
    }

    public boolean isDisplayActionAllTab() {
        return false;
    }

    public Date getTimePerformed() {
        return new Date();
    }

    protected void populateVelocityParams(Map params) {
        List<String> keys = new ArrayList<>();
        keys.addAll(tcInfos.keySet());
        Collections.sort(keys);

        Map<String, List<String>> sortedPlan = new HashMap<>();
        for (String key:keys) {
            TestCaseInfo testCaseInfo = tcInfos.get(key);
            Map<String, TestPlanInfo> planMap = testCaseInfo.getPlanInfos();

            List<String> pKeys = new ArrayList<>();
            pKeys.addAll(planMap.keySet());
            Collections.sort(pKeys);

            sortedPlan.put(key, pKeys);

            for (TestPlanInfo planInfo:planMap.values()) {
                logger.info("TestPlanInfo : {}.", planInfo);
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
                            return 1;
                        }
                    }
                });
                for (TestResultInfo info:planInfo.getInfos()) {
                    logger.info("TestResultInfo : {}.", info);
                    if (info.getTestResCd() != null && info.getTestResCd().length() > 0) {
                        planInfo.setStatus(info.getTestResCd());
                        break;
                    }
                }
            }
        }

        params.put("tcKeys", keys);
        params.put("tcPlanKeys", sortedPlan);
        params.put("tcInfos", tcInfos);
    }
}
