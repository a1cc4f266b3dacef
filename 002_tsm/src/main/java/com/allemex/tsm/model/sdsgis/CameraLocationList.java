/*
 * Holds a list of camera locations under the CameraLocation key, for both JAXB and Jackson.
 */
package com.allemex.tsm.model.sdsgis;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}CameraLocation" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cameraLocation"
})
@JsonRootName("CameraLocationList")
public class CameraLocationList {

    @JsonProperty("CameraLocation")
    protected List<CameraLocation> cameraLocation;

    // Creates the list on the first call and returns the same live list afterwards, so it never
    // returns null, and callers add or remove entries directly on it. There is no setter, so in
    // code this getter is the only way to fill the list.
    public List<CameraLocation> getCameraLocation() {
        if (cameraLocation == null) {
            cameraLocation = new ArrayList<CameraLocation>();
        }
        return cameraLocation;
    }
}
