/*
 * Collects LicenseWebModel rows under the JSON key License. The getter creates the list when it is
 * absent, and addLicense appends through that getter, so rows can be added without first setting a
 * list.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class LicenseWebModelList {
    @JsonProperty("License")
    protected List<LicenseWebModel> license;

    public List<LicenseWebModel> getLicense() {
        if(license == null){
            license = new ArrayList<>();
        }
        return license;
    }

    public void setLicense(List<LicenseWebModel> license) {
        this.license = license;
    }

    public void addLicense(LicenseWebModel license){
        if(getLicense() == null){
            setLicense(new ArrayList<>());
        }
        getLicense().add(license);
    }
}
