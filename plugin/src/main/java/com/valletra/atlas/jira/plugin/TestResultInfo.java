/*
 * Data record for one test result entry from the external server. Gson fills it from the response
 * JSON by field name, and the JAXB annotations expose every field as an XML element through field
 * access. The first field group describes the test case and plan. The second describes a
 * regression run, which TESTaideForJiraView counts only when regressId and testResCd are both set.
 */
package com.valletra.atlas.jira.plugin;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TestResultInfo {
    //시나리오 및 실행계획 정보
    @XmlElement
    String tcKey;
    /**
     * A non-empty value sets the plan status in TESTaideAction, and a FAIL stops the status search
     * there.
     */
    @XmlElement
    String testResCd;
    /**
     * Becomes the plan name when the first record for a planKey creates the plan.
     */
    @XmlElement
    String planNm;
    /**
     * Becomes the test case name when the first record for a tcKey creates the case.
     */
    @XmlElement
    String tcNm;
    @XmlElement
    String linkUrl;
    /**
     * Second grouping key under tcKey. Records without one add no plan.
     */
    @XmlElement
    String planKey;

    //회귀 정보
    @XmlElement
    String regressNm;
    @XmlElement
    String testUser;
    /**
     * Kept as text. TESTaideAction orders results by comparing these strings, latest first.
     */
    @XmlElement
    String testDtm;
    /**
     * Together with testResCd, its presence marks the record as a run and adds it to the plan's
     * results.
     */
    @XmlElement
    String regressId;
    /**
     * Prefix to which the case key and "&page=0" are appended to form the test case link.
     */
    @XmlElement
    String tcUrl;

    /**
     * No-argument constructor required by JAXB, which Gson also uses when creating instances.
     */
    public TestResultInfo() {
    }

    public String getTcKey() {
        return tcKey;
    }

    public void setTcKey(String tcKey) {
        this.tcKey = tcKey;
    }

    public String getTestResCd() {
        return testResCd;
    }

    public void setTestResCd(String testResCd) {
        this.testResCd = testResCd;
    }

    public String getPlanNm() {
        return planNm;
    }

    public void setPlanNm(String planNm) {
        this.planNm = planNm;
    }

    public String getTcNm() {
        return tcNm;
    }

    public void setTcNm(String tcNm) {
        this.tcNm = tcNm;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getPlanKey() {
        return planKey;
    }

    public void setPlanKey(String planKey) {
        this.planKey = planKey;
    }

    public String getRegressNm() {
        return regressNm;
    }

    public void setRegressNm(String regressNm) {
        this.regressNm = regressNm;
    }

    public String getTestUser() {
        return testUser;
    }

    public void setTestUser(String testUser) {
        this.testUser = testUser;
    }

    public String getTestDtm() {
        return testDtm;
    }

    public void setTestDtm(String testDtm) {
        this.testDtm = testDtm;
    }

    public String getRegressId() {
        return regressId;
    }

    public void setRegressId(String regressId) {
        this.regressId = regressId;
    }

    public String getTcUrl() {
        return tcUrl;
    }

    public void setTcUrl(String tcUrl) {
        this.tcUrl = tcUrl;
    }
}
