/*
 * Plain data holder tying one channel, by guid and type code, to the component, server and site
 * guids it belongs to, with no persistence mapping or logic.
 */
package com.allemex.tsm.domain.channel;

public class ChannelMapping {
    private String channelGuid;
    private Long channelType;
    private String componentGuid;
    private String serverGuid;
    private String siteGuid;

    public ChannelMapping() {
    }

    /**
     * Fills all five fields in one call, in the order channel guid, channel type, component,
     * server, site; the no-argument constructor leaves each one null so that it can be filled
     * through the setters.
     */
    public ChannelMapping(String channelGuid, Long channelType, String componentGuid, String serverGuid, String siteGuid) {
        this.channelGuid = channelGuid;
        this.channelType = channelType;
        this.componentGuid = componentGuid;
        this.serverGuid = serverGuid;
        this.siteGuid = siteGuid;
    }

    public String getChannelGuid() {
        return this.channelGuid;
    }

    public Long getChannelType() {
        return this.channelType;
    }

    public String getComponentGuid() {
        return this.componentGuid;
    }

    public String getServerGuid() {
        return this.serverGuid;
    }

    public String getSiteGuid() {
        return this.siteGuid;
    }

    public void setChannelGuid(String channelGuid) {
        this.channelGuid = channelGuid;
    }

    public void setChannelType(Long channelType) {
        this.channelType = channelType;
    }

    public void setComponentGuid(String componentGuid) {
        this.componentGuid = componentGuid;
    }

    public void setServerGuid(String serverGuid) {
        this.serverGuid = serverGuid;
    }

    public void setSiteGuid(String siteGuid) {
        this.siteGuid = siteGuid;
    }
}
