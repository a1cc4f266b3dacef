/*
 * JAXB and JSON model of one hasp element: id and type map to XML attributes, and features map to
 * child elements in propOrder. There is no setter for features, so the list returned by getFeature
 * is the one place they are added.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One HASP key of hasp_info, with its id and type attributes and its features.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "feature"
})
@JsonRootName("hasp")
public class Hasp {

    protected List<Feature> feature;
    @XmlAttribute
    protected String id;
    @XmlAttribute
    protected String type;

    // Creates and keeps an empty list on first call, so the result is never null and changes to it
    // go straight into this object.
    public List<Feature> getFeature() {
        if (feature == null) {
            feature = new ArrayList<>();
        }
        return feature;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }
}
