/*
 * Checks TESTaideAction.populateVelocityParams without a host: each test builds the case map by
 * hand, passes null as the action's first argument, then reads the params map and the objects it
 * changed. The first test covers the ordering the action produces, the second how it picks each
 * plan's status.
 */
package com.valletra.atlas.jira.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TESTaideActionTest {

    private static TestResultInfo result(String testDtm, String testResCd) {
        TestResultInfo info = new TestResultInfo();
        info.setTestDtm(testDtm);
        info.setTestResCd(testResCd);
        return info;
    }

    private static TestPlanInfo plan(TestResultInfo... infos) {
        TestPlanInfo plan = new TestPlanInfo();
        plan.getInfos().addAll(Arrays.asList(infos));
        return plan;
    }

    private static Map<String, Object> populate(Map<String, TestCaseInfo> tcInfos) {
        Map<String, Object> params = new HashMap<>();
        new TESTaideAction(null, tcInfos).populateVelocityParams(params);
        return params;
    }

    @Test
    public void sortsCasesAndPlansByKeyAndResultsNewestFirst() {
        TestCaseInfo second = new TestCaseInfo();
        TestCaseInfo first = new TestCaseInfo();
        // Added out of order; newest first must put the undated result last, after the oldest
        // dated one.
        TestResultInfo undated = result(null, "PASS");
        TestResultInfo oldest = result("2026-01-01 10:00", "PASS");
        TestResultInfo newest = result("2026-03-01 10:00", "PASS");
        TestResultInfo middle = result("2026-02-01 10:00", "PASS");
        first.getPlanInfos().put("PL-2", plan(undated, oldest, newest, middle));
        first.getPlanInfos().put("PL-1", plan());
        Map<String, TestCaseInfo> tcInfos = new HashMap<>();
        // A case with no plans still gets its key into tcKeys.
        tcInfos.put("TC-2", second);
        tcInfos.put("TC-1", first);

        Map<String, Object> params = populate(tcInfos);

        assertEquals(Arrays.asList("TC-1", "TC-2"), params.get("tcKeys"));
        assertEquals(Arrays.asList("PL-1", "PL-2"), ((Map<?, ?>) params.get("tcPlanKeys")).get("TC-1"));
        assertEquals(Arrays.asList(newest, middle, oldest, undated), first.getPlanInfos().get("PL-2").getInfos());
        // tcInfos must equal the map passed in, with its lists sorted in place.
        assertEquals(tcInfos, params.get("tcInfos"));
    }

    @Test
    public void planStatusIsTheOldestCodeUnlessAFailComesFirst() {
        // Dates compare as strings, so 3 is newest. Newest first this reads PASS, FAIL, PASS, and
        // the FAIL in the middle still decides.
        TestPlanInfo failAmongPasses = plan(result("3", "PASS"), result("2", "FAIL"), result("1", "PASS"));
        // An empty code is no fail, so the oldest code, BLOCK, is taken.
        TestPlanInfo noFail = plan(result("3", "PASS"), result("2", ""), result("1", "BLOCK"));
        // A lower-case fail still counts and is kept as spelled.
        TestPlanInfo lowerCaseFail = plan(result("2", "fail"), result("1", "PASS"));
        TestPlanInfo empty = plan();
        TestCaseInfo testCase = new TestCaseInfo();
        List<TestPlanInfo> plans = Arrays.asList(failAmongPasses, noFail, lowerCaseFail, empty);
        for (int i = 0; i < plans.size(); i++) {
            testCase.getPlanInfos().put("PL-" + i, plans.get(i));
        }
        Map<String, TestCaseInfo> tcInfos = new HashMap<>();
        tcInfos.put("TC-1", testCase);

        populate(tcInfos);

        assertEquals("FAIL", failAmongPasses.getStatus());
        assertEquals("BLOCK", noFail.getStatus());
        assertEquals("fail", lowerCaseFail.getStatus());
        // With no results the status stays null.
        assertNull(empty.getStatus());
    }
}
