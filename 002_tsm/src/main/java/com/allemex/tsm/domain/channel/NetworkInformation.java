/*
 * Groups a device's connection settings into one JPA embeddable that ComponentV2 and Server each
 * embed as networkInfo: addressing mode, DDNS account, protocol types, model and vendor data,
 * credentials, priority and the SSL flag. Three nested embeddables add per-protocol address
 * strings, per-protocol port numbers and three extra passwords. All of them are flattened into the
 * owning entity's table rather than stored as rows of their own. Field access is declared, so JPA
 * reads and writes the fields directly and leaves the getters and setters to application code and
 * serializers.
 */
package com.allemex.tsm.domain.channel;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;

/**
 * Being embeddable, these columns are repeated in each table that embeds the class, so
 * ssm_component and ssm_server both carry their own copy of every field below.
 */
@Embeddable
@Access(AccessType.FIELD)
public class NetworkInformation implements java.io.Serializable {
    Integer addressType;
    String ddnsID;
    String ddnsPassword;
    /**
     * Defaults of 0 and false here and in the fields below apply only to objects made with new.
     * When JPA loads an owning entity it overwrites them with the stored values, null included.
     */
    Integer devProtocolType = 0;


    String id;
    String macAddress;
    Integer medProtocolType = 0;
    String modelName;
    String modelType;
    String password;
    Integer priority = 0;
    Boolean useDdns = false;
    Boolean useSSL = false;
    String vendorName;
    String version;

    /**
     * Address, Port and SmAdditionalPasswordList add their fields to the owner's table without a
     * prefix. A field added anywhere in this tree therefore needs a name not already used in it,
     * or the default column names clash.
     */
    @Embedded
    Address addressList;

    @Embedded
    Port portList;

    @Embedded
    SmAdditionalPasswordList additionalPasswordList;

    public Integer getAddressType() {
        return addressType;
    }

    public String getDdnsID() {
        return ddnsID;
    }

    public String getDdnsPassword() {
        return ddnsPassword;
    }

    public Integer getDevProtocolType() {
        return devProtocolType;
    }

    public String getId() {
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Integer getMedProtocolType() {
        return medProtocolType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelType() {
        return modelType;
    }

    public String getPassword() {
        return password;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getUseDdns() {
        return useDdns;
    }

    public Boolean getUseSSL() {
        return useSSL;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the held object itself, not a copy, so edits made through it change this embeddable
     * directly.
     */
    public Address getAddressList() {
        return addressList;
    }

    public Port getPortList() {
        return portList;
    }

    public SmAdditionalPasswordList getAdditionalPasswordList() {
        return additionalPasswordList;
    }

    public void setAddressType(Integer addressType) {
        this.addressType = addressType;
    }

    public void setDdnsID(String ddnsID) {
        this.ddnsID = ddnsID;
    }

    public void setDdnsPassword(String ddnsPassword) {
        this.ddnsPassword = ddnsPassword;
    }

    public void setDevProtocolType(Integer devProtocolType) {
        this.devProtocolType = devProtocolType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMedProtocolType(Integer medProtocolType) {
        this.medProtocolType = medProtocolType;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setUseDdns(Boolean useDdns) {
        this.useDdns = useDdns;
    }

    public void setUseSSL(Boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAddressList(Address addressList) {
        this.addressList = addressList;
    }

    public void setPortList(Port portList) {
        this.portList = portList;
    }

    public void setAdditionalPasswordList(SmAdditionalPasswordList additionalPasswordList) {
        this.additionalPasswordList = additionalPasswordList;
    }

    /**
     * Three extra password strings kept beside password, each null until set. They are fixed slots
     * rather than a collection, so each maps to its own column.
     */
    @Embeddable
    public static class SmAdditionalPasswordList implements java.io.Serializable {
        String password1;
        String password2;
        String password3;

        public String getPassword1() {
            return password1;
        }

        public String getPassword2() {
            return password2;
        }

        public String getPassword3() {
            return password3;
        }

        public void setPassword1(String password1) {
            this.password1 = password1;
        }

        public void setPassword2(String password2) {
            this.password2 = password2;
        }

        public void setPassword3(String password3) {
            this.password3 = password3;
        }
    }

    /**
     * Port numbers per protocol, each 0 on a new object. The setters do no range check, so any
     * Integer, null included, is stored as given.
     */
    @Embeddable
    public static class Port implements java.io.Serializable {
        Integer httpPort = 0;
        Integer httpsPort = 0;
        Integer rtspPort = 0;
        Integer tcpPort = 0;
        Integer wanPort = 0;

        public Integer getHttpPort() {
            return httpPort;
        }

        public Integer getHttpsPort() {
            return httpsPort;
        }

        public Integer getRtspPort() {
            return rtspPort;
        }

        public Integer getTcpPort() {
            return tcpPort;
        }

        public Integer getWanPort() {
            return wanPort;
        }

        public void setHttpPort(Integer httpPort) {
            this.httpPort = httpPort;
        }

        public void setHttpsPort(Integer httpsPort) {
            this.httpsPort = httpsPort;
        }

        public void setRtspPort(Integer rtspPort) {
            this.rtspPort = rtspPort;
        }

        public void setTcpPort(Integer tcpPort) {
            this.tcpPort = tcpPort;
        }

        public void setWanPort(Integer wanPort) {
            this.wanPort = wanPort;
        }
    }


    /**
     * Address strings per protocol, matching Port by name (http with httpPort, and so on). Nothing
     * here ties a string to its port; the two are only stored side by side.
     */
    @Embeddable
    public static class Address implements java.io.Serializable {
        String http;
        String https;
        String rtsp;
        String tcp;
        String wan;


        public String getHttp() {
            return http;
        }

        public String getHttps() {
            return https;
        }

        public String getRtsp() {
            return rtsp;
        }

        public String getTcp() {
            return tcp;
        }

        public String getWan() {
            return wan;
        }

        public void setHttp(String http) {
            this.http = http;
        }

        public void setHttps(String https) {
            this.https = https;
        }

        public void setRtsp(String rtsp) {
            this.rtsp = rtsp;
        }

        public void setTcp(String tcp) {
            this.tcp = tcp;
        }

        public void setWan(String wan) {
            this.wan = wan;
        }
    }
}
