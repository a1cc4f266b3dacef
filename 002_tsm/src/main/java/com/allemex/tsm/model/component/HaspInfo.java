/*
 * Holds a list of Hasp entries bound as hasp_info. With no setter, JAXB fills the field directly,
 * and code fills it by adding to the list the getter creates and returns.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "hasp"
})
@JsonRootName("hasp_info")
public class HaspInfo {

    protected List<Hasp> hasp;

    public List<Hasp> getHasp() {
        if(hasp==null){
            hasp = new ArrayList<>();
        }
        return hasp;
    }

}
