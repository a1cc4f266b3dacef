package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DriveGroupInfoList {

	@JsonProperty("DriveGroupInfo")
	protected List<DriveGroupInfo> driveGroupInfo;

	/**
	 * Gets the value of the driveGroupInfo property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link DriveGroupInfo }
	 * 
	 */
	public List<DriveGroupInfo> getDriveGroupInfo() {
		return driveGroupInfo;
	}

	public void setDriveGroupInfo(List<DriveGroupInfo> driveGroupInfo) {
		this.driveGroupInfo = driveGroupInfo;
	}

}
