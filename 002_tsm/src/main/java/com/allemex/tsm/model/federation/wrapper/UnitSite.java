/*
 * Pairs a SiteORM object with a deleted flag and a parent site GUID held as a plain string.
 * Nothing links that string to the wrapped site, and deleted stays false until it is set.
 */
package com.allemex.tsm.model.federation.wrapper;

import com.allemex.tsm.domain.SiteORM;

public class UnitSite {
    private SiteORM siteORM;
    private boolean deleted;
    private String parentSiteGuid;

    public UnitSite() {
        super();
    }

    public SiteORM getSiteORM() {
        return siteORM;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getParentSiteGuid() {
        return parentSiteGuid;
    }

    public void setSiteORM(SiteORM siteORM) {
        this.siteORM = siteORM;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setParentSiteGuid(String parentSiteGuid) {
        this.parentSiteGuid = parentSiteGuid;
    }
}
