/*
 * Maps one row of table ssm_channel_entity through JPA, holding codec, capability and stream
 * fields, and ChannelV2 keeps these rows in its cascaded entities list. The guid key comes from
 * SmUuidGenerator on persist, and createdAt stamps createTime just before the insert. The nested
 * ChannelEntityType enum pairs each flag value with a 32-bit entity type code and converts a flag
 * to its code through a lazily built map.
 */
package com.allemex.tsm.domain.channel;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ssm_channel_entity")
public class ChannelV2Entity implements java.io.Serializable {
    @Id
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    private String guid;
    private Long type;
    private String oid;
    private Long capability;
    private String version;
    private Long audioCodecCap;
    private Long streamType;
    private Long videoCodecCap;
    private Long playCap;
    private Long slowSpeedCap;
    private Long speedCap;
    private Long bitsPerSample;
    private Long channel;
    private Long codec;
    private Long frameSize;
    private Long sampleRate;

    /**
     * Milliseconds since the epoch, set by createdAt on insert and overwriting any earlier value;
     * ChannelV2 uses nanoTime for its own createTime.
     */
    private Long createTime;

    @PrePersist
    void createdAt() {
        this.createTime = System.currentTimeMillis();
    }

    public String getGuid() {
        return this.guid;
    }

    public Long getType() {
        return this.type;
    }

    public String getOid() {
        return this.oid;
    }

    public Long getCapability() {
        return this.capability;
    }

    public String getVersion() {
        return this.version;
    }

    public Long getAudioCodecCap() {
        return this.audioCodecCap;
    }

    public Long getStreamType() {
        return this.streamType;
    }

    public Long getVideoCodecCap() {
        return this.videoCodecCap;
    }

    public Long getPlayCap() {
        return this.playCap;
    }

    public Long getSlowSpeedCap() {
        return this.slowSpeedCap;
    }

    public Long getSpeedCap() {
        return this.speedCap;
    }

    public Long getBitsPerSample() {
        return this.bitsPerSample;
    }

    public Long getChannel() {
        return this.channel;
    }

    public Long getCodec() {
        return this.codec;
    }

    public Long getFrameSize() {
        return this.frameSize;
    }

    public Long getSampleRate() {
        return this.sampleRate;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setCapability(Long capability) {
        this.capability = capability;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAudioCodecCap(Long audioCodecCap) {
        this.audioCodecCap = audioCodecCap;
    }

    public void setStreamType(Long streamType) {
        this.streamType = streamType;
    }

    public void setVideoCodecCap(Long videoCodecCap) {
        this.videoCodecCap = videoCodecCap;
    }

    public void setPlayCap(Long playCap) {
        this.playCap = playCap;
    }

    public void setSlowSpeedCap(Long slowSpeedCap) {
        this.slowSpeedCap = slowSpeedCap;
    }

    public void setSpeedCap(Long speedCap) {
        this.speedCap = speedCap;
    }

    public void setBitsPerSample(Long bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setCodec(Long codec) {
        this.codec = codec;
    }

    public void setFrameSize(Long frameSize) {
        this.frameSize = frameSize;
    }

    public void setSampleRate(Long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Each constant pairs a flag value (0, 1, 2, 4, 64, a single bit for each constant other than
     * none) with its entity type code; lookup turns the flag into the code.
     */
    public enum ChannelEntityType {
        none(0x00000000, 0),
        liveVideo(0x20001000, 1),
        playbackupVideo(0x20001001, 2),
        audioTalk(0x20001002, 4),
        controlPtz(0x20001003, 64);

        private int type;
        private int value;
        private int ordinal;

        ChannelEntityType(int type, int value) {
            this.type = type;
            this.value = value;
            // Copies the built-in ordinal() into the field, so liveVideo holds 1 and controlPtz 4,
            // their places in declaration order.
            this.ordinal = ordinal();
        }

        /**
         * Built on the first lookup call rather than at class load; volatile makes a map built by
         * one thread visible to others. Two threads that both see null each build an identical
         * map, and the last assignment stands.
         */
        static volatile Map<Integer, Integer> lookup = null;

        // ChannelEntityType값이 넘어오면, EntityType로 변환한다.
        public static int lookup(int type) {
            if (lookup == null) {
                // Keys are the flag values and map values the type codes, so lookup(4) returns
                // 0x20001002 and lookup(0) returns 0; toMap throws IllegalStateException if two
                // constants ever share a flag value.
                lookup = Arrays.stream(ChannelEntityType.values())
                        .collect(Collectors.toMap(k -> k.value
                                , k -> k.type));
            }

            // A value of no constant, such as a combination of bits, gives none's type.
            return lookup.getOrDefault(type, none.type);
        }
    }
}
