/*
 * Keeps a channel's monitor placement as a field-access JPA embeddable stored in the columns of
 * whatever entity embeds it: an activation flag, wall and decoder monitor indexes, a decoder GUID,
 * and a source index, name and type.
 */
package com.allemex.tsm.domain.channel;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

@Embeddable
@Access(AccessType.FIELD)
public class SvmChannel implements java.io.Serializable {
    /**
     * Unlike Profile, no field here has a default, so every value is null on a new object until
     * its setter runs. Callers that unbox activated or the Long indexes must allow for that.
     */
    Boolean activated;
    Long wallMonitorIndex;
    String decoderGuid;
    Long decoderMonitorIndex;
    Long sourceIndex;
    String sourceName;
    Long monitorSourceType;

    public Boolean getActivated() { return activated; }
    public Long getWallMonitorIndex() { return wallMonitorIndex; }
    public String getDecoderGuid() { return decoderGuid; }
    public Long getDecoderMonitorIndex() { return decoderMonitorIndex; }
    public Long getSourceIndex() { return sourceIndex; }
    public String getSourceName() { return sourceName; }
    public Long getMonitorSourceType() { return monitorSourceType; }

    public void setActivated(Boolean activated) { this.activated = activated; }
    public void setWallMonitorIndex(Long wallMonitorIndex) { this.wallMonitorIndex = wallMonitorIndex; }
    public void setDecoderGuid(String decoderGuid) { this.decoderGuid = decoderGuid; }
    public void setDecoderMonitorIndex(Long decoderMonitorIndex) { this.decoderMonitorIndex = decoderMonitorIndex; }
    public void setSourceIndex(Long sourceIndex) { this.sourceIndex = sourceIndex; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public void setMonitorSourceType(Long monitorSourceType) { this.monitorSourceType = monitorSourceType; }
}
