/*
 * Reads and writes schedules and recording schedules through Spring Data repositories, converting
 * between ORM entities and the request and response model objects. Each change is described by
 * DBUpdateMsg entries in MQ messages that are returned to the caller; this class does not send
 * them itself. Schedule updates and deletes carry over into recording schedules: a recording
 * schedule mapped to a changed schedule has its revision raised by one, and a deleted schedule's
 * mappings are moved to the first type 4 schedule. When a holiday (type 3) schedule changes, the
 * revision of every recording schedule tied to a schedule that uses holidays is raised instead.
 */
package com.allemex.tsm.service.schedule;

import com.allemex.tsm.domain.RecordingScheduleMappingORM;
import com.allemex.tsm.domain.RecordingScheduleORM;
import com.allemex.tsm.domain.ScheduleORM;
import com.allemex.tsm.domain.ScheduleObjectORM;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.HolidaySchedule;
import com.allemex.tsm.model.smdomain.RecordingSchedule;
import com.allemex.tsm.model.smdomain.RecordingScheduleList;
import com.allemex.tsm.model.smdomain.RecordingScheduleMapping;
import com.allemex.tsm.model.smdomain.Schedule;
import com.allemex.tsm.model.smdomain.ScheduleList;
import com.allemex.tsm.model.smdomain.ScheduleObject;
import com.allemex.tsm.repository.RecordingScheduleMappingRepository;
import com.allemex.tsm.repository.RecordingScheduleRepository;
import com.allemex.tsm.repository.ScheduleObjectRepository;
import com.allemex.tsm.repository.ScheduleRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.event.RuleConfigService;
import com.allemex.tsm.service.mq.IMqService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in one transaction. TSMException is thrown from methods with no throws
 * clause, so it is unchecked, and under Spring's default rules it rolls back any writes already
 * made in that call.
 */
@Transactional
@Component
public class ScheduleService {

	private static final Logger	logger	= LoggerFactory.getLogger(ScheduleService.class.getName());

	private final RecordingScheduleRepository recordingScheduleRepository;
	private final RecordingScheduleMappingRepository recordingScheduleMappingRepository;
	private final ScheduleRepository scheduleRepository;
	private final ScheduleObjectRepository scheduleObjectRepository;
	
	private final IMqService	mq;
	/**
	 * Used only by deleteSchedule, to move rule configuration references from a deleted schedule
	 * to the replacement schedule.
	 */
	private final RuleConfigService	ruleConfigService;


	
	@Autowired
	public ScheduleService(IMqService mq,RecordingScheduleRepository recordingScheduleRepository,
			RuleConfigService ruleConfigService,
			RecordingScheduleMappingRepository recordingScheduleMappingRepository,
			ScheduleRepository scheduleRepository,ScheduleObjectRepository scheduleObjectRepository) {
		this.mq = mq;
		this.recordingScheduleRepository = recordingScheduleRepository;
		this.ruleConfigService = ruleConfigService;
		this.recordingScheduleMappingRepository = recordingScheduleMappingRepository;
		this.scheduleRepository = scheduleRepository;
		this.scheduleObjectRepository = scheduleObjectRepository;

	}
	
	
	/**
	 * get Schedule List
	 *      returns all schedules.
	 *      ScheduleList can include one holiday schedule.
	 * @return scheduleList
	 */
	public ScheduleList getScheduleList() {
		
		ScheduleList scheduleList = new ScheduleList();
		boolean setHolidaySchedule = false;

		List<ScheduleORM> listOfScheduleOrm = scheduleRepository.findAll();
		// A null result from findAll yields an empty list rather than an error.
		if( listOfScheduleOrm != null)
		{
			for( ScheduleORM scheduleOrm : listOfScheduleOrm)
			{
				// Only the first schedule for which Conversion.convertHoliday returns non-null
				// becomes the holiday schedule. For example, with three rows where convertHoliday
				// gives null, H2 and H3, the holiday is H2, and all three rows, H2's included, are
				// still added to the schedule list below.
				if( setHolidaySchedule == false)
				{				
					HolidaySchedule holidaySchedule= Conversion.convertHoliday(scheduleOrm);
					if( holidaySchedule != null)
					{
						scheduleList.setHolidaySchedule(holidaySchedule);
						setHolidaySchedule = true;
					}
				}
				
				Schedule schedule= Conversion.convert(scheduleOrm);
				scheduleList.getSchedule().add(schedule);
			}
		}
	
		return scheduleList;	
	}

	/**
	 * HolidaySchedule 
	 *      first holiday schedule (schedule type 3) having an object whose sub type is not 3
	 * @return HolidaySchedule
	 */
	private HolidaySchedule getHolidaySchedule() {
		
		HolidaySchedule holidaySchedule= null;
		
		// Type 3 is the holiday schedule type, the same value updateSchedule tests.
		List<ScheduleORM> listOfHolidayScheduleOrm =  scheduleRepository.findByScheduleType(3L);
		
		Iterator<ScheduleORM> iteratorScheduleOrm = listOfHolidayScheduleOrm.iterator();
		while(iteratorScheduleOrm.hasNext())
		{
			ScheduleORM holidayScheduleOrm = iteratorScheduleOrm.next();
			List<ScheduleObjectORM> listOfScheduleObjectOrm = holidayScheduleOrm.getScheduleObject();
			Iterator<ScheduleObjectORM> iteratorScheduleObjectOrm = listOfScheduleObjectOrm.iterator();
			while (iteratorScheduleObjectOrm.hasNext())
			{
				ScheduleObjectORM scheduleObjectOrm = iteratorScheduleObjectOrm.next();
				// The method returns on the first qualifying object, so later holiday schedules
				// are never examined. A holiday schedule with no objects, or whose objects all
				// have sub type 3, is passed over, and null comes back if none qualifies.
				if( scheduleObjectOrm.getSubType() != 3L)
				{
					holidaySchedule = Conversion.convertHoliday(holidayScheduleOrm);
					return holidaySchedule;
				}
			}
		}
		return holidaySchedule;
	}

	
	/**
	 * get Schedule List
	 *      only return one scheudle
	 * @param scheduleUID
	 * @return scheduleList
	 * @throws TSMException
	 */
	public ScheduleList getSchedule(String scheduleUID) {
		
		ScheduleList  scheduleList = new ScheduleList();
		
		ScheduleORM scheduleOrm =  scheduleRepository.findOne(scheduleUID);
		// An unknown UID makes findOne return null, and the call fails with DB_SELECT_FAIL, logged
		// only at debug level.
		if( scheduleOrm == null)
		{
			String	message = "GetSchedule - Get Schedule information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}
		
		Schedule schedule= Conversion.convert(scheduleOrm);

		// The holiday schedule is found by querying type 3 rows through getHolidaySchedule, not by
		// the convertHoliday scan over all rows that getScheduleList uses.
		HolidaySchedule holidaySchedule= getHolidaySchedule();
		if (holidaySchedule != null)
			scheduleList.setHolidaySchedule(holidaySchedule);
		
		scheduleList.getSchedule().add(schedule);

		return scheduleList;
	}

	
	/**
	 * Saves each incoming schedule in list order and collects the GUID the saved entity carries. A
	 * null GUID aborts with DB_INSERT_FAIL, and because the whole call is one transaction,
	 * schedules saved earlier in the loop are rolled back too. An empty input list returns an
	 * empty result.
	 */
	public PostResult createSchedule(ScheduleList scheduleList, String requesterUID) {

		PostResult  result= new PostResult();

		List<Schedule> listOfSchedule = scheduleList.getSchedule();
		Iterator<Schedule> iteratorSchedule = listOfSchedule.iterator();
		while (iteratorSchedule.hasNext())
		{
			Schedule  schedule =iteratorSchedule.next();
			ScheduleORM scheduleOrm = Conversion.convert(schedule);
			scheduleOrm = scheduleRepository.save(scheduleOrm);
			String scheduleUID = scheduleOrm.getGuid();
			if( scheduleUID == null )
			{
				String		message = "CreateSchedule - Insert Schedule Fail";
				logger.debug(message);
				throw new TSMException(message, TSMException.Code.DB_INSERT_FAIL);
			}
			result.getUID().add(scheduleUID);
		}
		return result;
	}
	

	/**
	 * For each incoming schedule, loads the stored row and decides whether its schedule objects
	 * changed. If they did, recording schedule revisions are raised; the row is then overwritten
	 * in place and one DBUpdateMsg is queued for it. The returned list holds, for each schedule in
	 * input order, any recording schedule messages followed by that schedule's own message. Any
	 * UID that does not exist aborts the whole batch with DB_SELECT_FAIL.
	 */
	public ArrayList<MQMessage> updateSchedule(ScheduleList scheduleList, String requesterUID) {
		
		ArrayList<MQMessage>		dbMsg = new ArrayList<>();
		MQMessage										mqMessage = null;
		
		List<Schedule> listOfSchedule = scheduleList.getSchedule();
		if (!listOfSchedule.isEmpty())
		{
			for (Schedule schedule : listOfSchedule)
			{
				HolidaySchedule holidaySchedule=null;
				boolean scheduleObjectUpdated = false;
				
				String scheduleGuid = schedule.getUid();
				long scheduleType = schedule.getScheduleType();

				ScheduleORM dbScheduleOrm =  scheduleRepository.findOne(scheduleGuid);
				if( dbScheduleOrm == null)
				{
					String		message = "UpdateSchedule - get dbschedule Information Fail";
					logger.debug(message);
					throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
				}

				boolean dbScheduleUseHoliday= dbScheduleOrm.isUseHoliday();
				boolean scheduleUseHoliday = schedule.isUseHoliday();

				List<ScheduleObjectORM> dbScheduleObjectList = dbScheduleOrm.getScheduleObject();
				List<ScheduleObject> listOfScheduleObject=  schedule.getScheduleObject();

				// Both sizes are read before convert below deletes and rebuilds the stored object
				// list.
				long dbScheduleObjectListSize = dbScheduleObjectList.size();
				long scheduleObjectListSize = listOfScheduleObject.size();

				// Check Holiday is updated
				
				if( scheduleType == 3L)  // this is holiday schedule
				{
					// In the holiday case a change is flagged when the request carries a holiday
					// schedule, when the object counts differ, or when the first objects differ.
					// Only the first elements are compared, so lists of equal length that differ
					// after index 0 are not flagged.
					holidaySchedule= scheduleList.getHolidaySchedule();
					if( holidaySchedule != null)   // user create holiday schedule, so update existing holiday schedule
						scheduleObjectUpdated = true;
					else if( dbScheduleObjectListSize != scheduleObjectListSize) //update holday schedule
						scheduleObjectUpdated = true;

					else if( dbScheduleObjectListSize == scheduleObjectListSize && scheduleObjectListSize != 0 ) 
						if( listOfScheduleObject.get(0).equals(dbScheduleObjectList.get(0)) == false)
							scheduleObjectUpdated = true;

					// Holiday changes add no MQ messages for recording schedules; revisions are
					// raised directly on the loaded entities.
					if( scheduleObjectUpdated == true )
						recordingScheduleRevisionUpdateByHolidayUpdate();
				}
				else  //update Schedule except holiday schedule
				{

					// When both object lists are empty nothing is flagged, even if useHoliday
					// differs. For example, stored useHoliday false and requested true, with zero
					// objects on both sides, leaves revisions unchanged. Reaching the get(0)
					// comparison below means the sizes are equal and at least one is nonzero, so
					// both lists have an element.
					if( (dbScheduleObjectListSize != 0 ) || (scheduleObjectListSize != 0))
					{
						if(dbScheduleUseHoliday != scheduleUseHoliday)
							scheduleObjectUpdated = true;
	
						else if( dbScheduleObjectListSize != scheduleObjectListSize)
							scheduleObjectUpdated = true;
	
						else if( dbScheduleObjectListSize == scheduleObjectListSize ) 
							if(  listOfScheduleObject.get(0).equals(dbScheduleObjectList.get(0)) == false)
								scheduleObjectUpdated = true;
						
						if( scheduleObjectUpdated == true )
						{
							// Passing null as the default keeps the existing mappings. Only the
							// revisions rise, and one message is returned per distinct recording
							// schedule.
							List<MQMessage> message = recordingScheduleRevisionUpdate(requesterUID, scheduleGuid, null);
							dbMsg.addAll(message);
						}
					}
				}

				// This runs after the change check because it deletes the stored objects the check
				// compared against. holidaySchedule is non-null only in the type 3 branch, so
				// holiday objects are appended only to holiday schedules.
				convert(dbScheduleOrm, schedule, holidaySchedule);

				mqMessage = new MQMessage();
				mqMessage.setMesgType("DBUpdateMsg");
				// deleteSchedule sends the same first code, 268435463, with 4 in place of 2.
				DBUpdateMsg updateMessage = new DBUpdateMsg(scheduleGuid, schedule.getParentUID(), 268435463L, 2, requesterUID);
				mqMessage.setMessage(updateMessage);
				dbMsg.add(mqMessage);
			}
		}
		return dbMsg;
		
	}
	
	
	/**
	 * deleteSchedule 
	 *      if Schedule delete, recording Schedule have to updated.
	 * 
	 * @param scheduleUID
	 * @param requesterUID
	 */
	public ArrayList<MQMessage> deleteSchedule(String scheduleUID, String requesterUID) {

		ArrayList<MQMessage>		dbMsg = new ArrayList<>();
		MQMessage										mqMessage = null;

		ScheduleORM scheduleOrm = scheduleRepository.findOne(scheduleUID);
		// This lookup failure is logged at error level with NOT_EXIST_UID_INFO, where the other
		// lookups use debug and DB_SELECT_FAIL.
		if( scheduleOrm == null )
		{
			String		message = "deleteSchedule - Get Schedule Information fail";
			logger.error(message);
			throw new TSMException(message, TSMException.Code.NOT_EXIST_UID_INFO);
		}

		String	parentUID = scheduleOrm.getParentGuid();			


		// The schedule's own message is placed first in the returned list, ahead of the recording
		// schedule messages.
		mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");
		DBUpdateMsg updateMessage = new DBUpdateMsg(scheduleUID, parentUID, 268435463L, 4, requesterUID);
		mqMessage.setMessage(updateMessage);
		dbMsg.add(mqMessage);

		
		// create recordingScheduleMapping
		List<ScheduleORM> listOfDefaultScheduleOrm = scheduleRepository.findByScheduleType(4L);
		// The first type 4 schedule becomes the replacement. If no type 4 row exists, get(0)
		// throws IndexOutOfBoundsException before anything is deleted.
		String defaultScheduleID = listOfDefaultScheduleOrm.get(0).getGuid();
		// This must run before the delete, because it reads the doomed schedule's mapping list to
		// find the affected recording schedules and repoints each mapping to the replacement.
		List<MQMessage> recordingScheduleMQMessage = recordingScheduleRevisionUpdate(requesterUID, scheduleUID, defaultScheduleID );
		if( recordingScheduleMQMessage.size()!=0)
		{
			Iterator<MQMessage> iteratorRecordingScheduleMQMessage = recordingScheduleMQMessage.iterator();				
			while( iteratorRecordingScheduleMQMessage.hasNext())
			{
				MQMessage mqMessage1 = iteratorRecordingScheduleMQMessage.next();				
				dbMsg.add(mqMessage1);
			}
		}
		
		// delete schedule
		scheduleRepository.delete(scheduleUID);

		// Passes this class's name together with the old and replacement IDs, so that rule
		// configuration referring to the deleted schedule now refers to the replacement.
		ruleConfigService.updateScheduleID(ScheduleService.class.getName(), scheduleUID, defaultScheduleID);
		
		
		return dbMsg;
		
	}

	
	/*
	 * ******************************************************************
	 *  RecordingSchedule operation
	 * ******************************************************************
	 */
	
	/**
	 * 
	 * @param recordingScheduleUID
	 * @return
	 * @throws TSMException
	 */
	public RecordingScheduleList getRecordingSchedule( String recordingScheduleUID ){


		RecordingScheduleList recodingScheduleList = new RecordingScheduleList();
		// An unknown UID fails with DB_SELECT_FAIL; otherwise the returned list holds exactly one
		// element.
		RecordingScheduleORM recordingScheduleOrm =  recordingScheduleRepository.findOne(recordingScheduleUID);
		if( recordingScheduleOrm == null)
		{
			String	message = "Get RecodingSchedule - Get RecodingSchedule information Fail";
			logger.debug(message);
			throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
		}
		
		RecordingSchedule recordingSchedule= Conversion.convert(recordingScheduleOrm);
		recodingScheduleList.getRecordingSchedule().add(recordingSchedule);


		return recodingScheduleList;
	}

	public RecordingScheduleList getRecordingScheduleList() {

		RecordingScheduleList recodingScheduleList = new RecordingScheduleList();

		// Every stored recording schedule is converted, one list entry per row, in the order the
		// repository returns them.
		List<RecordingScheduleORM> listOfRecordingScheduleOrm = recordingScheduleRepository.findAll();
		Iterator<RecordingScheduleORM> iteratorRecordingScheduleOrm = listOfRecordingScheduleOrm.iterator();
		while(iteratorRecordingScheduleOrm.hasNext())
		{
			RecordingScheduleORM recordingScheduleOrm = iteratorRecordingScheduleOrm.next();
			RecordingSchedule recordingSchedule= Conversion.convert(recordingScheduleOrm);
			recodingScheduleList.getRecordingSchedule().add(recordingSchedule);
		}
		
		return recodingScheduleList;
	}

	/**
	 * Each item is converted with its mappings resolved by schedule UID, then saved. The input
	 * object itself receives the saved GUID and is the object placed in the result, so the
	 * caller's objects are changed. Creation queues no MQ messages.
	 */
	public RecordingScheduleList createRecordingSchedule(RecordingScheduleList recordingScheduleList, String requesterUID) {
		
		RecordingScheduleList  result = new RecordingScheduleList();
		
		List<RecordingSchedule> recordingScheduleListObject =  recordingScheduleList.getRecordingSchedule();
		if( recordingScheduleListObject.size() !=0)
		{
			for( RecordingSchedule recordingSchedule : recordingScheduleListObject)
			{

				RecordingScheduleORM recordingScheduleOrm = convert( recordingSchedule);
				recordingScheduleOrm = recordingScheduleRepository.save(recordingScheduleOrm);
				String recodingScheduleUID = recordingScheduleOrm.getGuid();
				recordingSchedule.setUid(recodingScheduleUID);
				result.getRecordingSchedule().add(recordingSchedule);
			}
		}
		return result;
	}


	/**
	 * Returns an empty list when the UID is unknown, or when no entry in the request carries that
	 * UID. Each request entry whose UID matches is applied in turn and adds its own message, so
	 * with duplicates the last one's fields remain. An entry with a null UID throws
	 * NullPointerException at the equals call.
	 */
	public ArrayList<MQMessage> updateRecordingSchedule(String recordingScheduleUID,
												RecordingScheduleList recordingScheduleList, String requesterUID) {

		ArrayList<MQMessage>		dbMsg = new ArrayList<>();

		RecordingScheduleORM dbRecordingScheduleOrm=  recordingScheduleRepository.findOne(recordingScheduleUID);
		if( dbRecordingScheduleOrm != null)
		{
			// The revision is computed once, before the loop. For example, a stored revision of 5
			// gives 6 for every matching entry.
			long revisionNumber = dbRecordingScheduleOrm.getRevision();
			revisionNumber ++;			
			
			List<RecordingSchedule> recordingScheduleListObject =  recordingScheduleList.getRecordingSchedule();
			Iterator<RecordingSchedule> iteratorRecordingSchedule = recordingScheduleListObject.iterator();
			while(iteratorRecordingSchedule.hasNext())
			{
				RecordingSchedule recordingSchedule = iteratorRecordingSchedule.next();
				if(recordingSchedule.getUid().equals(recordingScheduleUID)) 
				{
					// The new revision is set on the request object so that convert copies it into
					// the entity along with the other fields.
					recordingSchedule.setRevision(revisionNumber);

					// This replaces all stored mappings with the ones in the request.
					convert(dbRecordingScheduleOrm,recordingSchedule);

					MQMessage mqMessage = new MQMessage();
					mqMessage.setMesgType("DBUpdateMsg");
					DBUpdateMsg updateMessage = new DBUpdateMsg(recordingScheduleUID, null, 268435465L, 2, requesterUID);
					mqMessage.setMessage(updateMessage);
					dbMsg.add(mqMessage);
				}
			}
		}
		return dbMsg;
		
	}

	/**
	 * Deletes by UID only; no messages are returned and no revisions change.
	 */
	public void deleteRecordingSchedule(String recordingScheduleUID, String requesterUID) {
		
		recordingScheduleRepository.delete(recordingScheduleUID);
		
	}
	
	
	/**
	 * For every schedule with useHoliday true, raises each mapped recording schedule's revision by
	 * exactly one, however many schedules or event types reach it. For example, R mapped from both
	 * S1 and S2 goes from 7 to 8 once. No save call is made; the changes sit on entities loaded in
	 * the current transaction.
	 */
	private void recordingScheduleRevisionUpdateByHolidayUpdate (){
		
		List<String>	listOfRecordingScheduleUID = new ArrayList<>();

		List<ScheduleORM> listOfScheduleOrm = scheduleRepository.findByUseHoliday(true);
		Iterator<ScheduleORM>  iteratorScheduleOrm = listOfScheduleOrm.iterator();
		while(iteratorScheduleOrm.hasNext())
		{
			ScheduleORM scheduleOrm =  iteratorScheduleOrm.next();
			List<RecordingScheduleMappingORM> listOfRecordingScheduleMappingOrm = scheduleOrm.getRecordingScheduleMappingList();
			for( RecordingScheduleMappingORM recordingScheduleMapping : listOfRecordingScheduleMappingOrm)
			{
				RecordingScheduleORM recordingScheduleOrm = recordingScheduleMapping.getRecordingSchedule();
				
				String recordingScheduleUID =  recordingScheduleOrm.getGuid();
				// The UID list spans all schedules, which is what keeps the increment to one per
				// recording schedule.
				if(listOfRecordingScheduleUID.contains(recordingScheduleUID)==false)
				{
					listOfRecordingScheduleUID.add(recordingScheduleUID);
					recordingScheduleOrm.setRevision(recordingScheduleOrm.getRevision()+1);
				}
			}
		}
		return;
	}
	
	
	/**
	 * Builds a mapping with the old mapping's event type and recording schedule, pointing at the
	 * schedule looked up by defaultScheduleGuid. It is not saved here; the caller adds it to the
	 * recording schedule's mapping list.
	 */
	private RecordingScheduleMappingORM makeNewRecordingScheduleMapping( RecordingScheduleMappingORM oldRecordingSchduleMapping,String defaultScheduleGuid) {
		
		RecordingScheduleMappingORM recordingSchduleMapping = new RecordingScheduleMappingORM();
		recordingSchduleMapping.setEventType(oldRecordingSchduleMapping.getEventType());
		recordingSchduleMapping.setSchedule(scheduleRepository.findOne(defaultScheduleGuid));
		recordingSchduleMapping.setRecordingSchedule(oldRecordingSchduleMapping.getRecordingSchedule());	
		
		return recordingSchduleMapping;

	}
	
	
	/**
	 * Walks every mapping of the given schedule. The schedule must exist, since the findOne result
	 * is used without a null check; both callers load it themselves first. With a non-null
	 * default, each mapping is removed from its recording schedule's list, deleted, and replaced
	 * by a copy pointing at the default. For example, mappings R1/event A, R1/event B and R2 each
	 * raise R1 and R2 by one and yield two messages, each with code 268435465.
	 */
	private List<MQMessage> recordingScheduleRevisionUpdate (String requesterGuid, String  scheduleGuid,String defaultScheduleGuid){
		
		ArrayList<MQMessage> dbMsg = new ArrayList<>();
		MQMessage										mqMessage = null;

		List<String>	listOfRecordingScheduleUID = new ArrayList<>();

		//get ScheduleOrm
		ScheduleORM scheduleOrm = scheduleRepository.findOne(scheduleGuid);
		List<RecordingScheduleMappingORM> listOfRecordingScheduleMappingOrm = scheduleOrm.getRecordingScheduleMappingList();

		for( RecordingScheduleMappingORM recordingScheduleMapping : listOfRecordingScheduleMappingOrm)
		{
			RecordingScheduleORM recordingSchedule = recordingScheduleMapping.getRecordingSchedule();
			
			if( defaultScheduleGuid != null)
			{
				recordingSchedule.getRecordingScheduleMappingList().remove(recordingScheduleMapping);
				recordingScheduleMappingRepository.delete(recordingScheduleMapping);
				recordingSchedule.getRecordingScheduleMappingList().add (makeNewRecordingScheduleMapping( recordingScheduleMapping, defaultScheduleGuid ));
			}

			// The UID list ensures one revision increment and one message per distinct recording
			// schedule, even when it is mapped under several event types.
			if(listOfRecordingScheduleUID.contains(recordingSchedule.getGuid())==false)
			{
				listOfRecordingScheduleUID.add(recordingSchedule.getGuid());	
				recordingSchedule.setRevision(recordingSchedule.getRevision() + 1);
				mqMessage = new MQMessage();
				mqMessage.setMesgType("DBUpdateMsg");
				DBUpdateMsg updateMessage = new DBUpdateMsg(recordingSchedule.getGuid(), null, 268435465L, 2, requesterGuid);
				mqMessage.setMessage(updateMessage);
				dbMsg.add(mqMessage);
			}
		}
		return dbMsg;
	}

	/**
	 * Builds a new, unsaved entity, copying the revision and UID exactly as given. Each mapping is
	 * linked back to this new entity.
	 */
	private RecordingScheduleORM convert( RecordingSchedule recordingSchedule ){

		RecordingScheduleORM recordingScheduleOrm = new RecordingScheduleORM();
         
		recordingScheduleOrm.setDescription (recordingSchedule.getDescription());
		recordingScheduleOrm.setName (recordingSchedule.getName());
		recordingScheduleOrm.setNameExt (recordingSchedule.getNameExt());
		recordingScheduleOrm.setParentGuid (recordingSchedule.getParentUID());
		recordingScheduleOrm.setRevision (recordingSchedule.getRevision());
		recordingScheduleOrm.setType (recordingSchedule.getType());
		recordingScheduleOrm.setGuid(recordingSchedule.getUid());

		
		List<RecordingScheduleMapping>  listOfRecordingScheduleMapping = recordingSchedule.getRecordingScheduleMapping();
		Iterator<RecordingScheduleMapping> iteratorRecordingScheduleMapping = listOfRecordingScheduleMapping.iterator();

		while(iteratorRecordingScheduleMapping.hasNext())
		{
			RecordingScheduleMapping recordingScheduleMapping = iteratorRecordingScheduleMapping.next();
			RecordingScheduleMappingORM recordingScheduleMappingOrm= new RecordingScheduleMappingORM();

			recordingScheduleMappingOrm.setRecordingSchedule(recordingScheduleOrm);
			recordingScheduleMappingOrm.setEventType(recordingScheduleMapping.getEventType());

			// findOne returns null for an unknown schedule UID, as the null checks elsewhere in
			// this class show, so an unknown UID leaves the mapping with a null schedule.
			recordingScheduleMappingOrm.setSchedule(scheduleRepository.findOne(recordingScheduleMapping.getScheduleUID()));

			recordingScheduleOrm.getRecordingScheduleMappingList().add(recordingScheduleMappingOrm);	
		}	
		return recordingScheduleOrm;
	}
	
	/**
	 * Overwrites the stored entity's fields, revision and UID included.
	 */
	private void convert( RecordingScheduleORM recordingScheduleOrm, RecordingSchedule recordingSchedule ){

		recordingScheduleOrm.setDescription (recordingSchedule.getDescription());
		recordingScheduleOrm.setName (recordingSchedule.getName());
		recordingScheduleOrm.setNameExt (recordingSchedule.getNameExt());
		recordingScheduleOrm.setParentGuid (recordingSchedule.getParentUID());
		recordingScheduleOrm.setRevision (recordingSchedule.getRevision());
		recordingScheduleOrm.setType (recordingSchedule.getType());
		recordingScheduleOrm.setGuid(recordingSchedule.getUid());

		// Every existing mapping is deleted and the list cleared, so the request's mappings
		// replace the old ones rather than merging with them. A null request mapping list leaves
		// the entity with no mappings.
		if( recordingScheduleOrm.getRecordingScheduleMappingList() !=null && recordingScheduleOrm.getRecordingScheduleMappingList().size()> 0)	
		{
			Iterator<RecordingScheduleMappingORM> iteratorRecordingScheduleObjectOrm = recordingScheduleOrm.getRecordingScheduleMappingList().iterator();
			while( iteratorRecordingScheduleObjectOrm.hasNext())
			{
				RecordingScheduleMappingORM  recordingScheduleObjectOrm =  iteratorRecordingScheduleObjectOrm.next();		
				recordingScheduleMappingRepository.delete(recordingScheduleObjectOrm);		
			}
			recordingScheduleOrm.getRecordingScheduleMappingList().clear();
		}
		
		List<RecordingScheduleMapping>  listOfRecordingScheduleMapping = recordingSchedule.getRecordingScheduleMapping();
		if( listOfRecordingScheduleMapping !=null)	
			{
			Iterator<RecordingScheduleMapping> iteratorRecordingScheduleMapping = listOfRecordingScheduleMapping.iterator();

			while(iteratorRecordingScheduleMapping.hasNext())
			{
				RecordingScheduleMapping recordingScheduleMapping = iteratorRecordingScheduleMapping.next();
				RecordingScheduleMappingORM recordingScheduleMappingOrm= new RecordingScheduleMappingORM();
		
				recordingScheduleMappingOrm.setRecordingSchedule(recordingScheduleOrm);
				recordingScheduleMappingOrm.setEventType(recordingScheduleMapping.getEventType());
		
				recordingScheduleMappingOrm.setSchedule(scheduleRepository.findOne(recordingScheduleMapping.getScheduleUID()));
		
				recordingScheduleOrm.getRecordingScheduleMappingList().add(recordingScheduleMappingOrm);	
			}	
		}
		return ;
	}


	
	/**
	 * Copies the scalar fields but not the GUID, so the stored row keeps its identity. Schedule
	 * objects are replaced in the same delete, clear and rebuild pattern used for mappings. The
	 * entity passed in is the one returned.
	 */
	private ScheduleORM convert( ScheduleORM  scheduleOrm, Schedule schedule, HolidaySchedule holidaySchedule)
	{
		scheduleOrm.setDescription (schedule.getDescription());
		scheduleOrm.setName (schedule.getName());
		scheduleOrm.setNameExt (schedule.getNameExt());
		scheduleOrm.setParentGuid (schedule.getParentUID());
		scheduleOrm.setScheduleType(schedule.getScheduleType());
		scheduleOrm.setType (schedule.getType());
		scheduleOrm.setUseHoliday(schedule.isUseHoliday());
		
		if(scheduleOrm.getScheduleObject() !=null && scheduleOrm.getScheduleObject().size()> 0)	
		{
			Iterator<ScheduleObjectORM> iteratorScheduleObjectOrm = scheduleOrm.getScheduleObject().iterator();
			while( iteratorScheduleObjectOrm.hasNext())
			{
				ScheduleObjectORM  scheduleObjectOrm =  iteratorScheduleObjectOrm.next();		
				scheduleObjectRepository.delete(scheduleObjectOrm);		
			}
			scheduleOrm.getScheduleObject().clear();
		}
		
		List<ScheduleObject>  listOfScheduleObject = schedule.getScheduleObject();
		Iterator<ScheduleObject> iteratorScheduleObject = listOfScheduleObject.iterator();
		while(iteratorScheduleObject.hasNext())
		{
			ScheduleObject  scheduleobject = iteratorScheduleObject.next();
			ScheduleObjectORM	scheduleobjectOrm= new ScheduleObjectORM();
			scheduleobjectOrm.setSchedule(scheduleOrm);
			scheduleobjectOrm.setEndTime(scheduleobject.getEndTime());
			scheduleobjectOrm.setStartTime(scheduleobject.getStartTime());
			scheduleobjectOrm.setSubType(scheduleobject.getSubType());
			
			// Regular objects come first and holiday objects are appended after them. For example,
			// two request objects plus three holiday objects leave five objects.
			scheduleOrm.getScheduleObject().add(scheduleobjectOrm);
		}
		
		if( holidaySchedule != null)
		{
			List<ScheduleObject>  listOfHolidayScheduleObject = holidaySchedule.getScheduleObject();
			if(listOfHolidayScheduleObject !=null )
			{
				for(  ScheduleObject  holidayScheduleobject : listOfHolidayScheduleObject)
				{
					ScheduleObjectORM	scheduleobjectOrm= new ScheduleObjectORM();
					scheduleobjectOrm.setSchedule(scheduleOrm);
					scheduleobjectOrm.setEndTime(holidayScheduleobject.getEndTime());
					scheduleobjectOrm.setStartTime(holidayScheduleobject.getStartTime());
					scheduleobjectOrm.setSubType(holidayScheduleobject.getSubType());
					
					scheduleOrm.getScheduleObject().add(scheduleobjectOrm);
				}
			}
		}
		return scheduleOrm;
	}


}
