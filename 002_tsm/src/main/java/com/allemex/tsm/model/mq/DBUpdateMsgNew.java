package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

/**
 * Flat channel and parent UID lists, with no Original/External split.
 */
@JsonRootName("DBUpdateMsgNew")
public class DBUpdateMsgNew {

	@JsonProperty("ChannelUIDList")
	protected ChannelUIDList channelUIDList;
	@JsonProperty("ParentUIDList")
	protected ParentUIDList parentUIDList;
	@JsonProperty("Type")
	protected int type;
	@JsonProperty(value = "CRUDOperation")
	protected int crudOperation;
	@JsonProperty(value = "FromWhere")
	protected String fromWhere;

	/**
	 * ChannelUID 값을 갖고 있는 객체 (UID리스트). Gets the value of the channelUIDList property.
	 * 
	 * @return possible object is {@link ChannelUIDList }
	 * 
	 */
	public ChannelUIDList getChannelUIDList() {
		return channelUIDList;
	}

	/**
	 * Sets the value of the channelUIDList property.
	 * 
	 * @param value
	 *                allowed object is {@link ChannelUIDList }
	 * 
	 */
	public void setChannelUIDList(ChannelUIDList value) {
		this.channelUIDList = value;
	}

	/**
	 * No duplicate check: adding the same uid twice sends it twice.
	 */
	public void addChannelUid(String uid) {
		if (getChannelUIDList() == null) {
			setChannelUIDList(new ChannelUIDList());
		}
		getChannelUIDList().getUID().add(uid);
	}

	public void setChannelUIDList(List<String> value) {
		// Copies the elements into a new ChannelUIDList, so later changes to value don't reach
		// this message and any UIDs held before are dropped. A null value throws
		// NullPointerException from addAll.
		ChannelUIDList list = new ChannelUIDList();
		list.getUID().addAll(value);

		setChannelUIDList(list);
	}

	/**
	 * ParentUID 값을 갖고 있는 객체 (UID리스트). Gets the value of the parentUIDList property.
	 * 
	 * @return possible object is {@link ParentUIDList }
	 * 
	 */
	public ParentUIDList getParentUIDList() {
		return parentUIDList;
	}

	/**
	 * Sets the value of the parentUIDList property.
	 * 
	 * @param value
	 *                allowed object is {@link ParentUIDList }
	 * 
	 */
	public void setParentUIDList(ParentUIDList value) {
		this.parentUIDList = value;
	}

	public void setParentUIDList(List<String> value) {
		// Same as for channels: copies value, replaces earlier parents, and throws on null.
		ParentUIDList list = new ParentUIDList();
		list.getUID().addAll(value);

		setParentUIDList(list);
	}

	/**
	 * Unlike DBUpdateMsgMapping.addParentUidList, repeats are not filtered out.
	 */
	public void addParentUidList(String uid) {
		if (getParentUIDList() == null) {
			setParentUIDList(new ParentUIDList());
		}
		getParentUIDList().getUID().add(uid);
	}

	/**
	 * 오브젝트 별 요청 타입.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType(int value) {
		this.type = value;
	}

	/**
	 * request method 변환 값.
	 */
	public int getCrudOperation() {
		return crudOperation;
	}

	/**
	 * Sets the value of the crudOperation property.
	 * 
	 */
	public void setCrudOperation(int value) {
		this.crudOperation = value;
	}

	/**
	 * 요청한 객체의 UID. (userUID, siteUID,...)
	 */
	public String getFromWhere() {
		return fromWhere;
	}

	/**
	 * Sets the value of the fromWhere property.
	 * 
	 */
	public void setFromWhere(String value) {
		this.fromWhere = value;
	}

	/**
	 * Both UID lists stay null and crudOperation 0 until set.
	 */
	public static DBUpdateMsgNew createByTypeAndFromWhere(int type, String userUID) {
		DBUpdateMsgNew msg = new DBUpdateMsgNew();
		msg.setType(type);
		msg.setFromWhere(userUID);
		return msg;
	}
}
