/*
 * Converts video-wall layouts between the stored SvmLayout and SvmLayoutItem entities and the
 * SVMLayout web models, and offers read, insert, update and delete through SvmLayoutRepository.
 * Reads fetch entities by uid, or by user group with an optional device, and pass each one through
 * getSvmLayoutWebModel. That method copies the fields, rebuilds additional info from rows, columns
 * and user group, and maps the items. Writes go the other way: the web model's fields and its
 * additionalInfo key/value pairs (usergroup_id, row, column) are copied onto an entity. The
 * class-level @Transactional makes each public call one transaction, and updateLayout relies on
 * this to persist changes to the loaded entity.
 */
package com.allemex.tsm.service.videowall;

import com.allemex.tsm.domain.SvmLayout;
import com.allemex.tsm.domain.SvmLayoutItem;
import com.allemex.tsm.model.device.SVMLayoutItemWebModel;
import com.allemex.tsm.model.device.SVMLayoutListWebModel;
import com.allemex.tsm.model.device.SVMLayoutWebModel;
import com.allemex.tsm.model.mq.AdditionalInfo;
import com.allemex.tsm.repository.SvmLayoutRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class DeviceLayoutService {

    /**
     * The repository is the only state the service holds; all methods read and write layouts
     * through it.
     */
    @Autowired
    private SvmLayoutRepository svmLayoutRepository;

    /**
     * Returns every layout of the user group, narrowed to one device when deviceUid is non-empty.
     * Each layout is converted with its items and additional info. If the repository finds no
     * rows, the result is a list model holding an empty layout list.
     */
    public SVMLayoutListWebModel eagerGetSvmLayoutWebModelByUserGroup(String deviceUid, String userGroupUid) {
        SVMLayoutListWebModel svmLayoutWebModelList = new SVMLayoutListWebModel();

        List<SvmLayout> svmLayoutList = getSvmLayoutList(deviceUid, userGroupUid);

        List<SVMLayoutWebModel> webModelList = new ArrayList<>();
        for (SvmLayout layout : svmLayoutList) {
            SVMLayoutWebModel webModel = getSvmLayoutWebModel(layout);
            webModelList.add(webModel);
        }
        svmLayoutWebModelList.setLayout(webModelList);
        return svmLayoutWebModelList;
    }

    /**
     * Builds the same result as eagerGetSvmLayoutWebModelByUserGroup by the same steps, with
     * device_id choosing the device filter in the same way.
     */
    public SVMLayoutListWebModel getSvmLayoutWebModelByUserGroup(String device_id, String userGroupUid) {
        SVMLayoutListWebModel svmLayoutWebModelList = new SVMLayoutListWebModel();

        List<SvmLayout> svmLayoutList = getSvmLayoutList(device_id, userGroupUid);

        List<SVMLayoutWebModel> webModelList = new ArrayList<>();
        for (SvmLayout layout : svmLayoutList) {
            SVMLayoutWebModel webModel = getSvmLayoutWebModel(layout);
            webModelList.add(webModel);
        }
        svmLayoutWebModelList.setLayout(webModelList);
        return svmLayoutWebModelList;
    }

    //does an eager get and returns an SVM layout webmodel
    public SVMLayoutWebModel eagerGetSvmLayoutWebModel(String layoutUid) {
        // findOne gives null for an unknown uid, and getSvmLayoutWebModel then returns an empty
        // web model, not null. Callers therefore cannot detect a missing layout by testing for
        // null.
        SvmLayout svmLayout = svmLayoutRepository.findOne(layoutUid);
        return getSvmLayoutWebModel(svmLayout);
    }

    //converts the svmLayout to a webModel
    public SVMLayoutWebModel getSvmLayoutWebModel(String layoutUid) {
        // Same lookup and conversion as eagerGetSvmLayoutWebModel, including the empty model for
        // an unknown uid.
        SvmLayout svmLayout = svmLayoutRepository.findOne(layoutUid);
        return getSvmLayoutWebModel(svmLayout);
    }

    //Inserts a new layout in the db using the webmodel that we passed
    public String insertLayout(SVMLayoutWebModel svmLayoutWebModel, String loginUserUid) {
        // The entity is built with no guid of its own. The guid returned is read from the entity
        // that save hands back, not from the one built here.
        SvmLayout svmLayout = getSvmLayout(svmLayoutWebModel);
        svmLayout = svmLayoutRepository.save(svmLayout);
        return svmLayout.getGuid();
    }

    //Updates a layout using a webmodel
    public void updateLayout(SVMLayoutWebModel svmLayoutWebModel, String loginUserUid) {
        // An unknown uid makes the update a silent no-op. The found entity is changed in place
        // with no explicit save, so the change is persisted through the class-level transaction.
        SvmLayout svmLayout = svmLayoutRepository.findOne(svmLayoutWebModel.getUid());
        if (svmLayout == null)
            return;
        updateSvmLayout(svmLayout, svmLayoutWebModel);
        for (AdditionalInfo info : svmLayoutWebModel.getAdditionalInfo()) {
            if (info.getKey().equals("usergroup_id"))
                svmLayout.setUserGroupGuid(info.getValue());
        }
    }

    //This deletes the layout from the db by the given uid
    public void deleteLayout(String layoutUid, String loginUserUid) {
        // Checking exists first turns deleting an unknown uid into a no-op instead of a delete
        // call with an absent id.
        if (svmLayoutRepository.exists(layoutUid))
            svmLayoutRepository.delete(layoutUid);
    }

    //Deletes all layouts using the user group guid
    public void deleteSvmLayoutByUserGroupGuid(String userGroupUid) {
        // Loads every layout of the group and deletes them as one batch. A group with no layouts
        // passes an empty list.
        List<SvmLayout> listOfSvmLayout = svmLayoutRepository.findByUserGroupGuid(userGroupUid);
        svmLayoutRepository.delete(listOfSvmLayout);
    }

    // *************** Helper functions ****************** //

    private SvmLayout getSvmLayout(SVMLayoutWebModel svmLayoutWebModel) {
        SvmLayout svmLayout = new SvmLayout();
        svmLayout.setLayoutType(svmLayoutWebModel.getLayoutType());
        svmLayout.setPattern(svmLayoutWebModel.getPattern());
        svmLayout.setDescription(svmLayoutWebModel.getDescription());
        svmLayout.setName(svmLayoutWebModel.getName());
        svmLayout.setNameExt(svmLayoutWebModel.getNameExt());
        svmLayout.setType(svmLayoutWebModel.getType());
        svmLayout.setParentGuid(svmLayoutWebModel.getParentUID());
        svmLayout.setItemList(getItem(svmLayoutWebModel.getLayoutItem()));

        for (AdditionalInfo info : svmLayoutWebModel.getAdditionalInfo()) {

            if (info.getKey().equals("usergroup_id")) {
                svmLayout.setUserGroupGuid(info.getValue());
            }
            if (info.getKey().equals("row")) {
                svmLayout.setRows(Long.valueOf(info.getValue()));
            }
            if (info.getKey().equals("column")) {

                svmLayout.setColumns(Long.valueOf(info.getValue()));
            }
        }
        return svmLayout;
    }

    //converts the web model items to layout items
    private List<SvmLayoutItem> getItem(List<SVMLayoutItemWebModel> itemModelList) {

        // Maps each item web model to a new entity in input order, with the spot id stored as the
        // rule guid. The web model's layout id is not copied, because the items are attached
        // through the layout's item list.
        List<SvmLayoutItem> layoutItemList = new ArrayList<>();
        for (SVMLayoutItemWebModel webModel : itemModelList) {

            SvmLayoutItem item = new SvmLayoutItem();
            item.setIndexItem(webModel.getItemIndex());
            item.setMonitorLayoutGuid(webModel.getMonitorLayoutID());
            item.setSequenceLayoutGuid(webModel.getSequenceID());
            item.setSvmRuleGuid(webModel.getSpotID());
            item.setType(webModel.getItemType());
            layoutItemList.add(item);
        }


        return layoutItemList;
    }

    /**
     * An empty deviceUid means no device filter, so all layouts of the group are returned.
     * Otherwise both the group and the parent guid must match deviceUid. deviceUid must not be
     * null, since equals is called on it.
     */
    private List<SvmLayout> getSvmLayoutList(String deviceUid,String userGroupUid) {
        List<SvmLayout> listOfSvmLayout = null;
        if (deviceUid.equals("")) {
            listOfSvmLayout = svmLayoutRepository.findByUserGroupGuid(userGroupUid);
        } else {
            listOfSvmLayout = svmLayoutRepository.findByUserGroupGuidAndParentGuid(userGroupUid, deviceUid);
        }
        return listOfSvmLayout;
    }

    /**
     * A null layout yields an empty web model with every field unset. The layout's guid is passed
     * down so that each item web model carries its layout id.
     */
    private SVMLayoutWebModel getSvmLayoutWebModel(SvmLayout svmLayout) {
        SVMLayoutWebModel svmLayoutWebModel = new SVMLayoutWebModel();
        if (svmLayout != null) {
            svmLayoutWebModel.setDescription(svmLayout.getDescription());
            svmLayoutWebModel.setLayoutType(svmLayout.getLayoutType());
            svmLayoutWebModel.setName(svmLayout.getName());
            svmLayoutWebModel.setNameExt(svmLayout.getNameExt());
            svmLayoutWebModel.setParentUID(svmLayout.getParentGuid());
            svmLayoutWebModel.setPattern(svmLayout.getPattern());
            svmLayoutWebModel.setType(svmLayout.getType());
            svmLayoutWebModel.setUid(svmLayout.getGuid());
            svmLayoutWebModel.setCreateTime(svmLayout.getCreateTime());
            svmLayoutWebModel.setAdditionalInfo(getAdditionalInfo(svmLayout));
            svmLayoutWebModel.setLayoutItem(getItem(svmLayout.getGuid(), svmLayout.getItemList()));

        }
        return svmLayoutWebModel;
    }

    //builds the additional information list of the layout
    private List<AdditionalInfo> getAdditionalInfo(SvmLayout layout) {
        // Produces the key/value pairs that getSvmLayout and updateSvmLayout read back, in the
        // order row, column, usergroup_id, and skips null values. For example, rows 2, columns 3
        // and no group give [row="2", column="3"].
        List<AdditionalInfo> listOfAdditionalInfo = new ArrayList<>();
        if (layout.getRows() != null) {
            AdditionalInfo additionalInfo = new AdditionalInfo();
            additionalInfo.setKey("row");
            additionalInfo.setValue(String.valueOf(layout.getRows()));
            listOfAdditionalInfo.add(additionalInfo);
        }
        if (layout.getColumns() != null) {
            AdditionalInfo additionalInfo = new AdditionalInfo();
            additionalInfo.setKey("column");
            additionalInfo.setValue(String.valueOf(layout.getColumns()));
            listOfAdditionalInfo.add(additionalInfo);
        }
        if (layout.getUserGroupGuid() != null) {
            AdditionalInfo additionalInfo = new AdditionalInfo();
            additionalInfo.setKey("usergroup_id");
            additionalInfo.setValue(layout.getUserGroupGuid());
            listOfAdditionalInfo.add(additionalInfo);
        }

        return listOfAdditionalInfo;
    }

    //returns the web model for the layout item
    private List<SVMLayoutItemWebModel> getItem(String guid, List<SvmLayoutItem> layoutItem) {

        // Reverse of the other getItem: each entity item becomes a web model in list order, with
        // guid set as its layout id.
        List<SVMLayoutItemWebModel> spotItems = new ArrayList<>();
        for (SvmLayoutItem action : layoutItem) {
            SVMLayoutItemWebModel item = new SVMLayoutItemWebModel();
            item.setItemIndex(action.getIndexItem());
            item.setItemType(action.getType());
            item.setLayoutID(guid);
            item.setMonitorLayoutID(action.getMonitorLayoutGuid());
            item.setSequenceID(action.getSequenceLayoutGuid());
            item.setSpotID(action.getSvmRuleGuid());
            spotItems.add(item);
        }
        return spotItems;
    }


    //updates the layout using a webmodel
    private void updateSvmLayout(SvmLayout svmLayout, SVMLayoutWebModel svmLayoutWebModel) {
        // Overwrites every scalar field, including with nulls from the model, and replaces the
        // item list with newly built entities. additionalInfo is applied as in getSvmLayout, so
        // rows, columns or group missing from the model keep their old values.
        svmLayout.setLayoutType(svmLayoutWebModel.getLayoutType());
        svmLayout.setPattern(svmLayoutWebModel.getPattern());
        svmLayout.setDescription(svmLayoutWebModel.getDescription());
        svmLayout.setName(svmLayoutWebModel.getName());
        svmLayout.setNameExt(svmLayoutWebModel.getNameExt());
        svmLayout.setType(svmLayoutWebModel.getType());
        svmLayout.setParentGuid(svmLayoutWebModel.getParentUID());
        svmLayout.setItemList(getItem(svmLayoutWebModel.getLayoutItem()));
        for (AdditionalInfo info : svmLayoutWebModel.getAdditionalInfo()) {

            if (info.getKey().equals("usergroup_id"))
                svmLayout.setUserGroupGuid(info.getValue());
            if (info.getKey().equals("row")) {
                svmLayout.setRows(Long.valueOf(info.getValue()));
            }
            if (info.getKey().equals("column")) {
                svmLayout.setColumns(Long.valueOf(info.getValue()));
            }
        }
    }

}
