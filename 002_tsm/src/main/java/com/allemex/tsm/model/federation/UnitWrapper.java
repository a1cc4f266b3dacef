/*
 * Bundles one system's data for transfer: a system uid, lists of federated systems, sites,
 * servers, components and channels, a map from string keys to string lists, and a sync time. It
 * has no logic. Each list and the map stay null until their setter is called, so readers must
 * check for null, unlike the list wrappers in this package that create their lists on demand.
 */
package com.allemex.tsm.model.federation;

import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.federation.wrapper.UnitChannelV2;
import com.allemex.tsm.model.federation.wrapper.UnitComponentV2;
import com.allemex.tsm.model.federation.wrapper.UnitServer;
import com.allemex.tsm.model.federation.wrapper.UnitSite;

import java.util.List;
import java.util.Map;

public class UnitWrapper {
    private long system_uid;
    private List<SsmSystem> fedSystemList;
    private List<UnitSite> siteList;
    private List<UnitServer> serverList;
    private List<UnitComponentV2> componentList;
    private List<UnitChannelV2> channelList;
    private Map<String, List<String>> siteChannelMap;
    private long syncTime;

    public UnitWrapper() {
    }

    /**
     * The single argument sets only syncTime. Every other field keeps its default: 0 for
     * system_uid and null for each collection.
     */
    public UnitWrapper(long to) {
        this.syncTime = to;
    }

    public long getSystem_uid() {
        return system_uid;
    }

    /**
     * Each getter returns the stored collection itself, so changes made through it alter this
     * wrapper's contents.
     */
    public List<SsmSystem> getFedSystemList() {
        return fedSystemList;
    }

    public List<UnitSite> getSiteList() {
        return siteList;
    }

    public List<UnitServer> getServerList() {
        return serverList;
    }

    public List<UnitComponentV2> getComponentList() {
        return componentList;
    }

    public List<UnitChannelV2> getChannelList() {
        return channelList;
    }

    public Map<String, List<String>> getSiteChannelMap() {
        return siteChannelMap;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSystem_uid(long system_uid) {
        this.system_uid = system_uid;
    }

    public void setFedSystemList(List<SsmSystem> fedSystemList) {
        this.fedSystemList = fedSystemList;
    }

    public void setSiteList(List<UnitSite> siteList) {
        this.siteList = siteList;
    }

    public void setServerList(List<UnitServer> serverList) {
        this.serverList = serverList;
    }

    public void setComponentList(List<UnitComponentV2> componentList) {
        this.componentList = componentList;
    }

    public void setChannelList(List<UnitChannelV2> channelList) {
        this.channelList = channelList;
    }

    public void setSiteChannelMap(Map<String, List<String>> siteChannelMap) {
        this.siteChannelMap = siteChannelMap;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
