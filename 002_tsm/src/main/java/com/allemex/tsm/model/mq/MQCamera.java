/*
 * Message body describing one camera: the shared MQUnit header followed by capability values,
 * codec and two-way audio settings, a streaming endpoint, hardware and vendor details, a network
 * address and login data. Each getter and setter stores or returns its field unchanged, with no
 * validation or conversion. Jackson maps the capitalized @JsonProperty keys to the fields, and
 * JAXB, reading the fields directly, emits them in propOrder, which has to name every mapped
 * field.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mqUnit",
        "ptzCap",
        "playCap",
        "speedCap",
        "speedSlowCap",
        "resolutionCap",
        "frameRateCap",
        "qualityCap",
        "videoCodec",
        "audioCodec",
        "talkCodec",
        "talkSampleRate",
        "talkBitsPerSample",
        "talkChannel",
        "talkFrameSize",
        "liveType",
        "rtspAddr",
        "rtspPort",
        "instType",
        "lensType",
        "vendorName",
        "modelName",
        "modelType",
        "macAddress",
        "addressType",
        "address",
        "devicePort",
        "httpPort",
        "ddnsID",
        "userID",
        "password",
        "version"
})
@JsonRootName("MQCamera")
public class MQCamera {

    // Shared header with the UID, status and change flag; stays null when a message leaves it out.
    @JsonProperty("MQUnit")
    protected MQUnit mqUnit;
    // The capability fields from PtzCap to QualityCap are kept as raw longs; this class attaches
    // no meaning to their values.
    @JsonProperty("PtzCap")
    protected long ptzCap;
    @JsonProperty("PlayCap")
    protected long playCap;
    @JsonProperty("SpeedCap")
    protected long speedCap;
    @JsonProperty("SpeedSlowCap")
    protected long speedSlowCap;
    @JsonProperty("ResolutionCap")
    protected long resolutionCap;
    @JsonProperty("FrameRateCap")
    protected long frameRateCap;
    @JsonProperty("QualityCap")
    protected long qualityCap;
    // The codec fields hold numeric codes exactly as received; no mapping to names happens here.
    @JsonProperty("VideoCodec")
    protected long videoCodec;
    @JsonProperty("AudioCodec")
    protected long audioCodec;
    // The Talk fields describe the two-way audio format together: codec, sample rate, bits per
    // sample, channel and frame size, each stored as a long.
    @JsonProperty("TalkCodec")
    protected long talkCodec;
    @JsonProperty("TalkSampleRate")
    protected long talkSampleRate;
    @JsonProperty("TalkBitsPerSample")
    protected long talkBitsPerSample;
    @JsonProperty("TalkChannel")
    protected long talkChannel;
    @JsonProperty("TalkFrameSize")
    protected long talkFrameSize;
    @JsonProperty("LiveType")
    protected long liveType;
    // The RTSP host and port are kept in separate fields; the port is a long, while HTTPPort below
    // is an int.
    @JsonProperty("RtspAddr")
    protected String rtspAddr;
    @JsonProperty("RtspPort")
    protected long rtspPort;
    @JsonProperty("InstType")
    protected long instType;
    @JsonProperty("LensType")
    protected long lensType;
    // Vendor, model and MAC values are free strings, passed through with no format checks.
    @JsonProperty("VendorName")
    protected String vendorName;
    @JsonProperty("ModelName")
    protected String modelName;
    @JsonProperty("ModelType")
    protected String modelType;
    @JsonProperty("MACAddress")
    protected String macAddress;
    // Kept beside Address and the port fields; this class does not use it to interpret Address.
    @JsonProperty("AddressType")
    protected long addressType;
    @JsonProperty("Address")
    protected String address;
    @JsonProperty("DevicePort")
    protected long devicePort;
    // Stored as an int, unlike the other port fields, so setHTTPPort takes an int and a JSON
    // number outside the int range cannot be read into it.
    @JsonProperty("HTTPPort")
    protected int httpPort;
    @JsonProperty("DdnsID")
    protected String ddnsID;
    // The login name and password are held as plain strings and, like every other field here, are
    // written out when the object is turned into JSON or XML.
    @JsonProperty("UserID")
    protected String userID;
    @JsonProperty("Password")
    protected String password;
    @JsonProperty("Version")
    protected String version;

    // Returns the stored header without creating one, so callers must allow for null.
    public MQUnit getMQUnit() {
        return mqUnit;
    }

    public void setMQUnit(MQUnit value) {
        this.mqUnit = value;
    }

    public long getPtzCap() {
        return ptzCap;
    }

    public void setPtzCap(long value) {
        this.ptzCap = value;
    }

    public long getPlayCap() {
        return playCap;
    }

    public void setPlayCap(long value) {
        this.playCap = value;
    }

    public long getSpeedCap() {
        return speedCap;
    }

    public void setSpeedCap(long value) {
        this.speedCap = value;
    }

    public long getSpeedSlowCap() {
        return speedSlowCap;
    }

    public void setSpeedSlowCap(long value) {
        this.speedSlowCap = value;
    }

    public long getResolutionCap() {
        return resolutionCap;
    }

    public void setResolutionCap(long value) {
        this.resolutionCap = value;
    }

    public long getFrameRateCap() {
        return frameRateCap;
    }

    public void setFrameRateCap(long value) {
        this.frameRateCap = value;
    }

    public long getQualityCap() {
        return qualityCap;
    }

    public void setQualityCap(long value) {
        this.qualityCap = value;
    }

    public long getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(long value) {
        this.videoCodec = value;
    }

    public long getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(long value) {
        this.audioCodec = value;
    }

    public long getTalkCodec() {
        return talkCodec;
    }

    public void setTalkCodec(long value) {
        this.talkCodec = value;
    }

    public long getTalkSampleRate() {
        return talkSampleRate;
    }

    public void setTalkSampleRate(long value) {
        this.talkSampleRate = value;
    }

    public long getTalkBitsPerSample() {
        return talkBitsPerSample;
    }

    public void setTalkBitsPerSample(long value) {
        this.talkBitsPerSample = value;
    }

    public long getTalkChannel() {
        return talkChannel;
    }

    public void setTalkChannel(long value) {
        this.talkChannel = value;
    }

    public long getTalkFrameSize() {
        return talkFrameSize;
    }

    public void setTalkFrameSize(long value) {
        this.talkFrameSize = value;
    }

    public long getLiveType() {
        return liveType;
    }

    public void setLiveType(long value) {
        this.liveType = value;
    }

    public String getRtspAddr() {
        return rtspAddr;
    }

    public void setRtspAddr(String value) {
        this.rtspAddr = value;
    }

    public long getRtspPort() {
        return rtspPort;
    }

    public void setRtspPort(long value) {
        this.rtspPort = value;
    }

    public long getInstType() {
        return instType;
    }

    public void setInstType(long value) {
        this.instType = value;
    }

    public long getLensType() {
        return lensType;
    }

    public void setLensType(long value) {
        this.lensType = value;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String value) {
        this.vendorName = value;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String value) {
        this.modelName = value;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String value) {
        this.modelType = value;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public void setMACAddress(String value) {
        this.macAddress = value;
    }

    public long getAddressType() {
        return addressType;
    }

    public void setAddressType(long value) {
        this.addressType = value;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public long getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(long value) {
        this.devicePort = value;
    }

    public int getHTTPPort() {
        return httpPort;
    }

    public void setHTTPPort(int value) {
        this.httpPort = value;
    }

    public String getDdnsID() {
        return ddnsID;
    }

    public void setDdnsID(String value) {
        this.ddnsID = value;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String value) {
        this.userID = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }
}
