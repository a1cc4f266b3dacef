/*
 * Holds a drawing sequence and four image values, ImageSX, ImageSY, ImageEX and ImageEY, each kept
 * as a string and mapped for JAXB field access and Jackson. equals and hashCode use all five
 * fields, so two instances match only when every string matches, with null matching only null.
 * Values are compared as text, never parsed as numbers.
 */
package com.allemex.tsm.model.sdsgis;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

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
 *         &lt;element ref="{}DWGSeq"/>
 *         &lt;element ref="{}ImageSX"/>
 *         &lt;element ref="{}ImageSY"/>
 *         &lt;element ref="{}ImageEX"/>
 *         &lt;element ref="{}ImageEY"/>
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
    "dwgSeq",
    "imageSX",
    "imageSY",
    "imageEX",
    "imageEY"
})
@JsonRootName("MapLocation")
public class MapLocation {

    @JsonProperty("DWGSeq")
    protected String dwgSeq;
    
    @JsonProperty("ImageSX")
    protected String imageSX;

    @JsonProperty("ImageSY")
    protected String imageSY;

    @JsonProperty("ImageEX")
    protected String imageEX;

    @JsonProperty("ImageEY")
    protected String imageEY;


    // Named getDWGSeq with capitals while the field is dwgSeq; under field access JAXB binds the
    // fields directly, so this method name does not change the XML element.
    public String getDWGSeq() {
        return dwgSeq;
    }


    public void setDWGSeq(String value) {
        this.dwgSeq = value;
    }


    public String getImageSX() {
        return imageSX;
    }


    public void setImageSX(String value) {
        this.imageSX = value;
    }


    public String getImageSY() {
        return imageSY;
    }


    public void setImageSY(String value) {
        this.imageSY = value;
    }


    public String getImageEX() {
        return imageEX;
    }


    public void setImageEX(String value) {
        this.imageEX = value;
    }


    public String getImageEY() {
        return imageEY;
    }


    public void setImageEY(String value) {
        this.imageEY = value;
    }

    // Combines the fields in the order dwgSeq, imageEX, imageEY, imageSX, imageSY. Each step
    // multiplies by 31 and adds the field's hash, or 0 for null. With every field null the result
    // is 31 to the fifth power, 28629151.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dwgSeq == null) ? 0 : dwgSeq.hashCode());
        result = prime * result + ((imageEX == null) ? 0 : imageEX.hashCode());
        result = prime * result + ((imageEY == null) ? 0 : imageEY.hashCode());
        result = prime * result + ((imageSX == null) ? 0 : imageSX.hashCode());
        result = prime * result + ((imageSY == null) ? 0 : imageSY.hashCode());
        return result;
    }

    // Accepts only the exact class and compares the same five fields as hashCode, so equal objects
    // always hash alike. Because the values are strings, 100 and 100.0 count as different.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapLocation other = (MapLocation) obj;
        if (dwgSeq == null) {
            if (other.dwgSeq != null)
                return false;
        } else if (!dwgSeq.equals(other.dwgSeq))
            return false;
        if (imageEX == null) {
            if (other.imageEX != null)
                return false;
        } else if (!imageEX.equals(other.imageEX))
            return false;
        if (imageEY == null) {
            if (other.imageEY != null)
                return false;
        } else if (!imageEY.equals(other.imageEY))
            return false;
        if (imageSX == null) {
            if (other.imageSX != null)
                return false;
        } else if (!imageSX.equals(other.imageSX))
            return false;
        if (imageSY == null) {
            if (other.imageSY != null)
                return false;
        } else if (!imageSY.equals(other.imageSY))
            return false;
        return true;
    }

    // Lists the five fields in schema order, which differs from the order used by hashCode and
    // equals; null fields print as null.
    @Override
    public String toString() {
        return "MapLocation [dwgSeq=" + dwgSeq + ", imageSX=" + imageSX + ", imageSY=" + imageSY + ", imageEX="
                + imageEX + ", imageEY=" + imageEY + "]";
    }


}
