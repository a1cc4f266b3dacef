package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

/**
 * 시스템의 속성 중 하나인 Original 모델 정보 입니다.
 * MQ 의 시스템이벤트 수신 시 시스템의 여러 속성들과 대응되는 데이터모델입니다.
 */
@JsonRootName("Original")
public class Original {

    /**
     * The JSON key is "UID"; there is no setter for this list.
     */
    @JsonProperty("UID")
    protected List<String> uid;

    /**
     * Never returns null: a missing list is replaced by an empty mutable one that callers add to
     * directly.
     */
    public List<String> getUID() {
        if (uid == null) {
            uid = new ArrayList<String>();
        }
        return this.uid;
    }

}
