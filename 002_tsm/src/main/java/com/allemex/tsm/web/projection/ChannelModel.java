/*
 * Defines the read-only channel view returned to clients. Jackson skips the proxy's decoratedClass
 * property. The wrapper types let any field serialise as null.
 */
package com.allemex.tsm.web.projection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.domain.channel.NetworkInformation;
import com.allemex.tsm.domain.channel.Profile;
import com.allemex.tsm.domain.channel.SvmChannel;

@JsonIgnoreProperties(value = {"decoratedClass"})
public interface ChannelModel {

    String getGuid();
    // The lower-case getter names still map to the properties "oid", "name" and "description".
    String getoid();
    String getExternalId();
    Long getType();
    Long getSubType();
    Long getCapability();
    String getname();
    String getName2();
    String getdescription();
    String getPeerAddress();
    Long getOrdering();
    Boolean getDisable();
    Boolean getExtension();
    Float getAngle();
    Boolean getAudioOn();
    Boolean getCovert();
    Long getInstallType();
    Boolean getVideoOn();
    String getShortCut();
    Long getLensType();
    Long getMediaProtocol();
    Long getPtzCap();
    Long getRelayType();
    Long getCreateTime();
    Long getFrameRate();
    Long getProfileType();
    // The parent's guid is serialised under the key "componentGuid" rather than "parentGuid".
    @JsonProperty("componentGuid")
    String getParentGuid();
    // These three nested values are returned as whole domain objects, not as projections.
    NetworkInformation getNetworkInfo();
    Profile getProfile();
    SvmChannel getSvmChannel();
    String getSystemGuid();

}
