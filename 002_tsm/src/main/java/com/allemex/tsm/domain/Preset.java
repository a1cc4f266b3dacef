/*
 * JPA entity for ssm_preset holding one numbered PTZ position with its name. The id and the owning
 * channel are left out of JSON, so a serialized preset shows only index, name, pan, tilt and zoom.
 * The channel is derived from ChannelV2's preset join table, not from a column of this row.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.allemex.tsm.domain.channel.ChannelV2;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.JoinFormula;

/**
 * Camera PTZ preset: an index with its name and absolute pan, tilt and zoom.
 */
@Entity
@Table(name = "ssm_preset")
public class Preset implements Serializable {
    @Id
    @GeneratedValue
    @JsonIgnore
    private long id;

    /**
     * The index is a plain value of the preset, separate from the generated database id.
     */
    private long index;
    private String name;
    private float pan;
    private float tilt;
    private float zoom;

    /**
     * Hibernate evaluates the formula subquery to find the channel key when the preset loads.
     * Associations mapped by formula are not written back, so setChannel alone does not move a
     * preset to another channel; change the channel's preset list instead. LAZY loads the channel
     * on first access, and JsonIgnore keeps that proxy, and the path back through the channel's
     * list, out of JSON.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    // the owning channel, read from the join table of ChannelV2.presetList
    @JoinFormula("(select l.channelv2_guid from ssm_channel_preset_list l where l.preset_list_id = id)")
    private ChannelV2 channel;

    public long getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public float getPan() {
        return pan;
    }

    public float getTilt() {
        return tilt;
    }

    public float getZoom() {
        return zoom;
    }

    public ChannelV2 getChannel() {
        return channel;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setChannel(ChannelV2 channel) {
        this.channel = channel;
    }
}
