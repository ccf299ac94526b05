/*
 * JAXB-annotated holder for one test case, its fields bound directly: a name, a link and its plans
 * keyed by plan key. The plan map has no setter, so callers fill it through the map getPlanInfos
 * returns.
 */
package com.valletra.atlas.jira.plugin;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TestCaseInfo {
    @XmlElement
    String name;
    @XmlElement
    String tcUrl;
    @XmlElement
    Map<String, TestPlanInfo> planInfos = new HashMap<>();

    public TestCaseInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTcUrl() {
        return tcUrl;
    }

    public void setTcUrl(String tcUrl) {
        this.tcUrl = tcUrl;
    }

    public Map<String, TestPlanInfo> getPlanInfos() {
        return planInfos;
    }
}
