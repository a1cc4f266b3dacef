/*
 * Accumulates channel UIDs and parent UIDs for a database update message. A type of 0 sends a UID
 * to the Original holder and any other type sends it to the External holder. addChannelUid creates
 * its containers on first use, adds without checking for duplicates, and increments size on every
 * call. addParentUidList builds ParentList the same way but skips a UID already in the chosen
 * holder and leaves size alone. createByFromWhere starts a message with type 1025 and the given
 * requester UID.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * This JAXB field-access setting affects only XML binding; JSON names come from the Jackson
 * annotations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DBUpdateMsgMapping {
	@JsonProperty("ChannelList")
	protected ChannelList channelList;
	@JsonProperty("ParentList")
	protected ParentList parentList;
	@JsonProperty("Type")
	protected int type;
	@JsonProperty(value = "CRUDOperation")
	protected int crudOperation;
	@JsonProperty(value = "FromWhere")
	protected String fromWhere;
	/**
	 * Counts addChannelUid calls for in-process use only; Jackson leaves it out of the JSON.
	 */
	@JsonIgnore
	protected long size;

	// type 0 goes to the Original list, anything else to the External list
	public void addChannelUid(String uid, long type) {
		if (getChannelList() == null) {
			setChannelList(new ChannelList());
		}
		// For example, the calls c1/0, c2/5, c1/0 put c1 under Original, put c2 under External,
		// and end with size 3.
		if (type == 0) {
			if (getChannelList().getOriginal() == null) {
				getChannelList().setOriginal(new Original());
			}
			getChannelList().getOriginal().getUID().add(uid);
		} else {
			if (getChannelList().getExternal() == null) {
				getChannelList().setExternal(new External());
			}
			getChannelList().getExternal().getUID().add(uid);
		}
		// size counts calls, not distinct UIDs, and only this method changes it apart from
		// setSize.
		setSize(getSize() + 1);
	}

	public void addParentUidList(String uid, long type) {
		if (getParentList() == null) {
			setParentList(new ParentList());
		}
		if (type == 0) {
			if (getParentList().getOriginal() == null) {
				getParentList().setOriginal(new Original());
			}
			// The contains check makes repeated parent UIDs collapse to one entry per holder,
			// unlike channel UIDs.
			if (!getParentList().getOriginal().getUID().contains(uid)) {
				getParentList().getOriginal().getUID().add(uid);
			}
		} else {
			if (getParentList().getExternal() == null) {
				getParentList().setExternal(new External());
			}
			if (!getParentList().getExternal().getUID().contains(uid)) {
				getParentList().getExternal().getUID().add(uid);
			}
		}
	}

	public static DBUpdateMsgMapping createByFromWhere(String userUID) {
		DBUpdateMsgMapping msg = new DBUpdateMsgMapping();
		// crudOperation stays 0 and both lists stay null until the add methods run.
		msg.setType(1025);
		msg.setFromWhere(userUID);
		return msg;
	}

	public ChannelList getChannelList() {
		return this.channelList;
	}

	public ParentList getParentList() {
		return this.parentList;
	}

	public int getType() {
		return this.type;
	}

	public int getCrudOperation() {
		return this.crudOperation;
	}

	public String getFromWhere() {
		return this.fromWhere;
	}

	public long getSize() {
		return this.size;
	}

	public void setChannelList(ChannelList channelList) {
		this.channelList = channelList;
	}

	public void setParentList(ParentList parentList) {
		this.parentList = parentList;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCrudOperation(int crudOperation) {
		this.crudOperation = crudOperation;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
