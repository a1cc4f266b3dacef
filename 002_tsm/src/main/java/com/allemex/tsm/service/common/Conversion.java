/*
 * Static mappers that copy data between persistence entities (the ORM classes, SsmSystem,
 * ComponentV2, ChannelV2) and model or federation wrapper objects, plus a reflection-based
 * property copier and a time formatter. The methods that build and return a new object all return
 * null for null input. The void overloads overwrite the first argument in place from the second
 * and dereference both without a null check. The class has no fields, so calls share no state and
 * need no order. convert(ScheduleORM) and convertHoliday split a schedule type 3's objects by sub
 * type: the first keeps sub type 3 and the second keeps the rest.
 */
package com.allemex.tsm.service.common;

import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.LdapORM;
import com.allemex.tsm.domain.RecordingScheduleMappingORM;
import com.allemex.tsm.domain.RecordingScheduleORM;
import com.allemex.tsm.domain.ScheduleORM;
import com.allemex.tsm.domain.ScheduleObjectORM;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.common.Ldap;
import com.allemex.tsm.model.federation.FedSystem;
import com.allemex.tsm.model.federation.FederationSite;
import com.allemex.tsm.model.federation.SyncJob;
import com.allemex.tsm.model.federation.wrapper.UnitChannelV2;
import com.allemex.tsm.model.federation.wrapper.UnitComponentV2;
import com.allemex.tsm.model.smdomain.Domain;
import com.allemex.tsm.model.smdomain.HolidaySchedule;
import com.allemex.tsm.model.smdomain.RecordingSchedule;
import com.allemex.tsm.model.smdomain.RecordingScheduleMapping;
import com.allemex.tsm.model.smdomain.Schedule;
import com.allemex.tsm.model.smdomain.ScheduleObject;
import com.allemex.tsm.model.smdomain.Site;
import com.allemex.tsm.model.smdomain.User;
import com.allemex.tsm.model.smdomain.UserGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Only static methods and no fields: each call works solely on its arguments.
 */
public class Conversion {

	/**
	 * Copies each non-null, non-collection property of source onto target through getter/setter
	 * pairs found by reflection. getDeclaredFields sees only fields declared on source's runtime
	 * class, not inherited ones. A failure on one field skips that field and the loop moves on, so
	 * the method does not stop partway because of a single property.
	 */
	public static void patch(Object source, Object target) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
			Field[] fields = source.getClass().getDeclaredFields();
			for(Field field : fields) {
				// Capitalises the first letter to build the accessor suffix, e.g. field
				// "enableAutoSync" becomes "EnableAutoSync", giving isEnableAutoSync or
				// getEnableAutoSync and setEnableAutoSync.
				String name = field.getName().substring(0, 1).toUpperCase().concat(field.getName().substring(1));
				java.lang.reflect.Method method = null;
				// Every exception in this block, including a missing getter or setter or a failed
				// invoke, is caught below and ignored, so that property is left unchanged on
				// target.
				try {
					// Only the primitive type prints as "boolean"; a Boolean wrapper field prints
					// as "class java.lang.Boolean" and so takes the get prefix path.
					if(field.getType().toString().equals("boolean")) {
						method = source.getClass().getMethod("is" + name);
					}
					else {
						method = source.getClass().getMethod("get" + name);
					}
					Object value = method.invoke(source);
					// Method.getDefaultValue returns null for any method that is not an annotation
					// member, so for ordinary getters this comparison amounts to skipping null
					// values and keeping target's existing value.
					Object df = method.getDefaultValue();
					// Collection-valued properties are never copied, so lists on target stay as
					// they were even when source holds a different list.
					if(df != value && !Collection.class.isInstance(value)) {
						// The setter is resolved on source's class and invoked on target, so
						// target must be an instance of that class; otherwise invoke throws, the
						// catch swallows it and the field is skipped.
						java.lang.reflect.Method setMethod = source.getClass().getMethod("set" + name, field.getType());
						setMethod.invoke(target, value);
					}
					
				} catch (Exception e) {
	
				}	
			}
	}

	/**
	 * Treats time as milliseconds since the epoch and formats it with the given SimpleDateFormat
	 * pattern in the JVM default time zone. An invalid pattern makes the SimpleDateFormat
	 * constructor throw IllegalArgumentException. A new formatter is built on each call rather
	 * than shared.
	 */
	public static String convertTimeToDate(long time, String timeFormat) {
		Date dateTime = new Date(time);
		Format formatter = new SimpleDateFormat(timeFormat);
		return formatter.format(dateTime).toString();
	}

	/**
	 * Builds a Ldap model from the entity field by field; guid maps to uid, parentGuid to
	 * parentUID and useSsl to useSSL.
	 */
	public static Ldap Convert(LdapORM ldapOrm) {
		if(ldapOrm == null) {
			return null;
		}
		
		Ldap ldap = new Ldap();
		ldap.setAutoSyncHour(ldapOrm.getAutoSyncHour());
		ldap.setAutoSyncMinute(ldapOrm.getAutoSyncMinute());
		ldap.setDescription(ldapOrm.getDescription());
		ldap.setEnable(ldapOrm.isEnable());
		ldap.setEnableAutoSync(ldapOrm.isEnableAutoSync());
		ldap.setHost(ldapOrm.getHost());
		ldap.setLastSyncTime(ldapOrm.getLastSyncTime());
		ldap.setName(ldapOrm.getName());
		ldap.setNameExt(ldapOrm.getNameExt());
		ldap.setParentUID(ldapOrm.getParentGuid());
		ldap.setPassword(ldapOrm.getPassword());
		ldap.setPort(ldapOrm.getPort());
		ldap.setSyncDescription(ldapOrm.getSyncDescription());
		ldap.setSyncRequestTime(ldapOrm.getSyncRequestTime());
		ldap.setType(ldapOrm.getType());
		ldap.setUid(ldapOrm.getGuid());
		ldap.setUserName(ldapOrm.getUserName());
		ldap.setUseSSL(ldapOrm.isUseSsl());

		// The new model's list is created only if it has none, and entries are then appended to
		// whatever list the model holds.
		if(ldap.getUserInfo() == null) {
			ldap.setUserInfo(new ArrayList<String>());
		}
		// The entity's user info list must be non-null, since the loop iterates it directly; an
		// empty list leaves the model's list empty.
		List<String> userInfoList = ldapOrm.getUserInfo();
		for(String userInfo : userInfoList) {
			ldap.getUserInfo().add(userInfo);
		}	
		
		return ldap;
	}

	/**
	 * Builds a Site model. parentGuid is the caller's fallback parent id and is used only when the
	 * entity has no parent site.
	 */
	public static Site Convert(SiteORM siteOrm, String parentGuid) {
		if(siteOrm == null) {
			return null;
		}
		
		Site site = new Site();
		site.setCreateTime(siteOrm.getCreateTime());
		site.setAngle(siteOrm.getAngle());
		site.setDescription(siteOrm.getDescription());
		site.setDistance(siteOrm.getDistance());
		site.setName(siteOrm.getName());
		site.setNameExt(siteOrm.getNameExt());
		site.setSystemUid(siteOrm.getSystemGuid());
		// A linked parent site wins over the passed value, e.g. a parent with guid "A" and
		// parentGuid "B" gives parentUID "A"; with no parent site the result is "B", or null if
		// the caller passed null.
		if( siteOrm.getParentSite() != null ) {
			parentGuid = siteOrm.getParentSite().getGuid();
		}
		site.setUuid(siteOrm.getUuid());
		site.setParentUID(parentGuid);
		site.setType(siteOrm.getType());
		site.setUid(siteOrm.getGuid());
		site.setTop(siteOrm.isTop());

		return site;
	}
	
	/**
	 * Builds a new SiteORM from a Site. The parent site link and create time are not set here, so
	 * the new entity has whatever defaults SiteORM gives them.
	 */
	public static SiteORM convert(Site site) {
		if(site == null) {
			return null;
		}
		
		SiteORM siteOrm = new SiteORM();
		siteOrm.setAngle(site.getAngle());
		siteOrm.setDescription(site.getDescription());	
		siteOrm.setDistance(site.getDistance());
		siteOrm.setName(site.getName());
		siteOrm.setNameExt(site.getNameExt());
		siteOrm.setType(site.getType());
		siteOrm.setGuid(site.getUid());
		siteOrm.setUuid(site.getUuid());
		siteOrm.setSystemGuid(site.getSystemUid());
		siteOrm.setTop(site.isTop());

		return siteOrm;
	}
	
	/**
	 * Entity to model copy; guid maps to uid and parentGuid to parentUID, all other fields keep
	 * their names.
	 */
	public static UserGroup Convert(UserGroupORM usergroupOrm) {
		if(usergroupOrm == null) {
			return null;
		}
		
		UserGroup usergroup = new UserGroup();
		usergroup.setAuthorityLevel(usergroupOrm.getAuthorityLevel());
		usergroup.setDescription(usergroupOrm.getDescription());
		usergroup.setGroupType(usergroupOrm.getGroupType());
		usergroup.setName(usergroupOrm.getName());
		usergroup.setNameExt(usergroupOrm.getNameExt());
		usergroup.setParentUID(usergroupOrm.getParentGuid());
		usergroup.setPermission(usergroupOrm.getPermission());
		usergroup.setType(usergroupOrm.getType());
		usergroup.setUid(usergroupOrm.getGuid());

		return usergroup;
	}
	
	/**
	 * Model to new entity copy covering the same nine fields as the opposite overload;
	 * convert(UserGroupORM, UserGroup) does the same onto an existing entity.
	 */
	public static UserGroupORM Convert(UserGroup usergroup) {
		if(usergroup == null) {
			return null;
		}
		
		UserGroupORM usergroupOrm = new UserGroupORM();
		usergroupOrm.setAuthorityLevel(usergroup.getAuthorityLevel());
		usergroupOrm.setDescription(usergroup.getDescription());
		usergroupOrm.setGroupType(usergroup.getGroupType());
		usergroupOrm.setName(usergroup.getName());
		usergroupOrm.setNameExt(usergroup.getNameExt());
		usergroupOrm.setParentGuid(usergroup.getParentUID());
		usergroupOrm.setPermission(usergroup.getPermission());
		usergroupOrm.setType(usergroup.getType());
		usergroupOrm.setGuid(usergroup.getUid());
		
		return usergroupOrm;
	}
	
	/**
	 * Copies every listed entity field onto a new Domain; guid becomes uid and parentGuid becomes
	 * parentUID.
	 */
	public static Domain convert(DomainORM domainOrm) {
		if(domainOrm == null) {
			return null;
		}
		
		Domain domain = new Domain();
		domain.setAutoTransfer(domainOrm.getAutoTransfer());
		domain.setDescription(domainOrm.getDescription());
		domain.setEventDiscardDuration(domainOrm.getEventDiscardDuration());
		domain.setEventFilter(domainOrm.getEventFilter());
		domain.setKeepDeviceEvent(domainOrm.getKeepDeviceEvent());		
		domain.setLockMaintainTime(domainOrm.getLockMaintainTime());
		domain.setLogExpireDay(domainOrm.getLogExpireDay());
		domain.setName(domainOrm.getName());
		domain.setNameExt(domainOrm.getNameExt());
		domain.setParentUID(domainOrm.getParentGuid());
		domain.setPasswordChangePeriod(domainOrm.getPasswordChangePeriod());
		domain.setPasswordMissCount(domainOrm.getPasswordMissCount());
		domain.setType(domainOrm.getType());
		domain.setUid(domainOrm.getGuid());
		domain.setVersion(domainOrm.getVersion());
		domain.setGoogleLicenseKey(domainOrm.getGoogleLicenseKey());
		
		return domain;
	}
	
	/**
	 * Builds a RecordingSchedule with its header fields and one mapping per entity mapping, each
	 * holding the event type and the linked schedule's guid.
	 */
	public static RecordingSchedule convert(RecordingScheduleORM recordingScheduleOrm) {
		if(recordingScheduleOrm == null) {
			return null;
		}
		
		RecordingSchedule recordingSchedule = new RecordingSchedule();
		recordingSchedule.setDescription(recordingScheduleOrm.getDescription());
		recordingSchedule.setName(recordingScheduleOrm.getName());
		recordingSchedule.setNameExt(recordingScheduleOrm.getNameExt());
		recordingSchedule.setParentUID(recordingScheduleOrm.getParentGuid());
		recordingSchedule.setRevision(recordingScheduleOrm.getRevision());
		recordingSchedule.setType(recordingScheduleOrm.getType());
		recordingSchedule.setUid(recordingScheduleOrm.getGuid());
		
		// The entity's mapping list must be non-null because an iterator is taken from it straight
		// away.
		List<RecordingScheduleMappingORM> listOfRecordingScheduleMappingOrm = recordingScheduleOrm.getRecordingScheduleMappingList();
		Iterator<RecordingScheduleMappingORM> iteratorRecordingScheduleMapping = listOfRecordingScheduleMappingOrm.iterator();
		while( iteratorRecordingScheduleMapping.hasNext() ) {
			RecordingScheduleMappingORM recordingScheduleMappingOrm = iteratorRecordingScheduleMapping.next();
			RecordingScheduleMapping recordingScheduleMapping = new RecordingScheduleMapping();
			recordingScheduleMapping.setEventType(recordingScheduleMappingOrm.getEventType());
			// Each mapping entity must have a linked schedule, since its guid is read without a
			// null check.
			recordingScheduleMapping.setScheduleUID(recordingScheduleMappingOrm.getSchedule().getGuid());
			// The model list is created lazily, so with no mappings in the entity the model's
			// mapping list is never touched.
			if(recordingSchedule.getRecordingScheduleMapping() == null ) { 
				recordingSchedule.setRecordingScheduleMapping(new ArrayList<>());
			}
			recordingSchedule.getRecordingScheduleMapping().add(recordingScheduleMapping);
		}
		
		return recordingSchedule;
	}
	
	/**
	 * Copies an SsmSystem into a FederationSite. Some names differ between the two types:
	 * errorCode to errorcode, parentGuid to parentguid, requestedId to requestid.
	 */
	public static FederationSite convert(SsmSystem system) {
		if(system == null) {
			return null;
		}
		
		FederationSite federationSite = new FederationSite();
		federationSite.setDescription(system.getDescription());
		federationSite.setErrorcode(system.getErrorCode());
		federationSite.setGuid(system.getGuid());		
		federationSite.setIp(system.getIp());
		federationSite.setMqInfo(system.getMqInfo());
		federationSite.setParentguid(system.getParentGuid());
		federationSite.setPassword(system.getPassword());
		federationSite.setPort(system.getPort());
		federationSite.setRequestid(system.getRequestedId());
		federationSite.setStatus(system.getStatus());
		federationSite.setUserName(system.getUserName());
		federationSite.setSiteName(system.getSiteName());
		federationSite.setDomainGuid(system.getDomainGuid());
		
		return federationSite;
	}
	
	/**
	 * Reverse of the previous overload, copying the same thirteen fields, including siteName and
	 * domainGuid, into a new SsmSystem.
	 */
	public static SsmSystem convert(FederationSite federationSite) {
		if(federationSite == null) {
			return null;
		}
		SsmSystem ssmSystem = new SsmSystem();
		ssmSystem.setGuid( federationSite.getGuid() );	
		ssmSystem.setParentGuid( federationSite.getParentguid() );
		ssmSystem.setIp( federationSite.getIp() );
		ssmSystem.setPort( federationSite.getPort() );
		ssmSystem.setPassword( federationSite.getPassword() );
		ssmSystem.setSiteName( federationSite.getSiteName() );
		ssmSystem.setUserName( federationSite.getUserName() );
		ssmSystem.setMqInfo( federationSite.getMqInfo() );		
		ssmSystem.setRequestedId( federationSite.getRequestid() );
		ssmSystem.setStatus( federationSite.getStatus() );
		ssmSystem.setDescription( federationSite.getDescription() );
		ssmSystem.setErrorCode( federationSite.getErrorcode() );	
		ssmSystem.setDomainGuid( federationSite.getDomainGuid() );	
		return ssmSystem;
	}
	
	/**
	 * Builds a SsmSystem from a FedSystem. No siteName or domainGuid is set, so those stay at
	 * SsmSystem's defaults.
	 */
	public static SsmSystem convert(FedSystem fedSystem) {
		if(fedSystem == null) {
			return null;
		}
		SsmSystem ssmSystem = new SsmSystem();
		// Order matters here: this guid is overwritten by the setGuid call taking
		// fedSystem.getGuid() further down, so the result carries fedSystem's guid, not its uid.
		ssmSystem.setGuid( fedSystem.getUid() );	
		ssmSystem.setDescription( fedSystem.getDescription() );
		ssmSystem.setErrorCode( fedSystem.getErrorcode() );
		ssmSystem.setGuid( fedSystem.getGuid() );
		ssmSystem.setIp( fedSystem.getIp() );
		ssmSystem.setMqInfo( fedSystem.getMqinfo() );
		ssmSystem.setParentGuid( fedSystem.getParentguid() );
		ssmSystem.setPassword( fedSystem.getPassword() );
		ssmSystem.setPort( fedSystem.getPort() );
		ssmSystem.setRequestedId( fedSystem.getRequestid() );
		ssmSystem.setStatus( fedSystem.getStatus() );
		ssmSystem.setUserName( fedSystem.getUsername() );
		return ssmSystem;
	}
	
	/**
	 * Overwrites an existing SsmSystem from a FederationSite. siteName and domainGuid are not
	 * assigned, so values already stored for them survive. Both arguments must be non-null.
	 */
	public static void convert(SsmSystem ssmSystem, FederationSite federationSite) {
		ssmSystem.setDescription( federationSite.getDescription() );
		ssmSystem.setErrorCode( federationSite.getErrorcode() );
		ssmSystem.setGuid( federationSite.getGuid() );
		ssmSystem.setIp( federationSite.getIp() );
		ssmSystem.setMqInfo( federationSite.getMqInfo() );
		ssmSystem.setParentGuid( federationSite.getParentguid() );
		ssmSystem.setPassword( federationSite.getPassword() );
		ssmSystem.setPort( federationSite.getPort() );
		ssmSystem.setRequestedId( federationSite.getRequestid() );
		ssmSystem.setStatus( federationSite.getStatus() );
		ssmSystem.setUserName( federationSite.getUserName() );
	}
	
	/**
	 * Builds a new UserORM from a User. lastUpdate maps to passwordUpdateTime and misscount to
	 * passwordMissCount.
	 */
	public static UserORM convert(User user) {
		if(user == null) {
			return null;
		}
		
		UserORM userOrm = new UserORM();
		userOrm.setAddress(user.getAddress());
		userOrm.setDescription(user.getDescription());
		userOrm.setEmail(user.getEmail());
		userOrm.setPasswordUpdateTime(user.getLastUpdate());
		userOrm.setLockedTime(user.getLockedTime());
		userOrm.setPasswordMissCount(user.getMisscount());
		userOrm.setName(user.getName());
		userOrm.setNameExt(user.getNameExt());
		userOrm.setParentGuid(user.getParentUID());
		userOrm.setPassword(user.getPassword());
		userOrm.setPermission(user.getPermission());
		userOrm.setPhone(user.getPhone());
		// Narrowing cast to int keeps only the low 32 bits, so a type value outside the int range
		// changes when stored.
		userOrm.setType((int)user.getType());
		userOrm.setGuid(user.getUid());
		userOrm.setUserName(user.getUserName());
		userOrm.setUserType((int)user.getUserType());
		userOrm.setUuid(user.getUuid());
		
		return userOrm;
	}

	/**
	 * Updates an existing UserORM from a User. The password update time, locked time, miss count,
	 * user type and uuid are not written, so the entity keeps its stored values for them.
	 */
	public static void convert(UserORM userOrm, User user) {
		userOrm.setAddress(user.getAddress());
		userOrm.setDescription(user.getDescription());
		userOrm.setEmail(user.getEmail());
		userOrm.setName(user.getName());
		userOrm.setNameExt(user.getNameExt());
		userOrm.setParentGuid(user.getParentUID());
		userOrm.setPassword(user.getPassword());
		userOrm.setPermission(user.getPermission());
		userOrm.setPhone(user.getPhone());
		userOrm.setType((int)user.getType());
		userOrm.setGuid(user.getUid());
		userOrm.setUserName(user.getUserName());
	}
	
	/**
	 * Builds a User from a UserORM, the field mapping of convert(User) run backwards; the int type
	 * values widen without loss.
	 */
	public static User convert(UserORM userOrm) {
		if(userOrm == null) {
			return null;
		}
		
		User user = new User();
		user.setAddress(userOrm.getAddress());
		user.setDescription(userOrm.getDescription());
		user.setEmail(userOrm.getEmail());
		user.setLastUpdate(userOrm.getPasswordUpdateTime());
		user.setLockedTime(userOrm.getLockedTime());
		user.setMisscount(userOrm.getPasswordMissCount());
		user.setName(userOrm.getName());
		user.setNameExt(userOrm.getNameExt());
		user.setParentUID(userOrm.getParentGuid());
		user.setPassword(userOrm.getPassword());
		user.setPermission(userOrm.getPermission());
		user.setPhone(userOrm.getPhone());
		user.setType(userOrm.getType());
		user.setUid(userOrm.getGuid());
		user.setUserName(userOrm.getUserName());
		user.setUserType(userOrm.getUserType());
		user.setUuid(userOrm.getUuid());
		
		return user;
	}
	
	// For schedule type 3 only schedule objects of sub type 3 are kept.
	public static Schedule convert(ScheduleORM scheduleOrm) {
		if(scheduleOrm == null) {
			return null;
		}

		// Both branches copy the same header fields; they differ only in which schedule objects
		// are kept.
		Schedule schedule = new Schedule();
		// Example: a type 3 schedule with objects of sub types 1, 3 and 3 yields two objects,
		// while any other type keeps all three.
		long scheduleType = scheduleOrm.getScheduleType();
	
		if (scheduleType == 3)
		{
			// The entity's object list must be non-null in both branches, since it is iterated
			// directly.
			List<ScheduleObjectORM> listOfScheduleObjectOrm = scheduleOrm.getScheduleObject();
			for( ScheduleObjectORM scheduleobjectOrm : listOfScheduleObjectOrm )
			{
				if(scheduleobjectOrm.getSubType() != 3) // Just Holiday. Not Add Others Sub Types.
					continue;
				
				// Each kept object carries only its start time, end time and sub type; no back
				// reference to the schedule is set on the model side.
				ScheduleObject scheduleobject = new ScheduleObject();
				scheduleobject.setEndTime(scheduleobjectOrm.getEndTime());
				scheduleobject.setStartTime(scheduleobjectOrm.getStartTime());
				scheduleobject.setSubType(scheduleobjectOrm.getSubType());
				
				// Created lazily: if no object passes the filter, the model's list is left
				// untouched.
				if(schedule.getScheduleObject() == null) {
					schedule.setScheduleObject(new ArrayList<ScheduleObject>());
				}
				schedule.getScheduleObject().add(scheduleobject);
			}
			schedule.setDescription(scheduleOrm.getDescription());
			schedule.setName(scheduleOrm.getName());
			schedule.setNameExt(scheduleOrm.getNameExt());
			schedule.setParentUID(scheduleOrm.getParentGuid());
			schedule.setScheduleType(scheduleOrm.getScheduleType());
			schedule.setType(scheduleOrm.getType());
			schedule.setUid(scheduleOrm.getGuid());
			schedule.setUseHoliday(scheduleOrm.isUseHoliday());
		}
		else
		{
			schedule.setDescription(scheduleOrm.getDescription());
			schedule.setName(scheduleOrm.getName());
			schedule.setNameExt(scheduleOrm.getNameExt());
			schedule.setParentUID(scheduleOrm.getParentGuid());
			schedule.setScheduleType(scheduleOrm.getScheduleType());
			schedule.setType(scheduleOrm.getType());
			schedule.setUid(scheduleOrm.getGuid());
			schedule.setUseHoliday(scheduleOrm.isUseHoliday());

			// Every object is copied in this branch, whatever its sub type.
			List<ScheduleObjectORM> listOfScheduleObjectOrm = scheduleOrm.getScheduleObject();
			for( ScheduleObjectORM scheduleobjectOrm : listOfScheduleObjectOrm ){
				ScheduleObject scheduleobject = new ScheduleObject();
				scheduleobject.setEndTime(scheduleobjectOrm.getEndTime());
				scheduleobject.setStartTime(scheduleobjectOrm.getStartTime());
				scheduleobject.setSubType(scheduleobjectOrm.getSubType());
				if(schedule.getScheduleObject() == null) {
					schedule.setScheduleObject(new ArrayList<ScheduleObject>());
				}
				schedule.getScheduleObject().add(scheduleobject);
			}	
		}
		return schedule;
	}	

	// Only Holiday Info Convert; returns null for schedule types other than 3
	public static HolidaySchedule convertHoliday(ScheduleORM scheduleOrm) {
		// Returns only the type 3 objects whose sub type is not 3, the complement of what
		// convert(ScheduleORM) keeps for the same schedule.
		if(scheduleOrm == null) {
			return null;
		}
		// Holds the current object's sub type, read for the filter test below.
		long subType = 0;
		HolidaySchedule holidaySchedule = new HolidaySchedule();
		// The list is created up front, so a type 3 result always has a non-null list, possibly
		// empty.
		holidaySchedule.setScheduleObject(new ArrayList<>());
	
		long scheduleType = scheduleOrm.getScheduleType();
		// An iterator is taken from this list before the type check, so the list must be non-null
		// even when the method then returns null.
		List<ScheduleObjectORM> listOfScheduleObjectOrm = scheduleOrm.getScheduleObject();
	
		Iterator<ScheduleObjectORM> iteratorScheduleObjectOrm = listOfScheduleObjectOrm.iterator();
	
		// Example: type 3 with objects of sub types 1, 3 and 2 keeps the sub type 1 and 2 objects.
		// Any other type returns null.
		if( scheduleType == 3 )
		{
			while( iteratorScheduleObjectOrm.hasNext() )
			{
				ScheduleObjectORM scheduleobjectOrm = iteratorScheduleObjectOrm.next();
				ScheduleObject scheduleobject = new ScheduleObject();
				
				subType = scheduleobjectOrm.getSubType();
				scheduleobject.setEndTime( scheduleobjectOrm.getEndTime() );
				scheduleobject.setStartTime( scheduleobjectOrm.getStartTime() );
				scheduleobject.setSubType( scheduleobjectOrm.getSubType() );

				if(subType == 3) // Sub type 3 is handled by convert(ScheduleORM); keep the other sub types here.
					continue;
				
				holidaySchedule.getScheduleObject().add(scheduleobject);
				// Header fields are set inside the loop, only after an object is added. If every
				// object has sub type 3, or there are none, the result has an empty list and no
				// header fields.
				holidaySchedule.setDescription( scheduleOrm.getDescription() );
				holidaySchedule.setName( scheduleOrm.getName() );
				holidaySchedule.setNameExt( scheduleOrm.getNameExt() );
				holidaySchedule.setParentUID( scheduleOrm.getParentGuid() );
				holidaySchedule.setScheduleType( scheduleOrm.getScheduleType() );
				holidaySchedule.setType( scheduleOrm.getType() );
				holidaySchedule.setUid( scheduleOrm.getGuid() );
				holidaySchedule.setUseHoliday( scheduleOrm.isUseHoliday() );
			}
		} else {
			holidaySchedule = null;
		}
		return holidaySchedule;
	}


	/**
	 * Builds a ScheduleORM from a Schedule. A null object list adds no children, and the header
	 * fields are copied either way.
	 */
	public static ScheduleORM convert(Schedule schedule) {
		if(schedule == null) {
			return null;
		}
		ScheduleORM scheduleOrm = new ScheduleORM();
		scheduleOrm.setDescription(schedule.getDescription());
		scheduleOrm.setName(schedule.getName());
		scheduleOrm.setNameExt(schedule.getNameExt());
		scheduleOrm.setParentGuid(schedule.getParentUID());
		scheduleOrm.setScheduleType(schedule.getScheduleType());
		scheduleOrm.setType(schedule.getType());
		scheduleOrm.setGuid(schedule.getUid());
		scheduleOrm.setUseHoliday(schedule.isUseHoliday());
		List<ScheduleObject> listOfScheduleObject = schedule.getScheduleObject();

		if (listOfScheduleObject != null) {
			for( ScheduleObject scheduleobject : listOfScheduleObject ) {
				ScheduleObjectORM scheduleobjectOrm = new ScheduleObjectORM();
				// Each child entity points back to the new parent, which keeps both sides of the
				// parent-child link set.
				scheduleobjectOrm.setSchedule(scheduleOrm);
				scheduleobjectOrm.setEndTime(scheduleobject.getEndTime());
				scheduleobjectOrm.setStartTime(scheduleobject.getStartTime());
				scheduleobjectOrm.setSubType(scheduleobject.getSubType());
				// Adds to the list returned by the new entity's getter, so that getter must return
				// a usable list on a fresh ScheduleORM.
				scheduleOrm.getScheduleObject().add(scheduleobjectOrm);
			}
		}
		
		return scheduleOrm;
	}
	
	/**
	 * Overwrites an existing UserGroupORM with the same nine fields as Convert(UserGroup); both
	 * arguments must be non-null.
	 */
	public static void convert(UserGroupORM usergroupOrm, UserGroup usergroup) {
		usergroupOrm.setAuthorityLevel(usergroup.getAuthorityLevel());
		usergroupOrm.setDescription(usergroup.getDescription());
		usergroupOrm.setGroupType(usergroup.getGroupType());
		usergroupOrm.setName(usergroup.getName());
		usergroupOrm.setNameExt(usergroup.getNameExt());
		usergroupOrm.setParentGuid(usergroup.getParentUID());
		usergroupOrm.setPermission(usergroup.getPermission());
		usergroupOrm.setType(usergroup.getType());
		usergroupOrm.setGuid(usergroup.getUid());
	}
	
	/**
	 * Updates an existing SiteORM from a Site. Unlike convert(Site), it leaves systemGuid alone,
	 * as well as the parent link and create time.
	 */
	public static void convert(SiteORM siteOrm, Site site) {
		siteOrm.setAngle(site.getAngle());
		siteOrm.setDescription(site.getDescription());
		siteOrm.setDistance(site.getDistance());
		siteOrm.setName(site.getName());
		siteOrm.setNameExt(site.getNameExt());
		siteOrm.setType(site.getType());
		siteOrm.setGuid(site.getUid());
		siteOrm.setUuid(site.getUuid());
		siteOrm.setTop(site.isTop());
	}
	
	/**
	 * Writes a SyncJob's settings and last sync state onto an existing sync entity; both arguments
	 * must be non-null.
	 */
	public static void convert(FederationSyncORM federationSyncOrm, SyncJob job) {
		federationSyncOrm.setEnable(job.isEnable());
		federationSyncOrm.setJobname(job.getJobname());
		federationSyncOrm.setLastsyncstatus(job.isLastsyncstatus());
		federationSyncOrm.setLastsynctime(job.getLastsynctime());
		federationSyncOrm.setSiteuid(job.getSiteuid());
		federationSyncOrm.setStatus(job.getStatus());
		federationSyncOrm.setTimeinterval(job.getTimeinterval());
		// Child sync time is taken from the job's last sync time, so after this call both entity
		// timestamps hold the same value.
		federationSyncOrm.setChildsynctime(job.getLastsynctime());
	}
	
	/**
	 * Overwrites an existing SsmSystem from a FedSystem with the eleven fields convert(FedSystem)
	 * sets, guid coming from getGuid; siteName and domainGuid keep their stored values.
	 */
	public static void convert(SsmSystem ssmSystem, FedSystem fedSystem) {
		ssmSystem.setDescription( fedSystem.getDescription() );
		ssmSystem.setErrorCode( fedSystem.getErrorcode() );
		ssmSystem.setGuid( fedSystem.getGuid() );
		ssmSystem.setIp( fedSystem.getIp() );
		ssmSystem.setMqInfo( fedSystem.getMqinfo() );
		ssmSystem.setParentGuid( fedSystem.getParentguid() );
		ssmSystem.setPassword( fedSystem.getPassword() );
		ssmSystem.setPort( fedSystem.getPort() );
		ssmSystem.setRequestedId( fedSystem.getRequestid() );
		ssmSystem.setStatus( fedSystem.getStatus() );
		ssmSystem.setUserName( fedSystem.getUsername() );
	}
	
	/**
	 * Copies a component entity onto its wrapper field by field; the first argument is the target
	 * and is changed in place.
	 */
	public static void convert(UnitComponentV2 unitComponentV2, ComponentV2 component) {
		unitComponentV2.setGuid(component.getGuid());
		unitComponentV2.setOid(component.getOid());
		unitComponentV2.setExternalId(component.getExternalId());
		unitComponentV2.setType(component.getType());
		unitComponentV2.setCapability(component.getCapability());
		unitComponentV2.setName(component.getName());
		unitComponentV2.setName2(component.getName2());
		unitComponentV2.setDescription(component.getDescription());
		unitComponentV2.setPeerAddress(component.getPeerAddress());
		unitComponentV2.setOrdering(component.getOrdering());
		unitComponentV2.setDisable(component.getDisable());
		unitComponentV2.setExtension(component.getExtension());
		unitComponentV2.setRecorderType(component.getRecorderType());
		unitComponentV2.setUserAuthorityKey(component.getUserAuthorityKey());
		unitComponentV2.setCreateTime(component.getCreateTime());
		unitComponentV2.setConfigurable(component.getConfigurable());
		unitComponentV2.setCreateDate(component.getCreateDate());
		unitComponentV2.setNetworkInfo(component.getNetworkInfo());
		unitComponentV2.setTimeZone(component.getTimeZone());
		unitComponentV2.setSvmComponent(component.getSvmComponent());
		unitComponentV2.setParentGuid(component.getParentGuid());
		unitComponentV2.setSystemGuid(component.getSystemGuid());
	}
	
	/**
	 * Reverse of the previous overload over the same twenty-two fields, so a wrapper copied out
	 * and back yields the same values; the order of the setters does not matter.
	 */
	public static void convert(ComponentV2 component, UnitComponentV2 unitComponentV2) {
		component.setGuid(unitComponentV2.getGuid());
		component.setOid(unitComponentV2.getOid());
		component.setSystemGuid(unitComponentV2.getSystemGuid());
		component.setExternalId(unitComponentV2.getExternalId());
		component.setType(unitComponentV2.getType());
		component.setCapability(unitComponentV2.getCapability());
		component.setName(unitComponentV2.getName());
		component.setName2(unitComponentV2.getName2());
		component.setDescription(unitComponentV2.getDescription());
		component.setPeerAddress(unitComponentV2.getPeerAddress());
		component.setOrdering(unitComponentV2.getOrdering());
		component.setDisable(unitComponentV2.getDisable());
		component.setExtension(unitComponentV2.getExtension());
		component.setRecorderType(unitComponentV2.getRecorderType());
		component.setUserAuthorityKey(unitComponentV2.getUserAuthorityKey());
		component.setConfigurable(unitComponentV2.getConfigurable());
		component.setNetworkInfo(unitComponentV2.getNetworkInfo());
		component.setTimeZone(unitComponentV2.getTimeZone());
		component.setSvmComponent(unitComponentV2.getSvmComponent());
		component.setCreateDate(unitComponentV2.getCreateDate());
		component.setCreateTime(unitComponentV2.getCreateTime());
		component.setParentGuid(unitComponentV2.getParentGuid());
	}
	
	/**
	 * Copies a channel entity onto its wrapper; the first argument is the target and is changed in
	 * place.
	 */
	public static void convert(UnitChannelV2 unitChannelV2, ChannelV2 channel) {
		unitChannelV2.setGuid(channel.getGuid());
		unitChannelV2.setOid(channel.getOid());
		unitChannelV2.setSystemGuid(channel.getSystemGuid());
		unitChannelV2.setExternalId(channel.getExternalId());
		unitChannelV2.setType(channel.getType());
		unitChannelV2.setParentType(channel.getParentType());
		unitChannelV2.setSubType(channel.getSubType());
		unitChannelV2.setCapability(channel.getCapability());
		unitChannelV2.setName(channel.getName());
		unitChannelV2.setName2(channel.getName2());
		unitChannelV2.setDescription(channel.getDescription());
		unitChannelV2.setPeerAddress(channel.getPeerAddress());
		unitChannelV2.setOrdering(channel.getOrdering());
		unitChannelV2.setDisable(channel.getDisable());
		unitChannelV2.setExtension(channel.getExtension());
		unitChannelV2.setAngle(channel.getAngle());
		unitChannelV2.setAudioOn(channel.getAudioOn());
		unitChannelV2.setCovert(channel.getCovert());
		unitChannelV2.setInstallType(channel.getInstallType());
		unitChannelV2.setVideoOn(channel.getVideoOn());
		unitChannelV2.setShortCut(channel.getShortCut());
		unitChannelV2.setLensType(channel.getLensType());
		unitChannelV2.setMediaProtocol(channel.getMediaProtocol());
		unitChannelV2.setPtzCap(channel.getPtzCap());
		unitChannelV2.setRelayType(channel.getRelayType());
		unitChannelV2.setFrameRate(channel.getFrameRate());
		unitChannelV2.setProfileType(channel.getProfileType());
		unitChannelV2.setNetworkInfo(channel.getNetworkInfo());
		unitChannelV2.setProfile(channel.getProfile());
		unitChannelV2.setSvmChannel(channel.getSvmChannel());
		unitChannelV2.setMaskList(channel.getMaskList());
		unitChannelV2.setEntities(channel.getEntities());
		unitChannelV2.setCreateDate(channel.getCreateDate());
		unitChannelV2.setCreateTime(channel.getCreateTime());
		unitChannelV2.setParentGuid(channel.getParentGuid());
	}
	
	/**
	 * Reverse of the previous overload over the same thirty-five fields, writing the wrapper's
	 * values back onto an existing channel entity.
	 */
	public static void convert(ChannelV2 channel, UnitChannelV2 unitChannelV2) {
		channel.setGuid(unitChannelV2.getGuid());
		channel.setOid(unitChannelV2.getOid());
		channel.setSystemGuid(unitChannelV2.getSystemGuid());
		channel.setExternalId(unitChannelV2.getExternalId());
		channel.setType(unitChannelV2.getType());
		channel.setParentType(unitChannelV2.getParentType());
		channel.setSubType(unitChannelV2.getSubType());
		channel.setCapability(unitChannelV2.getCapability());
		channel.setName(unitChannelV2.getName());
		channel.setName2(unitChannelV2.getName2());
		channel.setDescription(unitChannelV2.getDescription());
		channel.setPeerAddress(unitChannelV2.getPeerAddress());
		channel.setOrdering(unitChannelV2.getOrdering());
		channel.setDisable(unitChannelV2.getDisable());
		channel.setExtension(unitChannelV2.getExtension());
		channel.setAngle(unitChannelV2.getAngle());
		channel.setAudioOn(unitChannelV2.getAudioOn());
		channel.setCovert(unitChannelV2.getCovert());
		channel.setInstallType(unitChannelV2.getInstallType());
		channel.setVideoOn(unitChannelV2.getVideoOn());
		channel.setShortCut(unitChannelV2.getShortCut());
		channel.setLensType(unitChannelV2.getLensType());
		channel.setMediaProtocol(unitChannelV2.getMediaProtocol());
		channel.setPtzCap(unitChannelV2.getPtzCap());
		channel.setRelayType(unitChannelV2.getRelayType());
		channel.setFrameRate(unitChannelV2.getFrameRate());
		channel.setProfileType(unitChannelV2.getProfileType());
		channel.setNetworkInfo(unitChannelV2.getNetworkInfo());
		channel.setProfile(unitChannelV2.getProfile());
		channel.setSvmChannel(unitChannelV2.getSvmChannel());
		channel.setMaskList(unitChannelV2.getMaskList());
		channel.setEntities(unitChannelV2.getEntities());
		channel.setCreateDate(unitChannelV2.getCreateDate());
		channel.setCreateTime(unitChannelV2.getCreateTime());
		channel.setParentGuid(unitChannelV2.getParentGuid());
	}
}
