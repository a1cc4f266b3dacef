/*
 * Represents a camera placed on a drawing, mapped for both JAXB field access and Jackson. It holds
 * a UID, name, viewing angle, image coordinates, drawing sequence, connect URL and vendor. equals
 * and hashCode cover all eight fields, so two locations are equal exactly when every field
 * matches, and equal locations hash alike. Image coordinates and the drawing sequence are strings,
 * so they compare as text rather than as numbers.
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
 *         &lt;element ref="{}UID"/>
 *         &lt;element ref="{}Name"/>
 *         &lt;element ref="{}Angle"/>
 *         &lt;element ref="{}ImageX"/>
 *         &lt;element ref="{}ImageY"/>
 *         &lt;element ref="{}DWGSeq"/>
 *         &lt;element ref="{}ConnectURL"/>
 *         &lt;element ref="{}Vendor"/>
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
    "uid",
    "name",
    "angle",
    "imageX",
    "imageY",
    "dwgSeq",
    "connectURL",
    "vendor"
})
@JsonRootName("CameraLocation")
public class CameraLocation {

    @JsonProperty("UID")
    protected String uid;

    @JsonProperty("Name")
    protected String name;

    // A primitive double, so JSON without an Angle key leaves it at 0.0.
    @JsonProperty("Angle")
    protected double angle;

    @JsonProperty("ImageX")
    protected String imageX;

    @JsonProperty("ImageY")
    protected String imageY;

    @JsonProperty("DWGSeq")
    protected String dwgSeq;

    @JsonProperty("ConnectURL")
    protected String connectURL;

    @JsonProperty("Vendor")
    protected String vendor;

    // Requires the exact same class, so a subclass instance never equals a CameraLocation. Strings
    // are compared null-safely, so two nulls match. Image coordinates compare as text, which makes
    // 10 and 10.0 different.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CameraLocation other = (CameraLocation) obj;
        // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0 differs from -0.0,
        // matching the bits that hashCode hashes.
        if (Double.doubleToLongBits(angle) != Double.doubleToLongBits(other.angle))
            return false;
        if (connectURL == null) {
            if (other.connectURL != null)
                return false;
        } else if (!connectURL.equals(other.connectURL))
            return false;
        if (dwgSeq == null) {
            if (other.dwgSeq != null)
                return false;
        } else if (!dwgSeq.equals(other.dwgSeq))
            return false;
        if (imageX == null) {
            if (other.imageX != null)
                return false;
        } else if (!imageX.equals(other.imageX))
            return false;
        if (imageY == null) {
            if (other.imageY != null)
                return false;
        } else if (!imageY.equals(other.imageY))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        if (vendor == null) {
            if (other.vendor != null)
                return false;
        } else if (!vendor.equals(other.vendor))
            return false;
        return true;
    }

    // Mixes the fields with the multiplier 31 in a fixed order, and each null field adds 0. Every
    // field is mutable, so changing one after storing the object in a hash set or map leaves it
    // filed under its old hash.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp = Double.doubleToLongBits(angle);
        // Folds the 64 angle bits into 32 by XOR of the high and low halves. For 1.0 the bits are
        // 0x3FF0000000000000, the fold gives 1072693248, and result becomes 31 + 1072693248 =
        // 1072693279.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((connectURL == null) ? 0 : connectURL.hashCode());
        result = prime * result + ((dwgSeq == null) ? 0 : dwgSeq.hashCode());
        result = prime * result + ((imageX == null) ? 0 : imageX.hashCode());
        result = prime * result + ((imageY == null) ? 0 : imageY.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        result = prime * result + ((vendor == null) ? 0 : vendor.hashCode());
        return result;
    }

    // Prints every field, with null fields shown as the text null.
    @Override
    public String toString() {
        return "CameraLocation [uid=" + uid + ", name=" + name + ", angle=" + angle + ", imageX=" + imageX + ", imageY="
                + imageY + ", dwgSeq=" + dwgSeq + ", connectURL=" + connectURL + ", vendor=" + vendor + "]";
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public double getAngle() {
        return angle;
    }

    public String getImageX() {
        return imageX;
    }

    public String getImageY() {
        return imageY;
    }

    public String getDwgSeq() {
        return dwgSeq;
    }

    public String getConnectURL() {
        return connectURL;
    }

    public String getVendor() {
        return vendor;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setImageX(String imageX) {
        this.imageX = imageX;
    }

    public void setImageY(String imageY) {
        this.imageY = imageY;
    }

    public void setDwgSeq(String dwgSeq) {
        this.dwgSeq = dwgSeq;
    }

    public void setConnectURL(String connectURL) {
        this.connectURL = connectURL;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
    
}
