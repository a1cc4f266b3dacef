/*
 * Reads, creates, updates and deletes user groups, converting between persistence entities and the
 * API model through Conversion. Lookups throw TSMException with DB_SELECT_FAIL when nothing is
 * found, except getUserGroupOrm and getUserGroupByName, which return null. Updates return
 * DBUpdateMsg queue messages for the caller to send. Deleting a group first clears its channel
 * mappings, layouts and sequences through the other services, then deletes the group and its
 * servers.
 */
package com.allemex.tsm.service.user;

import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.UserGroup;
import com.allemex.tsm.model.smdomain.UserGroupList;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.videowall.DeviceLayoutService;
import com.allemex.tsm.service.videowall.SequenceService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * One transaction per public call; deleteUserGroupByGroupType calls deleteUserGroup on this
 * instance, so all those deletes share the outer transaction.
 */
@Transactional
@Component
public class UserGroupService {

	private static final Logger logger = LoggerFactory.getLogger(UserGroupService.class.getName());

	private final UserGroupRepository usergrouprepository;
	private final UserGroupAssignService userGroupAssignService;
	private final DeviceLayoutService deviceLayoutService;
	private final SequenceService sequenceService;
	private final ServerService serverService;

	@Autowired
	public UserGroupService(UserGroupRepository usergrouprepository, UserGroupAssignService userGroupAssignService, DeviceLayoutService deviceLayoutService, SequenceService sequenceService,
			ServerService serverService) {
		this.usergrouprepository = usergrouprepository;
		this.userGroupAssignService = userGroupAssignService;
		this.deviceLayoutService = deviceLayoutService;
		this.sequenceService = sequenceService;
		this.serverService = serverService;
	}

	/**
	 * An empty table is treated as a failure, not returned as an empty list.
	 */
	public UserGroupList getUserGroupList() {

		UserGroupList userGroupList = new UserGroupList();

		List<UserGroupORM> usergroupOrmList = usergrouprepository.findAll();
		if(usergroupOrmList.size()==0) {
			String message = "getUserGroupList - Get UserGroup Information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}
		Iterator<UserGroupORM> iteratorUserGroup = usergroupOrmList.iterator();
		while (iteratorUserGroup.hasNext()) {
			UserGroupORM usergroupOrm = iteratorUserGroup.next();
			UserGroup usergroup = Conversion.Convert(usergroupOrm);
			userGroupList.getUSERGROUP().add(usergroup);
		}
		return userGroupList;
	}

	/**
	 * Wraps the single converted group in a list, for callers that expect the list form.
	 */
	public UserGroupList getUserGroup(String userGroupUID) {

		UserGroupList userGroupList = new UserGroupList();
		UserGroupORM usergroupOrm = usergrouprepository.findOne(userGroupUID);
		if(usergroupOrm==null) {
			String message = "GetUserGroup - Get UserGroup Information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}
		UserGroup usergroup = Conversion.Convert(usergroupOrm);
		userGroupList.getUSERGROUP().add(usergroup);
		return userGroupList;
	}

	public UserGroup getOneUserGroup(String userGroupUID) {

		UserGroup usergroup = new UserGroup();
		UserGroupORM usergroupOrm = usergrouprepository.findOne(userGroupUID);

		if(usergroupOrm==null) {
			String message = "GetUserGroup - Get UserGroup Information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}
		usergroup = Conversion.Convert(usergroupOrm);
		return usergroup;
	}

	/**
	 * Returns the entity itself, or null for an unknown guid, without throwing.
	 */
	public UserGroupORM getUserGroupOrm(String userGroupGuid) {
		return usergrouprepository.findOne(userGroupGuid);
	}

	/**
	 * A missing name is only logged at debug level, and the caller receives null.
	 */
	public UserGroup getUserGroupByName(String userGroupName) {
		UserGroup userGroup = null;
		UserGroupORM usergroupOrm = usergrouprepository.findByName(userGroupName);
		if(usergroupOrm==null) {
			String message = "GetUserGroup - Get UserGroup Information By Name Fail";
			logger.debug(message);
		}
		else {
			userGroup = Conversion.Convert(usergroupOrm);
		}

		return userGroup;
	}

	public List<UserGroupORM> getUserGroupByGroupType(long groupType) {
		return usergrouprepository.findByGroupType(groupType);
	}

	/**
	 * Saves each converted group and collects the guids of the saved entities in input order; an
	 * empty input gives an empty result.
	 */
	public PostResult createUserGroup(UserGroupList userGroupList) {

		PostResult result = new PostResult();

		List<UserGroup> listOfUserGroup = userGroupList.getUSERGROUP();
		for(UserGroup usergroup : listOfUserGroup) {
			UserGroupORM usergroupOrm = Conversion.Convert(usergroup);
			usergroupOrm = usergrouprepository.save(usergroupOrm);
			String userGroupUID = usergroupOrm.getGuid();
			result.getUID().add(userGroupUID);
		}
		return result;
	}

	/**
	 * Each listed group is looked up by its own uid, updated in place through Conversion.convert
	 * and announced with a DBUpdateMsg with CRUD code 2. Uids that match no group are skipped,
	 * with no message.
	 */
	public ArrayList<MQMessage> updateUserGroup(UserGroupList userGroupList, String userGroupUID, String requesterUID) {

		List<UserGroup> listOfUserGroup = userGroupList.getUSERGROUP();
		Iterator<UserGroup> iteratorUserGroup = listOfUserGroup.iterator();
		ArrayList<MQMessage> dbMsg = new ArrayList<>();
		MQMessage mqMessage = null;
		while (iteratorUserGroup.hasNext()) {
			UserGroup usergroup = iteratorUserGroup.next();
			UserGroupORM userGroupOrm = usergrouprepository.findOne(usergroup.getUid());
			if(userGroupOrm == null)
				continue;
			Conversion.convert(userGroupOrm, usergroup);
			String parentUID = usergroup.getParentUID();

			mqMessage = new MQMessage();
			mqMessage.setMesgType("DBUpdateMsg");
			// The message carries the uid of the entry being converted.
			DBUpdateMsg updateMessage = new DBUpdateMsg(usergroup.getUid(), parentUID, 268435458L, 2, requesterUID);
			mqMessage.setMessage(updateMessage);
			dbMsg.add(mqMessage);
		}
		return dbMsg;
	}

	/**
	 * Dependent records are cleared before the group row is deleted. The servers are looked up by
	 * group guid after that delete and removed one at a time.
	 */
	public void deleteUserGroup(String userGroupGuid) {

		userGroupAssignService.deleteChannelsInUserGroupByUserGroup(userGroupGuid);
		deviceLayoutService.deleteSvmLayoutByUserGroupGuid(userGroupGuid);
		sequenceService.deleteSvmSequenceByUserGroupGuid(userGroupGuid);
		usergrouprepository.delete(userGroupGuid);
		// UserGroup 삭제시 Server도 삭제해 주도록 함.
		List<Server> serverList = serverService.getServerByUserGroupGuid(userGroupGuid);
		for(Server server : serverList){
			serverService.deleteServer(server.getGuid());
		}
	}

	/**
	 * Each group of the given type goes through the full deleteUserGroup sequence; no match means
	 * nothing is deleted.
	 */
	public void deleteUserGroupByGroupType(long usergroupType) {
		List<UserGroupORM> usergroups = usergrouprepository.findByGroupType(usergroupType);
		usergroups.forEach(ug-> deleteUserGroup(ug.getGuid()));
	}

}
