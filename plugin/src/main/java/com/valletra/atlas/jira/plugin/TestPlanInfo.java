/*
 * JAXB-annotated holder for one plan's runs of a test case: a name, a status string and the result
 * list. The list has no setter, so callers add to it and reorder it in place through getInfos.
 * Status stays null until set.
 */
package com.valletra.atlas.jira.plugin;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TestPlanInfo {
    @XmlElement
    String name;
    @XmlElement
    String status;
    @XmlElement
    List<TestResultInfo> infos = new ArrayList<>();

    public TestPlanInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<TestResultInfo> getInfos() {
        return infos;
    }
}
