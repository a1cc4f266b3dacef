/*
 * Manages stored LDAP server configurations and keeps a scheduled LdapSyncronize job in step with
 * each one. The two Convert methods turn Ldap models into LdapORM entities, and Conversion.Convert
 * turns entities back into models. Every public method runs in a transaction because of the
 * class-level @Transactional. Whenever a job is scheduled, it receives the same map of services
 * plus the LDAP UID as job data. The UID is also the job key inside the JOB_GROUP_SYNC_LDAP group,
 * so update and delete can find the cron job by it, while the immediate sync keeps its own key
 * apart from it.
 */
package com.allemex.tsm.service.ldap;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.LdapORM;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.model.common.Ldap;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Result;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.LdapRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;
import com.allemex.tsm.service.user.UserGroupService;
import com.allemex.tsm.service.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
public class LdapService {

	private final ConfigShareService configShareService; 
	private final LdapRepository ldapRepository;
	private final UserGroupService userGroupService;
	private final UserService userService;
	private final SchedulerService schedulerService;
	private final DomainRepository domainRepository;
	private final IMqService mqService;
	@Autowired
	public LdapService(LdapRepository ldapRepository,
					   UserGroupService userGroupService,
					   UserService userService,
					   SchedulerService schedulerService,
					   DomainRepository domainRepository,
					   IMqService mqService,
					   ConfigShareService configShareService) {
		this.ldapRepository = ldapRepository;
		this.userGroupService = userGroupService;
		this.userService = userService;
		this.schedulerService = schedulerService;
		this.domainRepository = domainRepository;
		this.mqService = mqService;
		this.configShareService = configShareService;
	}

	/**
	 * Returns an empty list rather than null when no records exist; the size check only skips the
	 * loop.
	 */
	public List<Ldap> getLdapInformationList(){
		List<Ldap> listOfLdap = new ArrayList<>();
		List<LdapORM> ldapOrmList = this.ldapRepository.findAll();
		if(ldapOrmList.size() != 0){
			for(LdapORM ldapOrm : ldapOrmList){
				Ldap ldap = Conversion.Convert(ldapOrm);
				listOfLdap.add(ldap);
			}
		}
		return listOfLdap;
	}

	/**
	 * Throws TSMException with NOT_EXIST_UID_INFO when no record matches, so callers never receive
	 * null.
	 */
	public Ldap getLdapInformation(String ldapUID){
		LdapORM ldapOrm = this.ldapRepository.findOne(ldapUID);
		if(ldapOrm == null) {
			throw new TSMException(TSMException.Code.NOT_EXIST_UID_INFO , "get ldap Information Fail");
		}
    	return Conversion.Convert(ldapOrm);
    }

	/**
	 * The UID placed in the result is the guid of the entity returned by save, and it is also the
	 * job key that update and delete use later.
	 */
	public Result insertLdapInformation(Ldap ldap){
		Result result = new Result();

		LdapORM ldapOrm = Convert(ldap);
		ldapOrm = this.ldapRepository.save(ldapOrm);
		String ldapUID = ldapOrm.getGuid();
		result.setUID(ldapUID);

		if(ldap.isEnableAutoSync()) {
			//scheduler job data
			Map<String, Object> serviceObject = new HashMap<>();
			// The job takes every collaborator from its job data along with ldapUID; insert,
			// update and syncLdap each build this same set of seven entries.
			serviceObject.put("ldapRepository", this.ldapRepository);
			serviceObject.put("userService", this.userService);
			serviceObject.put("userGroupService", this.userGroupService);
			serviceObject.put("mqService", this.mqService);
			serviceObject.put("domainRepository", this.domainRepository);
			serviceObject.put("configShareService", this.configShareService);
			serviceObject.put("ldapUID", ldapUID);
			//auto sync hour , minute
			String cronExpress = "0 " + ldap.getAutoSyncMinute() + " " + ldap.getAutoSyncHour() + " * * ?";
			// The Quartz-style expression fires daily at second 0 of the given minute and hour;
			// for hour 3 and minute 30 it reads "0 30 3 * * ?", which is 03:30 every day.
			this.schedulerService.addCronScheduledJob(LdapSyncronize.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYNC_LDAP, ldapUID, cronExpress, serviceObject);
		}
		return result;
    }

	/**
	 * A null argument is ignored. The stored entity is loaded by uid and overwritten in place by
	 * Convert; it is not passed to save here. The job is then replaced or removed to match the new
	 * auto-sync flag.
	 */
	public void updateLdapInformation(Ldap newLdap){
		if(newLdap != null) {
			LdapORM oldLdap =  ldapRepository.findOne(newLdap.getUid());
			Convert(oldLdap, newLdap);
			if(newLdap.isEnableAutoSync()) {
				//replace scheduler job
				Map<String, Object> serviceObject = new HashMap<>();
				serviceObject.put("ldapRepository", this.ldapRepository);
				serviceObject.put("userService", this.userService);
				serviceObject.put("userGroupService", this.userGroupService);
				serviceObject.put("ldapUID", newLdap.getUid());
				serviceObject.put("domainRepository", this.domainRepository);
				serviceObject.put("configShareService", this.configShareService);
				serviceObject.put("mqService", this.mqService);
				//auto sync hour , minute
				String cronExpress = "0 " + newLdap.getAutoSyncMinute() + " " + newLdap.getAutoSyncHour() + " * * ?";

				// Removing the existing job first lets the add below reuse the same job key with
				// the new schedule.
				this.schedulerService.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYNC_LDAP, newLdap.getUid());
				this.schedulerService.addCronScheduledJob(LdapSyncronize.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYNC_LDAP, newLdap.getUid(), cronExpress, serviceObject);

			} else {
				//ldap Auto sync option off
				this.schedulerService.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYNC_LDAP, newLdap.getUid());
			}

		}
	}

	/**
	 * Schedules a one-off run of the same job only when the config flag ldap.sync.status is true;
	 * otherwise it does nothing. The "-immediate" suffix keeps its key distinct from the cron job
	 * keyed by the bare UID.
	 */
	public void syncLdap(String ldapUID){
		Map<String, Object> serviceObject = new HashMap<>();
		serviceObject.put("ldapRepository", this.ldapRepository);
		serviceObject.put("userService", this.userService);
		serviceObject.put("userGroupService", this.userGroupService);
		serviceObject.put("ldapUID", ldapUID);
		serviceObject.put("domainRepository", this.domainRepository);
		serviceObject.put("configShareService", this.configShareService);
		serviceObject.put("mqService", this.mqService);
		boolean syncStatus = configShareService.getConfigBoolean("ldap.sync.status");
		if(syncStatus) this.schedulerService.addImmediateJob(LdapSyncronize.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYNC_LDAP, ldapUID + "-immediate", serviceObject);
	}

	/**
	 * Deletes the record, then every user and user group of type 2 regardless of ldapUID, then the
	 * scheduled job, and finally sends all collected MQ messages in one call.
	 */
	public void deleteLdapInformation(String ldapUID){
		List<MQMessage> mqMessageList = new ArrayList<>();
		this.ldapRepository.delete(ldapUID);
		//delete ssm ldap
		mqMessageList.addAll(this.userService.deleteUserByUserType(2L));
		List<UserGroupORM> userGroupList = this.userGroupService.getUserGroupByGroupType(2L);
		if(userGroupList != null) {
			for (UserGroupORM userGroup : userGroupList) {
				// One DBUpdateMsg per group carries its guid and parent guid with fixed numeric
				// arguments; the group is deleted right after its message is queued.
				MQMessage mqMessage = new MQMessage();
				mqMessage.setMesgType("DBUpdateMsg");
				DBUpdateMsg updateMessage = new DBUpdateMsg(userGroup.getGuid(), userGroup.getParentGuid(), 0x10000002L, 4, null);
				mqMessage.setMessage(updateMessage);
				mqMessageList.add(mqMessage);
				this.userGroupService.deleteUserGroup(userGroup.getGuid());
			}
		}
		this.schedulerService.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYNC_LDAP, ldapUID);
		// The list can hold messages from both the user deletion and the group loop; nothing is
		// sent until all deletions above have run.
		mqService.sendDatabaseUpdateMsg(mqMessageList, null);
	}

	/**
	 * Builds a new entity from the model; the model's uid is not copied onto it. Returns null for
	 * null input.
	 */
	public LdapORM Convert(Ldap ldap){
		if(ldap == null) return null;

		LdapORM ldapOrm = new LdapORM();
		ldapOrm.setAutoSyncHour(ldap.getAutoSyncHour());
		ldapOrm.setAutoSyncMinute(ldap.getAutoSyncMinute());
		ldapOrm.setDescription(ldap.getDescription());
		ldapOrm.setEnable(ldap.isEnable());
		ldapOrm.setEnableAutoSync(ldap.isEnableAutoSync());
		ldapOrm.setHost(ldap.getHost());
		ldapOrm.setLastSyncTime(ldap.getLastSyncTime());
		ldapOrm.setName(ldap.getName());
		ldapOrm.setNameExt(ldap.getNameExt());
		ldapOrm.setParentGuid(ldap.getParentUID());
		ldapOrm.setPassword(ldap.getPassword());
		ldapOrm.setPort(ldap.getPort());
		ldapOrm.setSyncDescription(ldap.getSyncDescription());
		ldapOrm.setSyncRequestTime(ldap.getSyncRequestTime());
		ldapOrm.setType(ldap.getType());
		ldapOrm.setUserName(ldap.getUserName());
		ldapOrm.setUseSsl(ldap.isUseSSL());
		ldapOrm.setUserInfo(ldap.getUserInfo());
		return ldapOrm;
	}

	/**
	 * Overwrites every mapped field of an existing entity with the model's values, nulls included,
	 * but leaves its guid alone; neither argument may be null, and both Convert methods must keep
	 * the same field list.
	 */
	public void Convert(LdapORM ldapOrm, Ldap ldap){
		ldapOrm.setAutoSyncHour(ldap.getAutoSyncHour());
		ldapOrm.setAutoSyncMinute(ldap.getAutoSyncMinute());
		ldapOrm.setDescription(ldap.getDescription());
		ldapOrm.setEnable(ldap.isEnable());
		ldapOrm.setEnableAutoSync(ldap.isEnableAutoSync());
		ldapOrm.setHost(ldap.getHost());
		ldapOrm.setLastSyncTime(ldap.getLastSyncTime());
		ldapOrm.setName(ldap.getName());
		ldapOrm.setNameExt(ldap.getNameExt());
		ldapOrm.setParentGuid(ldap.getParentUID());
		ldapOrm.setPassword(ldap.getPassword());
		ldapOrm.setPort(ldap.getPort());
		ldapOrm.setSyncDescription(ldap.getSyncDescription());
		ldapOrm.setSyncRequestTime(ldap.getSyncRequestTime());
		ldapOrm.setType(ldap.getType());
		ldapOrm.setUserName(ldap.getUserName());
		ldapOrm.setUseSsl(ldap.isUseSSL());
		ldapOrm.setUserInfo(ldap.getUserInfo());
	}
}
