/*
 * Describes one action message bound to JSON under the ActionMessage root name. It holds an ID, a
 * numeric type and subtype, meta info, a target, an actuator name and a parameter list. The action
 * codes are distinct single bits from 0x01 to 0x40, and the target codes 0x01, 0x02 and 0x04 are
 * too, so values within each group can be OR-ed together and tested with AND.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.model.action.MetaInfoType;
import com.allemex.tsm.model.action.TargetType;

import java.util.List;

/**
 * Jackson uses the root name only when the ObjectMapper has root wrapping or unwrapping enabled;
 * otherwise the object is written bare.
 */
@JsonRootName("ActionMessage")
public class ActionMessage {

	@JsonProperty("ID")
	protected String id;
	@JsonProperty("Type")
	protected long type;
	@JsonProperty("SubType")
	protected long subType;
	@JsonProperty("MetaInfo")
	protected MetaInfoType metaInfo;
	@JsonProperty("Target")
	protected TargetType target;
	@JsonProperty("Actuator")
	protected String actuator;
	/**
	 * Stays null when the JSON has no Parameter key. getParameter returns the field as it is and
	 * creates no empty list.
	 */
	@JsonProperty("Parameter")
	protected List<Parameter> parameter;

	@JsonIgnore
	public static final long ACTION_POPUP_EVENT = 0x01;
	@JsonIgnore
	public static final long ACTION_POPUP_VIEWER = 0x02;
	@JsonIgnore
	public static final long ACTION_MAKE_SOUND = 0x04;
	/**
	 * The sound on/off values overlap the action codes; 0x01 equals ACTION_POPUP_EVENT. A subtype
	 * value cannot be told apart from an action code once both are mixed into one number.
	 */
	@JsonIgnore
	public static final long ACTION_MAKE_SOUND_SUB_ON = 0x01;
	@JsonIgnore
	public static final long ACTION_MAKE_SOUND_SUB_OFF = 0x00;
	@JsonIgnore
	public static final long ACTION_CAMERA_PTZ = 0x08;
	@JsonIgnore
	public static final long ACTION_RECORD_VIEWER = 0x10;
	@JsonIgnore
	public static final long ACTION_POPUP_PLAYBACK = 0x20;
	@JsonIgnore
	public static final long ACTION_SHOW_THUMBNAIL = 0x40;

	/**
	 * These target codes are separate bits, so a combined value such as 0x03 matches both console
	 * and camera under an AND test.
	 */
	@JsonIgnore
	public static final long TARGET_CONSOLE = 0x01;
	@JsonIgnore
	public static final long TARGET_CAMERA = 0x02;
	@JsonIgnore
	public static final long TARGET_ALARMOUT = 0x04;

	/**
	 * At 0, this code sets no bit. It can only be tested for equality, since AND with it always
	 * yields 0.
	 */
	@JsonIgnore
	public static final long OPT_USE_GROUP = 0x00;

	public String getId() {
		return id;
	}

	public long getType() {
		return type;
	}

	public long getSubType() {
		return subType;
	}

	public MetaInfoType getMetaInfo() {
		return metaInfo;
	}

	public TargetType getTarget() {
		return target;
	}

	public String getActuator() {
		return actuator;
	}

	public List<Parameter> getParameter() {
		return parameter;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setSubType(long subType) {
		this.subType = subType;
	}

	public void setMetaInfo(MetaInfoType metaInfo) {
		this.metaInfo = metaInfo;
	}

	public void setTarget(TargetType target) {
		this.target = target;
	}

	public void setActuator(String actuator) {
		this.actuator = actuator;
	}

	public void setParameter(List<Parameter> parameter) {
		this.parameter = parameter;
	}
}
