/*
 * Converts wall and monitor sequences between the SvmSequence and SvmSequenceItem entities and the
 * Sequence web models, and offers read, insert, update and delete through SvmSequenceRepository.
 * List reads first map the sequence type name to a numeric type, rejecting unknown names with a
 * BAD_REQUEST TSMException. They then pick a repository query by which of device and user group
 * are given. Each entity passes through getSvmSequenceWebModel, which copies the fields, rebuilds
 * the usergroup_id info and maps the items. Writes copy the web model and its usergroup_id info
 * back onto an entity, and single reads return null for an unknown uid.
 */
package com.allemex.tsm.service.videowall;

import com.allemex.tsm.domain.SvmSequence;
import com.allemex.tsm.domain.SvmSequenceItem;
import com.allemex.tsm.model.device.Sequence;
import com.allemex.tsm.model.device.SequenceItem;
import com.allemex.tsm.model.device.SequenceList;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.AdditionalInfo;
import com.allemex.tsm.repository.SvmSequenceRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SequenceService {

    /**
     * Its only use is logging the guid and item count of each converted sequence.
     */
    private static final Logger logger = LoggerFactory.getLogger(SequenceService.class.getName());

    @Autowired
    private SvmSequenceRepository svmSequenceRepository;


    //returns a svm sequence web model list
    public SequenceList eagerGetSvmSequenceWebModelByUserGroup(String sequenceType, String deviceId, String userGroupId) {
        // Throws TSMException when sequenceType is neither "wall" nor "monitor". Otherwise it
        // converts each matching sequence in the order the repository returns them.
        SequenceList svmSequenceWebModelList = new SequenceList();
        List<SvmSequence> svmSequenceList = getSvmSequenceList(sequenceType, deviceId, userGroupId);
        List<com.allemex.tsm.model.device.Sequence> webModelList = new ArrayList<>();
        for (SvmSequence svmSequence : svmSequenceList) {
            com.allemex.tsm.model.device.Sequence sequence = getSvmSequenceWebModel(svmSequence);
            webModelList.add(sequence);
        }
        svmSequenceWebModelList.setSequence(webModelList);
        return svmSequenceWebModelList;
    }

    // Get the sequence web model list based on the user group uid
    public SequenceList getSvmSequenceWebModelByUserGroup(String sequenceType, String deviceId, String userGroupId) {
        // Builds the same result as eagerGetSvmSequenceWebModelByUserGroup by the same steps,
        // including the type check.
        SequenceList svmSequenceWebModelList = new SequenceList();
        List<SvmSequence> svmSequenceGroups = getSvmSequenceList(sequenceType, deviceId, userGroupId);
        List<Sequence> webModelList = new ArrayList<>();
        for (SvmSequence svmSequenceGroup : svmSequenceGroups) {

            Sequence sequence = getSvmSequenceWebModel(svmSequenceGroup);
            webModelList.add(sequence);
        }
        svmSequenceWebModelList.setSequence(webModelList);
        return svmSequenceWebModelList;
    }

    //Eager loads an svm sequence by id and returns it as a web model
    public Sequence eagerGetSvmSequenceWebModel(String sequence_id) {
        // Stays null when findOne finds nothing, so an unknown id returns null rather than an
        // empty model.
        Sequence sequenceWebModel = null;
        SvmSequence svmSequence = svmSequenceRepository.findOne(sequence_id);
        if (svmSequence != null) {
            sequenceWebModel = getSvmSequenceWebModel(svmSequence);
        }
        return sequenceWebModel;
    }

    //return the svm sequence web model based on the uid.
    public Sequence getSvmSequenceWebModel(String sequence_id) {
        // Same outcome as eagerGetSvmSequenceWebModel: the converted model, or null for an unknown
        // id.
        SvmSequence sequence = svmSequenceRepository.findOne(sequence_id);
        return sequence != null ? getSvmSequenceWebModel(sequence) : null;
    }

    //inserts a new svm sequence from the web model and returns its uid.
    public String insertSequence(Sequence sequenceWebModel, String loginUserUid) {
        // The guid is read from the entity that save returns, not from the one built from the web
        // model.
        SvmSequence svmSequence = getSvmSequence(sequenceWebModel);
        svmSequence = svmSequenceRepository.save(svmSequence);

        return svmSequence.getGuid();
    }

    //updates the sequence based on the given web model
    public void updateSequence(Sequence sequence, String loginUserUid) {
        // An unknown uid is a silent no-op. The loaded entity is changed in place by update with
        // no explicit save, so the change is persisted through the class-level transaction.
        if (svmSequenceRepository.exists(sequence.getUid())) {
            SvmSequence oldSequence = svmSequenceRepository.findOne(sequence.getUid());
            update(oldSequence, sequence);
        }
    }

    //Deletes the sequence defined by the given id
    public void deleteSequence(String sequenceID, String loginUserUid) {

        // Checking exists first makes deleting an unknown id a no-op.
        if (svmSequenceRepository.exists(sequenceID)) {
            svmSequenceRepository.delete(sequenceID);
        }
    }

    //deletes all sequences of the given user group guid.
    public void deleteSvmSequenceByUserGroupGuid(String userGroupGuid) {
        // Deletes every sequence of the group in one batch. An empty group passes an empty list.
        List<SvmSequence> svmSequenceList = svmSequenceRepository.findByUserGroupGuid(userGroupGuid);
        svmSequenceRepository.delete(svmSequenceList);
    }

    //************ Helper function **********************//

    //returns a list of svm sequence items built from the web model items.
    private List<SvmSequenceItem> getSequenceItem(List<SequenceItem> sequenceItemList) {
        // Copies each item in input order, storing order as seqOrder. The sequence id is not
        // copied, because the items are attached to their sequence through setItemList.
        List<SvmSequenceItem> svmSequenceItem = new ArrayList<>();
        for (SequenceItem item : sequenceItemList) {
            SvmSequenceItem seq = new SvmSequenceItem();
            seq.setMonitorLayoutID(item.getMonitorLayoutID());
            seq.setSeqOrder(item.getOrder());
            seq.setWallLayoutID(item.getWallLayoutID());
            seq.setDuration(item.getDuration());
            svmSequenceItem.add(seq);
        }
        return svmSequenceItem;
    }

    //returns an svm sequence based on the web model.
    private SvmSequence getSvmSequence(Sequence sequence) {
        // The numeric type is copied straight from the web model, not derived from the
        // "wall"/"monitor" names used for filtering. Only usergroup_id is read from
        // additionalInfo; other keys are ignored, and with several usergroup_id entries the last
        // one wins.
        SvmSequence svmSequence = new SvmSequence();
        svmSequence.setDescription(sequence.getDescription());
        svmSequence.setNameExt(sequence.getNameExt());
        svmSequence.setName(sequence.getName());
        svmSequence.setParentGuid(sequence.getParentUID());
        svmSequence.setType(sequence.getType());
        svmSequence.setItemList(getSequenceItem(sequence.getSequenceItem()));
        for (AdditionalInfo info : sequence.getAdditionalInfo())
            if (info.getKey().equals("usergroup_id"))
                svmSequence.setUserGroupGuid(info.getValue());

        return svmSequence;
    }

    //returns a web model based on the svm sequence.
    private Sequence getSvmSequenceWebModel(SvmSequence svmSequence) {
        // Every field comes from the entity. The items carry this sequence's guid as their
        // sequence id, and the item count is logged after conversion.
        Sequence svmSequenceWebModel = new Sequence();
        svmSequenceWebModel.setDescription(svmSequence.getDescription());
        svmSequenceWebModel.setType(svmSequence.getType());
        svmSequenceWebModel.setNameExt(svmSequence.getNameExt());
        svmSequenceWebModel.setName(svmSequence.getName());
        svmSequenceWebModel.setParentUID(svmSequence.getParentGuid());
        svmSequenceWebModel.setUid(svmSequence.getGuid());
        svmSequenceWebModel.setCreateTime(svmSequence.getCreateTime());
        svmSequenceWebModel.setAdditionalInfo(getAdditionalInfo(svmSequence));
        svmSequenceWebModel.setSequenceItem(getItem(svmSequence.getGuid(), svmSequence.getItemList()));
        logger.info("seq[{} - list size[{}]", svmSequence.getGuid(), svmSequence.getItemList().size());

        return svmSequenceWebModel;
    }


    //returns a list of additional infos.
    private List<AdditionalInfo> getAdditionalInfo(SvmSequence svmSequence) {
        // Only the user group is exported, so the list is either empty or holds a single
        // usergroup_id entry.
        List<AdditionalInfo> listOfAdditionalInfo = new ArrayList<>();
        if (svmSequence.getUserGroupGuid() != null) {
            AdditionalInfo additionalInfo = new AdditionalInfo();
            additionalInfo.setKey("usergroup_id");
            additionalInfo.setValue(svmSequence.getUserGroupGuid());
            listOfAdditionalInfo.add(additionalInfo);
        }

        return listOfAdditionalInfo;
    }

    //returns a list of sequence item based on the given svm sequence list.
    private List<SequenceItem> getItem(String guid, List<SvmSequenceItem> svmSequenceList) {
        // Reverse of getSequenceItem: keeps list order, copies duration, monitor and wall layout
        // ids and order, and sets guid as each item's sequence id.
        List<SequenceItem> sequenceItems = new ArrayList<>();

        for (SvmSequenceItem seq : svmSequenceList) {
            SequenceItem item = new SequenceItem();
            item.setDuration(seq.getDuration());
            item.setMonitorLayoutID(seq.getMonitorLayoutID());
            item.setOrder(seq.getSeqOrder());
            item.setSequenceID(guid);
            item.setWallLayoutID(seq.getWallLayoutID());
            sequenceItems.add(item);
        }
        return sequenceItems;
    }

    //returns a list of sequences based on the sequence type, device id and the usergroup id
    private List<SvmSequence> getSvmSequenceList(String sequenceType, String deviceID, String userGroupID) {


        // A type of 0 means the name was unknown and is rejected before any query. The four
        // branches cover the combinations of empty deviceID and null userGroupID; for example,
        // "wall", "" and a non-null group select findByTypeAndUserGroupGuid. deviceID must not be
        // null, while a null userGroupID means no group filter.
        List<SvmSequence> svmSequenceGroups;
        long type = getSequenceGroupType(sequenceType);
        if (type == 0)
            throw new TSMException(HttpStatus.BAD_REQUEST, "Choose sequence type");
        if (deviceID.equals("") && userGroupID == null) {
            svmSequenceGroups = svmSequenceRepository.findByType(type);
        } else if (deviceID.equals("") && userGroupID != null) {
            svmSequenceGroups = svmSequenceRepository.findByTypeAndUserGroupGuid(type, userGroupID);
        } else if (!deviceID.equals("") && userGroupID == null) {
            svmSequenceGroups = svmSequenceRepository.findByTypeAndParentGuid(type, deviceID);
        } else {
            svmSequenceGroups = svmSequenceRepository.findByTypeAndParentGuidAndUserGroupGuid(type, deviceID, userGroupID);
        }
        return svmSequenceGroups;
    }

    // maps the sequence type name to its numeric type, 0 if unknown
    private long getSequenceGroupType(String sequenceType) {
        // Returns 0 for null and for any name other than "wall" or "monitor"; getSvmSequenceList
        // treats 0 as a bad request. The switch compares case-sensitively, so "Wall" also gives 0.
        long type = 0;
        if (sequenceType == null)
            return type;

        switch (sequenceType) {
            case "wall":
                type = 268439553L;
                break;
            case "monitor":
                type = 268439555L;
                break;
            default:
                break;
        }

        return type;
    }

    //updates the old sequence with the values of the updated one
    private void update(SvmSequence oldSequence, Sequence updated) {
        // Overwrites the scalar fields with the model's values, nulls included, and replaces the
        // item list with newly built entities. The group changes only when a usergroup_id entry is
        // present.
        oldSequence.setDescription(updated.getDescription());
        oldSequence.setNameExt(updated.getNameExt());
        oldSequence.setName(updated.getName());
        oldSequence.setParentGuid(updated.getParentUID());
        oldSequence.setType(updated.getType());
        for (AdditionalInfo info : updated.getAdditionalInfo())
            if (info.getKey().equals("usergroup_id"))
                oldSequence.setUserGroupGuid(info.getValue());
        List<SvmSequenceItem> sequenceItemList = getSequenceItem(updated.getSequenceItem());
        oldSequence.setItemList(sequenceItemList);
    }


}
