/*
 * Wraps a list of AssignInfo entries under the JSON key AssignInfo. The root name is
 * ChannelDeviceAssignInfo when Jackson root wrapping is on, and JAXB binds the field directly.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "assignInfo"
})
@JsonRootName("ChannelDeviceAssignInfo")
public class ChannelDeviceAssignInfo {

    @JsonProperty("AssignInfo")
    protected List<AssignInfo> assignInfo;

    public List<AssignInfo> getAssignInfo() {

        // Creates the list on first read and returns the live instance, so added entries are kept
        // and output shows an empty array rather than null.
        if(assignInfo==null)
            assignInfo = new ArrayList<>();

        return assignInfo;

    }

    public void setAssignInfo(List<AssignInfo> assignInfo){
        this.assignInfo = assignInfo;
    }


}
