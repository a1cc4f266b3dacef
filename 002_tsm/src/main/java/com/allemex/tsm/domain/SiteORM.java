/*
 * Persists a site in a tree of sites, with naming, placement values, identifiers and a soft-delete
 * flag hidden from JSON. Its channel links are SiteChannelMapping rows held both in this site's
 * list and in each channel's own list. The helper methods keep the two sides in step in memory.
 * Cascading on the site's list makes persisting or removing the site carry the mappings with it.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.allemex.tsm.domain.channel.ChannelV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
@Table(name="ssm_site")
@OnDelete(action = OnDeleteAction.CASCADE)
public class SiteORM {
    public SiteORM() {
	}

	@Id
    @GenericGenerator(name="SmUuidGenerator", strategy="com.allemex.tsm.configuration.SmUuidGenerator")
	@GeneratedValue(generator="SmUuidGenerator")
	private String guid;
	
	private long type;
	private String name;
	private String nameExt;
	private String description;
	
	private float angle;
	private float distance;
	
	private String uuid;
	private String systemGuid;
	private long createTime;
	private java.util.Date createDate;
	private Date updateDate;
	
	/**
	 * Left out of JSON output and reset to false when the site is first persisted.
	 */
	@JsonIgnore
	private boolean deleted;

	private boolean top;
	
    /**
     * Before insert, this stamps createTime from the clock and sets createDate and updateDate to
     * one shared Date. It also forces deleted to false even if it was set earlier.
     */
    @PrePersist
    void createdAt() {  
    	this.createTime = System.currentTimeMillis();
        this.createDate = this.updateDate = new Date();  
        this.deleted = false;
    }

    @PreUpdate
    void updatedAt() {  
        this.updateDate = new Date();  
    }
    
    /**
     * Detaches each mapping from its channel's list first, while the mappings are still reachable
     * from here, and then empties this site's list. Because equality uses the site-channel pair,
     * the removal drops the channel's entry for this site.
     */
    public void clearChannelMapping(){
    	
    	for(SiteChannelMapping mapping : this.siteChannelMapping){
    		ChannelV2 channel = mapping.getChannel();
    		if(channel.getSiteChannelMappingList().contains(mapping))
    			channel.getSiteChannelMappingList().remove(mapping);
    	}
    	
    	this.siteChannelMapping.clear();
    }
    
    /**
     * Builds a mapping for each channel with that channel's component GUID, so every channel needs
     * a non-null component. Each side gets the mapping only when no equal one (same site and
     * channel) is present, so a repeat call with the same channels adds nothing.
     */
    public void addChannelMappings(List<ChannelV2> channels){
    	for(ChannelV2 channel : channels){
			SiteChannelMapping mapping = new SiteChannelMapping(this, channel, channel.getComponent().getGuid());
			if(!siteChannelMapping.contains(mapping))
				siteChannelMapping.add(mapping);
			
			if(!channel.getSiteChannelMappingList().contains(mapping))
    			channel.getSiteChannelMappingList().add(mapping);
		}
    }
    
    /**
     * Adds each given mapping to this site's list with no duplicate check, but to its channel's
     * list only when no equal mapping is present. It does not check that the mapping's site is
     * this site.
     */
    public void addMappings(Set<SiteChannelMapping> maps){
    	for(SiteChannelMapping mapping : maps){
			siteChannelMapping.add(mapping);
			
			ChannelV2 channel = mapping.getChannel();
			
			if(!channel.getSiteChannelMappingList().contains(mapping))
    			channel.getSiteChannelMappingList().add(mapping);
		}
    }
	
	/**
	 * Cascade ALL makes persisting, merging or removing the site do the same to these mappings.
	 * The list is lazy and hidden from JSON.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "site", cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	private List<SiteChannelMapping> siteChannelMapping = new ArrayList<SiteChannelMapping>();
	
	//sub sites
	@JsonIgnore
	@OneToMany(mappedBy="parentSite")
	private List<SiteORM> childSite = new ArrayList<SiteORM>();
	
	/**
	 * parentSite owns the parent-child link. childSite is mappedBy this field, so setting a
	 * child's parentSite is what stores the relation, and neither side cascades.
	 */
	@ManyToOne
	private SiteORM parentSite;

	public String getGuid() {
		return guid;
	}

	public long getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getNameExt() {
		return nameExt;
	}

	public String getDescription() {
		return description;
	}

	public float getAngle() {
		return angle;
	}

	public float getDistance() {
		return distance;
	}

	public String getUuid() {
		return uuid;
	}

	public String getSystemGuid() {
		return systemGuid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isTop() {
		return top;
	}

	public List<SiteChannelMapping> getSiteChannelMapping() {
		return siteChannelMapping;
	}

	public List<SiteORM> getChildSite() {
		return childSite;
	}

	public SiteORM getParentSite() {
		return parentSite;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameExt(String nameExt) {
		this.nameExt = nameExt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setSystemGuid(String systemGuid) {
		this.systemGuid = systemGuid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public void setSiteChannelMapping(List<SiteChannelMapping> siteChannelMapping) {
		this.siteChannelMapping = siteChannelMapping;
	}

	public void setChildSite(List<SiteORM> childSite) {
		this.childSite = childSite;
	}

	public void setParentSite(SiteORM parentSite) {
		this.parentSite = parentSite;
	}
}
