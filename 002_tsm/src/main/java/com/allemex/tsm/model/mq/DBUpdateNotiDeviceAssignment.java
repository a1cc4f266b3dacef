package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

/**
 * Device assignment notice; parentList and siteUIDList have no lazy creation and stay null until
 * set.
 */
@JsonRootName("DBUpdateNotiDeviceAssignment")
public class DBUpdateNotiDeviceAssignment {

	@JsonProperty("ParentList")
	protected ParentList parentList;
	@JsonProperty("SiteUIDList")
	protected List<String> siteUIDList;
	@JsonProperty("Type")
	protected int type;
	@JsonProperty(value = "CRUDOperation")
	protected int crudOperation;
	@JsonProperty(value = "FromWhere")
	protected String fromWhere;

	/**
	 * ParentList 값을 갖고 있는 객체. (Original, External)
	 */
	public ParentList getParentList() {
		return parentList;
	}

	public List<String> getSiteUIDList() {
		return siteUIDList;
	}

	/**
	 * 오브젝트 별 요청 타입.
	 */
	public int getType() {
		return type;
	}

	/**
	 * request method 변환 값.
	 */
	public int getCrudOperation() {
		return crudOperation;
	}

	/**
	 * 요청한 객체의 UID. (userUID, siteUID,...)
	 */
	public String getFromWhere() {
		return fromWhere;
	}

	/**
	 * Sets the value of the parentList property.
	 */
	public void setParentList(ParentList value) {
		this.parentList = value;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show up in this message.
	 */
	public void setSiteUIDList(List<String> value) {
		this.siteUIDList = value;
	}

	/**
	 * Sets the value of the type property.
	 */
	public void setType(int value) {
		this.type = value;
	}

	/**
	 * Sets the value of the crudOperation property.
	 */
	public void setCrudOperation(int value) {
		this.crudOperation = value;
	}

	/**
	 * Sets the value of the fromWhere property.
	 */
	public void setFromWhere(String value) {
		this.fromWhere = value;
	}

}
