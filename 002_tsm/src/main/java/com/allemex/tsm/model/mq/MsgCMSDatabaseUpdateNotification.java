/*
 * Message body announcing a database change: the type and UID of the changed item, its parent UID,
 * an operation code and a request UID. JAXB writes the fields in the propOrder sequence, and the
 * root name applies only when the Jackson mapper wraps root values.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uidType",
        "uid",
        "parentUID",
        "operation",
        "requestUID"
})
@JsonRootName("MsgCMSDatabaseUpdateNotification")
public class MsgCMSDatabaseUpdateNotification {

    // With no @JsonProperty here, Jackson takes key names from the public getters, giving uidType,
    // uid, parentUID, operation and requestUID in lower camel case, unlike the capitalized keys of
    // the other message classes.
    protected int uidType;
    protected long uid;
    protected long parentUID;
    // The operation code and uidType are ints while the UIDs are longs; this class gives their
    // codes no meaning.
    protected int operation;
    protected long requestUID;

    public int getUidType() {
        return uidType;
    }

    public void setUidType(int value) {
        this.uidType = value;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long value) {
        this.uid = value;
    }

    public long getParentUID() {
        return parentUID;
    }

    public void setParentUID(long value) {
        this.parentUID = value;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int value) {
        this.operation = value;
    }

    public long getRequestUID() {
        return requestUID;
    }

    public void setRequestUID(long value) {
        this.requestUID = value;
    }
}
