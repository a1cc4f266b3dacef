/*
 * Keeps a camera ID plus key/value ExpansionInfo pairs for JSON, and on request turns those pairs
 * into a Map. getCoordinateMap is marked ignored, so no coordinateMap key appears in the output.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraMaskingCoordinatesWebModel {

    @JsonProperty("ID")
    protected String camUid;
    @JsonProperty("ExpansionInfo")
    protected List<ExpansionInfo> expansionInfo;

    @JsonIgnore
    public void addExpansionInfo(String key, String value){
        ExpansionInfo eInfo = new ExpansionInfo();
        eInfo.setKey(key);
        eInfo.setValue(value);

        // The getter does not create the list, so it stays null until it is set or first added to
        // here.
        if(this.getExpansionInfo() == null){
            this.setExpansionInfo(new ArrayList<>());
        }
        this.getExpansionInfo().add(eInfo);
    }

    @JsonIgnore
    public Map<String, String> getCoordinateMap(){
        // Builds a new map on each call. With a duplicate key the later pair wins, so (x,10)
        // followed by (x,20) gives x=20, and a null list gives an empty map.
        Map<String,String> coordinateMap = new HashMap<>();
        if(this.getExpansionInfo() != null){
            for(ExpansionInfo eInfo : this.getExpansionInfo()){
                coordinateMap.put(eInfo.getKey(),eInfo.getValue());
            }
        }
        return coordinateMap;
    }

    public String getCamUid() {
        return camUid;
    }

    public List<ExpansionInfo> getExpansionInfo() {
        return expansionInfo;
    }

    public void setCamUid(String camUid) {
        this.camUid = camUid;
    }

    public void setExpansionInfo(List<ExpansionInfo> expansionInfo) {
        this.expansionInfo = expansionInfo;
    }
}
