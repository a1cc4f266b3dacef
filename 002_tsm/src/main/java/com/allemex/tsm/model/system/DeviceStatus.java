package com.allemex.tsm.model.system;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceStatus {

	@JsonProperty("DeviceCount")
	protected long deviceCount;
	@JsonProperty("CameraCount")
	protected long cameraCount;
	@JsonProperty("AlarmInCount")
	protected long alarmInCount;
	@JsonProperty("AlarmOutCount")
	protected long alarmOutCount;
	@JsonProperty("ExternalDeviceCount")
	protected long externalDeviceCount;
	@JsonProperty("ExternalCameraCount")
	protected long externalCameraCount;
	@JsonProperty("ExternalAlarmInCount")
	protected long externalAlarmInCount;
	@JsonProperty("ExternalAlarmOutCount")
	protected long externalAlarmOutCount;

	/**
	 * Gets the value of the deviceCount property.
	 * 
	 * @return the device count
	 * 
	 */
	public long getDeviceCount() {
		return deviceCount;
	}

	/**
	 * Gets the value of the cameraCount property.
	 * 
	 * @return the camera count
	 * 
	 */
	public long getCameraCount() {
		return cameraCount;
	}

	/**
	 * Gets the value of the alarmInCount property.
	 * 
	 * @return the alarm-in count
	 * 
	 */
	public long getAlarmInCount() {
		return alarmInCount;
	}

	/**
	 * Gets the value of the alarmOutCount property.
	 * 
	 * @return the alarm-out count
	 * 
	 */
	public long getAlarmOutCount() {
		return alarmOutCount;
	}

	/**
	 * Gets the value of the externalDeviceCount property.
	 * 
	 * @return the external device count
	 * 
	 */
	public long getExternalDeviceCount() {
		return externalDeviceCount;
	}

	/**
	 * Gets the value of the externalCameraCount property.
	 * 
	 * @return the external camera count
	 * 
	 */
	public long getExternalCameraCount() {
		return externalCameraCount;
	}

	/**
	 * Gets the value of the externalAlarmInCount property.
	 * 
	 * @return the external alarm-in count
	 * 
	 */
	public long getExternalAlarmInCount() {
		return externalAlarmInCount;
	}

	/**
	 * Gets the value of the externalAlarmOutCount property.
	 * 
	 * @return the external alarm-out count
	 * 
	 */
	public long getExternalAlarmOutCount() {
		return externalAlarmOutCount;
	}

	/**
	 * Sets the value of the deviceCount property.
	 * 
	 * @param deviceCount
	 *            the device count
	 * 
	 */
	public void setDeviceCount(long deviceCount) {
		this.deviceCount = deviceCount;
	}

	/**
	 * Sets the value of the cameraCount property.
	 * 
	 * @param cameraCount
	 *            the camera count
	 * 
	 */
	public void setCameraCount(long cameraCount) {
		this.cameraCount = cameraCount;
	}

	/**
	 * Sets the value of the alarmInCount property.
	 * 
	 * @param alarmInCount
	 *            the alarm-in count
	 * 
	 */
	public void setAlarmInCount(long alarmInCount) {
		this.alarmInCount = alarmInCount;
	}

	/**
	 * Sets the value of the alarmOutCount property.
	 * 
	 * @param alarmOutCount
	 *            the alarm-out count
	 * 
	 */
	public void setAlarmOutCount(long alarmOutCount) {
		this.alarmOutCount = alarmOutCount;
	}

	/**
	 * Sets the value of the externalDeviceCount property.
	 * 
	 * @param externalDeviceCount
	 *            the external device count
	 * 
	 */
	public void setExternalDeviceCount(long externalDeviceCount) {
		this.externalDeviceCount = externalDeviceCount;
	}

	/**
	 * Sets the value of the externalCameraCount property.
	 * 
	 * @param externalCameraCount
	 *            the external camera count
	 * 
	 */
	public void setExternalCameraCount(long externalCameraCount) {
		this.externalCameraCount = externalCameraCount;
	}

	/**
	 * Sets the value of the externalAlarmInCount property.
	 * 
	 * @param externalAlarmInCount
	 *            the external alarm-in count
	 * 
	 */
	public void setExternalAlarmInCount(long externalAlarmInCount) {
		this.externalAlarmInCount = externalAlarmInCount;
	}

	/**
	 * Sets the value of the externalAlarmOutCount property.
	 * 
	 * @param externalAlarmOutCount
	 *            the external alarm-out count
	 * 
	 */
	public void setExternalAlarmOutCount(long externalAlarmOutCount) {
		this.externalAlarmOutCount = externalAlarmOutCount;
	}

}
