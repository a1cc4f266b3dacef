/*
 * Holds one camera's panorama settings as a Jackson-bound bean. It carries a camera UID, start and
 * end tilt and pan angles, tilt and pan move values, and horizontal and vertical field-of-view
 * values. Each is read and written through a plain getter and setter with no range or order
 * checks.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Panorama {
	/**
	 * The JSON keys are capitalized and set by the annotations. Renaming a field leaves its JSON
	 * key as it is, while editing an annotation value changes the key on the wire.
	 */
	@JsonProperty("CameraUID")
	protected String cameraUID;
	/**
	 * The angle and move fields are primitive longs and start at 0. A key missing from the JSON
	 * therefore reads back as 0, the same as an explicit zero.
	 */
	@JsonProperty("StartTiltAngle")
	protected long startTiltAngle;
	@JsonProperty("EndTiltAngle")
	protected long endTiltAngle;
	@JsonProperty("StartPanAngle")
	protected long startPanAngle;
	@JsonProperty("EndPanAngle")
	protected long endPanAngle;
	@JsonProperty("TiltMoveValue")
	protected long tiltMoveValue;
	@JsonProperty("PanMoveValue")
	protected long panMoveValue;
	/**
	 * The key and field keep the spelling Holizontal, and only a JSON key spelled exactly
	 * HolizontalFov fills this field.
	 */
	@JsonProperty("HolizontalFov")
	protected float holizontalFov;
	@JsonProperty("VerticalFov")
	protected float verticalFov;

	public String getCameraUID() {
		return cameraUID;
	}

	public long getStartTiltAngle() {
		return startTiltAngle;
	}

	public long getEndTiltAngle() {
		return endTiltAngle;
	}

	public long getStartPanAngle() {
		return startPanAngle;
	}

	public long getEndPanAngle() {
		return endPanAngle;
	}

	public long getTiltMoveValue() {
		return tiltMoveValue;
	}

	public long getPanMoveValue() {
		return panMoveValue;
	}

	public float getHolizontalFov() {
		return holizontalFov;
	}

	public float getVerticalFov() {
		return verticalFov;
	}

	public void setCameraUID(String cameraUID) {
		this.cameraUID = cameraUID;
	}

	public void setStartTiltAngle(long startTiltAngle) {
		this.startTiltAngle = startTiltAngle;
	}

	public void setEndTiltAngle(long endTiltAngle) {
		this.endTiltAngle = endTiltAngle;
	}

	public void setStartPanAngle(long startPanAngle) {
		this.startPanAngle = startPanAngle;
	}

	public void setEndPanAngle(long endPanAngle) {
		this.endPanAngle = endPanAngle;
	}

	public void setTiltMoveValue(long tiltMoveValue) {
		this.tiltMoveValue = tiltMoveValue;
	}

	public void setPanMoveValue(long panMoveValue) {
		this.panMoveValue = panMoveValue;
	}

	public void setHolizontalFov(float holizontalFov) {
		this.holizontalFov = holizontalFov;
	}

	public void setVerticalFov(float verticalFov) {
		this.verticalFov = verticalFov;
	}
}
