package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 프리셋 그룹 정보를 설정하기 위해 사용되는 데이터 모델 정보 입니다.
 */
@Getter
@Setter
@JsonRootName("PresetGroupList")
public class PresetGroupList {

    /**
     * May be null when "PresetGroup" is absent; there is no lazy initialisation.
     */
    @JsonProperty("PresetGroup")
    protected List<PresetGroupWebModel> presetGroup;

}
