package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RaidController {

	@JsonProperty("DriveGroupInfoList")
	protected DriveGroupInfoList driveGroupInfoList;

	/**
	 * Gets the value of the driveGroupInfoList property.
	 * 
	 * @return possible object is {@link DriveGroupInfoList }
	 * 
	 */
	public DriveGroupInfoList getDriveGroupInfoList() {
		return driveGroupInfoList;
	}

	/**
	 * Sets the value of the driveGroupInfoList property.
	 * 
	 * @param driveGroupInfoList
	 *            allowed object is {@link DriveGroupInfoList }
	 * 
	 */
	public void setDriveGroupInfoList(DriveGroupInfoList driveGroupInfoList) {
		this.driveGroupInfoList = driveGroupInfoList;
	}

}
