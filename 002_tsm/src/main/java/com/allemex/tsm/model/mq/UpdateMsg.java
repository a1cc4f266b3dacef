/*
 * Carries one update message with a key, a numeric type, a numeric operation code and a source
 * string, bound to capitalized JSON names and, through field access, to XML in the propOrder
 * sequence. Each getter and setter reads or writes its field directly with no checks.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 업데이트 메시지 정보 입니다.
 *
 * MQ 업데이트 메시지 수신 시 장치객체의 여러 속성들과 대응되는 데이터 모델입니다.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "key",
    "type",
    "operation",
    "source"
})
@JsonRootName("UpdateMsg")
public class UpdateMsg {

    // propOrder refers to these Java field names, not the JSON names, so renaming a field means
    // updating propOrder too.
    @JsonProperty("Key")
    protected String key;

    @JsonProperty("Type")
    protected int type;

    @JsonProperty("Operation")
    protected int operation;

    @JsonProperty("Source")
    protected String source;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.type = value;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int value) {
        this.operation = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

}
