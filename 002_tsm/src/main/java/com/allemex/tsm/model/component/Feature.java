/*
 * Binds a single id that JAXB field access reads and writes as an XML attribute, with the root
 * name feature for Jackson root wrapping.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@JsonRootName("feature")
public class Feature {

    @XmlAttribute
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
