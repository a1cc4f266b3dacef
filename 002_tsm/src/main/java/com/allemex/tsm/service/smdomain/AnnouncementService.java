/*
 * Reads, lists, searches, creates, updates and deletes announcements, converting between stored
 * AnnouncementORM entities and the Announcement model in both directions. For get and update, the
 * requester's parent guid must appear in the announcement's stored group list. Three private
 * convert overloads do the mapping: model to new entity on create, entity to model on reads, and
 * an in-place merge on update that drops the requester's own objects before appending the incoming
 * ones. Every read path fills in the author name through a separate user lookup after conversion.
 * The constructor also registers a daily Quartz job, DeleteExpiredAnnouncement, which removes
 * announcements dated more than a configured number of days ago.
 */
package com.allemex.tsm.service.smdomain;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.AnnouncementORM;
import com.allemex.tsm.domain.AnnouncementObjectORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.smdomain.Announcement;
import com.allemex.tsm.model.smdomain.AnnouncementGroup;
import com.allemex.tsm.model.smdomain.AnnouncementList;
import com.allemex.tsm.model.smdomain.AnnouncementObject;
import com.allemex.tsm.model.smdomain.Result;
import com.allemex.tsm.repository.AnnouncementObjectRepository;
import com.allemex.tsm.repository.AnnouncementRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.mq.MqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each public method runs in one transaction. TSMException is thrown here without a throws clause,
 * so it is unchecked, and Spring's default rule rolls the transaction back when it escapes.
 */
@Transactional
@Component
public class AnnouncementService {
	private static final Logger logger = LoggerFactory.getLogger(AnnouncementService.class.getName());

	private final AnnouncementRepository announcementRepository;
	/**
	 * Used only by the update merge, to delete object rows written by the requester before their
	 * replacements are added.
	 */
	private final AnnouncementObjectRepository	announcementObjectRepository;
	private final UserRepository userRepository;

	/**
	 * Creates the service and schedules the daily job that deletes expired announcements.
	 *
	 * @param announcementRepository announcement repository
	 * @param objectRepository announcement object repository
	 * @param schedulerService scheduler used for the expiry job
	 * @param userRepository user repository
	 * @param configurator configuration source for the expiry period
	 */
	@Autowired
	public AnnouncementService(AnnouncementRepository announcementRepository, AnnouncementObjectRepository objectRepository,
			SchedulerService schedulerService, UserRepository userRepository, ConfigShareService configurator){
		this.announcementRepository = announcementRepository;
		this.announcementObjectRepository = objectRepository;

		this.userRepository =userRepository;

		// The job reads both values back from its JobDataMap under exactly these keys. Renaming a
		// key here without changing DeleteExpiredAnnouncement would break the job with a failed
		// cast or a null lookup.
		Map<String,Object> serviceObject =new HashMap<String,Object>();
		// The job subtracts this value from Calendar.DATE, so it counts days. For example, 30
		// deletes announcements dated more than 30 days before the run.
		serviceObject.put("tsm.log.expire.period", configurator.getConfigInt("tsm.log.expire.period"));
		serviceObject.put("AnnouncementRepository", announcementRepository);

		// The Quartz cron fields are seconds, minutes, hours, day-of-month, month and day-of-week,
		// so this fires at midnight every day. The repository travels in the map because the job
		// reads it from its data map rather than having it injected.
		schedulerService.addCronScheduledJob(DeleteExpiredAnnouncement.class,
				TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_EXPIRED_ANNOUNCE, "announcement", "0 0 0 * * ?", serviceObject);
	}


	public Announcement getAnnouncement (String announcementID, String requesterUID) throws TSMException {
		// Find user guid
		UserORM userOrm = userRepository.findOne(requesterUID);
		if (userOrm == null) {
			String message =  "Get Announcement - Get user information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}
		// The user's parent guid is the group that must appear in the announcement's group list
		// for access to be granted.
		String userGroupUID = userOrm.getParentGuid();

		// get announcement information
		AnnouncementORM announcementOrm = announcementRepository.findOne(announcementID);
		if (announcementOrm == null) {
			String message =  "Get Announcement - Get Announcement information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}

		// check if user is a member of the announcement user group or not
		if (announcementOrm.getAnnouncementGroup().contains(userGroupUID) == false) {
			// Reached when the requester's group is not in the stored group list. A missing user
			// or announcement fails earlier with DB_SELECT_FAIL; only this case yields
			// NO_AUTHORITY.
			String message =  "Get Announcement - Can not get announcement information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.NO_AUTHORITY);
		}

		// Do conversion from ORM to Jaxb object
		Announcement announcement = convert(announcementOrm);

		// set user name
		setAnnouncementInitialAuthorName(announcement);

		// The author name comes from a fresh user lookup, not from the name stored on the entity.
		// If that user no longer exists, the name is left unset.
		return announcement;
	}

	public AnnouncementList getAnnouncementList (String announcementTime) throws TSMException{
		AnnouncementList announcementListObject = new AnnouncementList();

		// get announcement list
		List<AnnouncementORM> listOfAnnouncementOrm = null;
		// A value longer than six characters is parsed as epoch milliseconds and formatted to
		// yyyyMMdd in the default time zone for an exact date match. A non-numeric value throws
		// NumberFormatException. A value of six characters or fewer is used as a prefix of the
		// stored date string, so four digits match every date in that year.
		if (announcementTime.length() > 6) {
			String announcementDate = new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(announcementTime));
			listOfAnnouncementOrm =  announcementRepository.findByAnnouncementDate(announcementDate);
		} else {
			listOfAnnouncementOrm =  announcementRepository.findByAnnouncementDateStartingWith(announcementTime);
		}

		if (listOfAnnouncementOrm != null && listOfAnnouncementOrm.size() >0) {
			// get announcement information
			Iterator<AnnouncementORM> iteratorAnnouncementOrm = listOfAnnouncementOrm.iterator();

			// Each announcement costs one user lookup for the initial author plus one per
			// announcement object inside convert.
			while (iteratorAnnouncementOrm.hasNext()) {
				AnnouncementORM announcementOrm = iteratorAnnouncementOrm.next();

				// Do conversion from ORM to Jaxb object
				Announcement announcement = convert(announcementOrm);

				// set user name
				setAnnouncementInitialAuthorName(announcement);

				announcementListObject.getAnnouncement().add(announcement);
			}

		} else {
			announcementListObject.getAnnouncement();
		}

		// An empty or null repository result still returns an empty AnnouncementList, never null.
		return announcementListObject;
	}

	/**
	 * Matches announcements whose title contains the keyword, with no group check on the caller.
	 */
	public AnnouncementList searchAnnouncementList (String keyword) {
		AnnouncementList announcementListObject = null;
		List<AnnouncementORM>  listOfAnnouncementOrm = announcementRepository.findByAnnouncementTitleContaining(keyword);

		// The result stays null only if the repository returns null. An empty match list yields an
		// empty AnnouncementList.
		if (listOfAnnouncementOrm != null) {
			// get announcement information
			announcementListObject = new AnnouncementList();
			Iterator<AnnouncementORM> iteratorAnnouncementOrm = listOfAnnouncementOrm.iterator();

			while (iteratorAnnouncementOrm.hasNext()) {
				AnnouncementORM announcementOrm = iteratorAnnouncementOrm.next();

				// Do conversion from ORM to Jaxb object
				Announcement announcement = convert(announcementOrm);

				// set user name
				setAnnouncementInitialAuthorName(announcement);

				announcementListObject.getAnnouncement().add(announcement);
			}

		}

		return announcementListObject;
	}

	/**
	 * create an announcement
	 * If no announcement date is given, the current system date is used.
	 * @param announcement announcement information
	 * @param requesterUID user UUID
	 * @return Result holding the created announcement UUID
	 */
	public Result createAnnouncement(Announcement announcement, String requesterUID) {
		// Only the new announcement ID is returned, through setUID.
		Result result = new Result();

		// Find user guid
		UserORM userOrm = userRepository.findOne(requesterUID);
		if (userOrm == null) {
			String message =  "CreateAnnouncement - get user Information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
		}
		
		String userName = userOrm.getName();
		String authorGuid = userOrm.getGuid();
		String userGroupGuid  = userOrm.getParentGuid();

		// These author fields are set on the incoming model before conversion because convert
		// copies the initial author name and UID from it into the entity.
		announcement.setInitialAuthorUID(requesterUID);
		announcement.setInitialAuthorName(userName);

		String announcementDate = announcement.getAnnouncementDate();
		// A null or empty date is replaced by the current time formatted as yyyyMMdd. The model is
		// updated too, so convert copies that date into the entity.
		if (announcementDate == null || announcementDate.equals("")) {
			long systime = System.currentTimeMillis();
			announcementDate = Conversion.convertTimeToDate(systime, "yyyyMMdd");
			announcement.setAnnouncementDate(announcementDate);
		}

		// authorGuid is stamped on every announcement object. userGroupGuid is used as the only
		// group when the request carries none.
		AnnouncementORM announcementOrm = convert(announcement,  authorGuid,userGroupGuid);

		announcementOrm =  announcementRepository.save(announcementOrm);

		// The ID is read from the instance save returns, which is the entity as persisted.
		String announcementID = announcementOrm.getAnnouncementId();
		result.setUID(announcementID);


		return result;
	}

	/**
	 * update an announcement
	 * The requester's group must be one of the announcement's groups.
	 *
	 * @param announcement announcement information
	 * @param announcementID announcement UUID
	 * @param requesterUID user UUID
	 * @return selector holding the announcement's group UIDs
	 */
	public Map<String, Object> updateAnnouncement(Announcement announcement,String announcementID, String requesterUID) {
		// The returned selector carries the group UIDs from the request under
		// MqService.SELECTOR_GROUP_UID, not the groups stored before the update.
		Map<String, Object>selector = new HashMap<String,Object>();

		// Find user information
		UserORM userOrm = userRepository.findOne(requesterUID);
		if (userOrm == null) {
			String message =  "updateAnnouncement - get user Information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
		}
		String usergroupUID = userOrm.getParentGuid();

		// announcement group information is required
		AnnouncementGroup announcementGroup = announcement.getAnnouncementGroup();
		// An update must name its groups explicitly. Without them the method fails with
		// DB_UPDATE_FAIL before anything is loaded or changed.
		if (announcementGroup == null) {
			String message =  "updateAnnouncement - announcementgroup information is null";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_UPDATE_FAIL);
		}

		List<String> updateUsergroupUIDList = announcementGroup.getGroupUID();

		// The UIDs are copied element by element into a separate list for the selector.
		List<String> selectorGroupList = new ArrayList<String>();
		if (updateUsergroupUIDList != null) {
			Iterator<String> iteratorUsergroupUIDList = updateUsergroupUIDList.iterator();
			String iteratorUID;

			while (iteratorUsergroupUIDList.hasNext()) {
				iteratorUID = iteratorUsergroupUIDList.next();
				selectorGroupList.add(iteratorUID);
			}

		}

		// get announcement information
		AnnouncementORM announcementOrm = announcementRepository.findOne(announcementID);
		// A missing announcement is reported with DB_SELECT_FAIL, before any authority check.
		if (announcementOrm == null) {
			String message =  "updateAnnouncement - announcement information is null";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}

		// check if user is a member of the announcement user group or not
		if (announcementOrm.getAnnouncementGroup().contains(usergroupUID) == false) {
			String message =  "Get Announcement - Can not get announcement information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.NO_AUTHORITY);
		}

		// Merges the request into the loaded entity in place; nothing here calls save.
		convert(announcementOrm, announcement, userOrm);

		selector.put(MqService.SELECTOR_GROUP_UID,selectorGroupList);

		return selector;
	}

	/**
	 * Checks that the announcement exists first, so an unknown ID raises DB_SELECT_FAIL.
	 */
	public void deleteAnnouncement(String announcementID) {
		// get announcement information
				AnnouncementORM announcementOrm = announcementRepository.findOne(announcementID);

				if (announcementOrm == null) {
					String message =  "Delete Announcement - Get Announcement information Fail";
					logger.debug(message);
					throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
				}

		announcementRepository.delete(announcementID);
	}

	/**
	 * Builds a new entity for create. The announcement ID and date are copied as given by the
	 * caller.
	 */
	private AnnouncementORM convert (Announcement announcement,String authorGuid, String userGroupGuid) {
		AnnouncementORM announcementOrm = new AnnouncementORM();
		List<String> usergroupUIDList = new ArrayList<String>();
		AnnouncementGroup announcementGroup = announcement.getAnnouncementGroup();
		
		// With no group in the request, the entity gets a single-element list holding the
		// creator's group guid.
		if (announcementGroup == null) {
			announcementGroup = new AnnouncementGroup();
			announcementGroup.getGroupUID().add(userGroupGuid);
			usergroupUIDList.add(userGroupGuid);
		} else {
			usergroupUIDList = announcementGroup.getGroupUID();
		}

		announcementOrm.setAnnouncementDate(announcement.getAnnouncementDate());
		announcementOrm.setAnnouncementId(announcement.getAnnouncementID());
		announcementOrm.setAnnouncementTitle(announcement.getAnnouncementTitle());
		announcementOrm.setInitialAuthorName(announcement.getInitialAuthorName());
		announcementOrm.setInitialAuthorGuid(announcement.getInitialAuthorUID());
		announcementOrm.setAnnouncementGroup(usergroupUIDList);

		// A null object list is replaced with an empty one, so the loop below simply adds nothing.
		if (announcement.getAnnouncementObject() == null) {
			announcement.setAnnouncementObject(new ArrayList<AnnouncementObject>());
		}

		// convert announcement objects
		List<AnnouncementObject> listOfannouncementObject = announcement.getAnnouncementObject();

		if (listOfannouncementObject != null) {
			for (AnnouncementObject announcementObject : listOfannouncementObject) {
				// we just need to create the object
				AnnouncementObjectORM announcementObjectOrm = new AnnouncementObjectORM();
				announcementObjectOrm.setAnnouncement(announcementOrm);
				announcementObjectOrm.setAuthorGuid(announcementObject.getAuthorID());
				announcementObjectOrm.setDescription(announcementObject.getDescription());
				announcementObjectOrm.setLastUpdate(announcementObject.getLastUpdate());
				announcementObjectOrm.setStatus(announcementObject.getStatus());
				// This second setAuthorGuid call replaces the value set from getAuthorID, so every
				// stored object carries the creator's guid.
				announcementObjectOrm.setAuthorGuid(authorGuid);

				announcementOrm.getObjectList().add(announcementObjectOrm);
			}
		}

		return announcementOrm;
	}

	/**
	 * Builds the model for read paths. The entity's group list, create date and object list must
	 * be non-null, or the iteration or getTime call fails with a NullPointerException.
	 */
	private Announcement convert (AnnouncementORM announcementOrm) {
		Announcement announcement = new Announcement();

		String announcementDate = announcementOrm.getAnnouncementDate();
		announcement.setAnnouncementDate(announcementDate);

		// get announcement group
		List<String> listOfAnnoucementGroup = announcementOrm.getAnnouncementGroup();
		Iterator<String> iteratorAnnouncementGroup = listOfAnnoucementGroup.iterator();
		String announcementUserGroupUID;
		AnnouncementGroup  announcementGroup = new AnnouncementGroup();
		while (iteratorAnnouncementGroup.hasNext()) {
			announcementUserGroupUID = iteratorAnnouncementGroup.next();

			// add user group UID
			announcementGroup.getGroupUID().add(announcementUserGroupUID);
		}
		announcement.setAnnouncementGroup(announcementGroup);

		announcement.setAnnouncementID(announcementOrm.getAnnouncementId());
		announcement.setAnnouncementTitle(announcementOrm.getAnnouncementTitle());
		announcement.setInitialAuthorUID(announcementOrm.getInitialAuthorGuid());
		// The model's initial date is the entity's creation time in epoch milliseconds, separate
		// from the yyyyMMdd announcement date.
		announcement.setInitialDate(announcementOrm.getCreateDate().getTime());

		List<AnnouncementObjectORM> listOfAnnouncementObjectOrm = announcementOrm.getObjectList();
		Iterator<AnnouncementObjectORM> iteratorAnnouncementObjectOrm = listOfAnnouncementObjectOrm.iterator();

		while (iteratorAnnouncementObjectOrm.hasNext()) {
			AnnouncementObjectORM announcementObjectOrm = iteratorAnnouncementObjectOrm.next();
			AnnouncementObject  announcementObject = new AnnouncementObject();

			String authorUID = announcementObjectOrm.getAuthorGuid();

			// check user guid and find parent company id
			UserORM authorOrm = userRepository.findOne(authorUID);
			if (authorOrm == null) {
				String message =  "Get Announcement - Get user information Fail";
				throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
			}

			announcementObject.setAuthorID(announcementObjectOrm.getAuthorName());
			announcementObject.setAuthorParentUID(authorOrm.getParentGuid());
			announcementObject.setAuthorUID(authorUID);
			announcementObject.setDescription(announcementObjectOrm.getDescription());
			announcementObject.setLastUpdate(announcementObjectOrm.getLastUpdate());
			announcementObject.setStatus(announcementObjectOrm.getStatus());

			if (announcement.getAnnouncementObject() == null) {
				announcement.setAnnouncementObject(new ArrayList<AnnouncementObject>());
			}

			announcement.getAnnouncementObject().add(announcementObject);

		}

		return announcement;
	}

	/**
	 * Merges an update into a loaded entity. Groups, title and date are overwritten, and only the
	 * requester's own announcement objects are replaced.
	 */
	private void convert (AnnouncementORM announcementOrm, Announcement announcement, UserORM userOrm) {
		// get announcement group UID list
		List<String> usergroupUIDList = new ArrayList<String>();
		String userUID = userOrm.getGuid();

		AnnouncementGroup announcementGroup = announcement.getAnnouncementGroup();
		if (announcementGroup == null) {
			usergroupUIDList.add(userOrm.getParentGuid());
		} else {
			usergroupUIDList = announcementGroup.getGroupUID();
		}

		announcementOrm.setAnnouncementGroup(usergroupUIDList);
		announcementOrm.setAnnouncementTitle(announcement.getAnnouncementTitle());
		// An empty or null incoming date keeps the stored date, so the entity's date is left
		// unchanged.
		if (announcement.getAnnouncementDate() == null || announcement.getAnnouncementDate().equals(""))
			announcement.setAnnouncementDate(announcementOrm.getAnnouncementDate());
		announcementOrm.setAnnouncementDate(announcement.getAnnouncementDate());

		// Objects written by the requester are removed and replaced by the new ones
		List<AnnouncementObjectORM> listOfAnnouncementObjectOrm = new ArrayList<AnnouncementObjectORM>();

		// check object list

		if (announcementOrm.getObjectList() != null && announcementOrm.getObjectList().size()>0) {
			// Each stored object is either deleted, when its author guid equals the requester's,
			// or kept for the new list. Objects.equals also treats two null guids as equal.
			Iterator<AnnouncementObjectORM> iteratorAnnouncementObjectOrm = announcementOrm.getObjectList().iterator();
			while (iteratorAnnouncementObjectOrm.hasNext()) {
				AnnouncementObjectORM announcementObjectOrm = iteratorAnnouncementObjectOrm.next();

				if (Objects.equals(announcementObjectOrm.getAuthorGuid(), userUID)) {
					// remove this information from DB
					announcementObjectRepository.delete(announcementObjectOrm);
				} else {
					listOfAnnouncementObjectOrm.add(announcementObjectOrm);
				}
			}

			// keep only the objects of other authors
			announcementOrm.getObjectList().clear();

			// For stored objects by authors A, R and B with requester R, R's row is deleted and
			// the list becomes [A, B]. If only R's objects existed, the cleared original list
			// stays in place, empty.
			if (listOfAnnouncementObjectOrm.size() != 0)
				announcementOrm.setObjectList(listOfAnnouncementObjectOrm);
		}

		if (announcement.getAnnouncementObject() == null) {
			announcement.setAnnouncementObject(new ArrayList<AnnouncementObject>());
		}

		List<AnnouncementObject> listOfannouncementObject = announcement.getAnnouncementObject();
		Iterator<AnnouncementObject> iteratorAnnouncementObject = listOfannouncementObject.iterator();

		while (iteratorAnnouncementObject.hasNext()) {
			AnnouncementObject announcementObject = iteratorAnnouncementObject.next();
			AnnouncementObjectORM announcementObjectOrm = new AnnouncementObjectORM();
			announcementObjectOrm.setAnnouncement(announcementOrm);
			announcementObjectOrm.setAuthorGuid(announcementObject.getAuthorID());
			announcementObjectOrm.setDescription(announcementObject.getDescription());
			announcementObjectOrm.setLastUpdate(announcementObject.getLastUpdate());
			announcementObjectOrm.setStatus(announcementObject.getStatus());
			announcementObjectOrm.setAuthorGuid(userUID);

			announcementOrm.getObjectList().add(announcementObjectOrm);
		}

	}

	/**
	 * A missing user is ignored here, so list and read calls never fail on the initial author. The
	 * name is simply left as it was.
	 */
	private void setAnnouncementInitialAuthorName (Announcement announcement) {
		// find user information
		UserORM userOrm = userRepository.findOne(announcement.getInitialAuthorUID());

		if (userOrm != null) {
			announcement.setInitialAuthorName(userOrm.getName());
		}

	}
}
