/*
 * Converts camera patrol preset groups between the web model and the PresetGroup entity, keyed by
 * the camera's channel guid, and stores or reads them through PresetGroupRepository. A web model's
 * ordered list of preset numbers is stored as a map from list position to preset number, and
 * turned back into a list by sorting on that position. Updates replace a stored group by deleting
 * it and then saving the new one; lookups return an empty PresetGroupList rather than throwing
 * when nothing is stored.
 */
package com.allemex.tsm.service.channel;

import com.allemex.tsm.domain.PresetGroup;
import com.allemex.tsm.model.rule.PresetGroupList;
import com.allemex.tsm.model.rule.PresetGroupSequence;
import com.allemex.tsm.model.rule.PresetGroupWebModel;
import com.allemex.tsm.repository.PresetGroupRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class CamPresetGroupService {
    private final PresetGroupRepository presetGroupRepository;

    @Autowired
    public CamPresetGroupService(PresetGroupRepository presetGroupRepository) {
        this.presetGroupRepository = presetGroupRepository;
    }

    /**
     * A zero interval becomes 10 seconds and a missing using flag becomes 1 before mapping. An
     * existing row for the camID is deleted before the save, so the new group fully replaces it. A
     * null group list does nothing.
     */
    public void updatePresetGroup(PresetGroupList models) {

        int camPatrolInterval = 10;

        if (models.getPresetGroup() != null) {
            for (PresetGroupWebModel model : models.getPresetGroup()) {
                String camID = model.getCamID();
                if (model.getPatrolInterval() == 0) model.setPatrolInterval(camPatrolInterval);
                if (model.getUsing() == null) model.setUsing(1);
                PresetGroup presetGroup = mapping(model);
                if (presetGroupRepository.exists(camID)) {
                    presetGroupRepository.delete(camID);
                }
                presetGroupRepository.save(presetGroup);
            }
        }
    }

    /**
     * With index [5, 3, 8] the map becomes {0=5, 1=3, 2=8}, and a missing sequence gives an empty
     * map. A using value of 1 maps to true; any other value maps to false.
     */
    private PresetGroup mapping(PresetGroupWebModel model) {
        PresetGroup preset = new PresetGroup();
        // the camID sent by the client is the channel guid
        preset.setChannelGuid(model.getCamID());
        preset.setIntervalInSec(model.getPatrolInterval());
        preset.setUsePreset(model.getUsing() == 1 ? true : false);
        Map<Integer, Integer> presets = new HashMap<>();

        if (model.getPresetGroupSequence() != null && model.getPresetGroupSequence().getIndex() != null) {
            List<Integer> index = model.getPresetGroupSequence().getIndex();
            for (int i = 0; i < index.size(); i++) {
                int sequence = index.get(i);
                presets.put(i, sequence);
            }
        }

        preset.setPreset(presets);

        return preset;
    }
    
    /**
     * getOne returns a lazy reference, so a missing camID surfaces as EntityNotFoundException when
     * mapping reads it. In that case the returned list has no preset group set.
     */
    public PresetGroupList findPresetGroupByCamUid(String camID) {
        PresetGroupList models = new PresetGroupList();
        try {
            List<PresetGroupWebModel> webModels = new ArrayList<>();
            webModels.add(mapping(presetGroupRepository.getOne(camID)));
            models.setPresetGroup(webModels);
            return models;
        } catch (EntityNotFoundException e) {
            return models;
        }
    }

    public PresetGroupList findAllPresetGroup() {
        PresetGroupList models = new PresetGroupList();
        try {
            List<PresetGroup> presetGroups=presetGroupRepository.findAll();
            List<PresetGroupWebModel> presetGroupModels = new ArrayList<>();
            if(presetGroups!=null) {
                for(PresetGroup presetGroup : presetGroups) {
                    presetGroupModels.add(mapping(presetGroup));
                }
            }
            models.setPresetGroup(presetGroupModels);
            return models;
        } catch (EntityNotFoundException e) {
            return models;
        }
    }

    /**
     * Copying the map into a TreeMap orders the entries by position key, so {2=8, 0=5, 1=3} yields
     * [5, 3, 8], the list the client sent.
     */
    private PresetGroupWebModel mapping(PresetGroup presetGroup) {
        PresetGroupWebModel model=new PresetGroupWebModel();
        model.setCamID(presetGroup.getChannelGuid());
        model.setPatrolInterval(presetGroup.getIntervalInSec());
        model.setUsing(presetGroup.isUsePreset()?1:0);

        PresetGroupSequence presetGroupSequence=new PresetGroupSequence();


        // sorted by preset order key
        Map<Integer, Integer> treeMap = new TreeMap<Integer, Integer>(presetGroup.getPreset());

        // Gives the new sequence a list to append to when it starts with none.
        if(presetGroupSequence.getIndex() == null){
            presetGroupSequence.setIndex(new ArrayList<>());
        }

        for (Map.Entry<Integer, Integer> entry : treeMap.entrySet()) {
           presetGroupSequence.getIndex().add(entry.getValue());
        }

        model.setPresetGroupSequence(presetGroupSequence);

        return model;
    }
}
