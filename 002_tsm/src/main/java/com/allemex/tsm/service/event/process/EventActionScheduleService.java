/*
 * Decides whether a UTC moment falls inside a stored schedule by evaluating each of the schedule's
 * entries through the cron expression service. A blank schedule id falls back to the first
 * schedule of type 4, and an id with no stored schedule counts as always in schedule. Schedules
 * that opt into holidays are first checked against a type-3 holiday schedule. When the moment is a
 * holiday, the type-3 holiday daily schedule decides the result in place of the schedule's own
 * entries.
 */
package com.allemex.tsm.service.event.process;

import com.allemex.tsm.domain.ScheduleORM;
import com.allemex.tsm.domain.ScheduleObjectORM;
import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.repository.ScheduleRepository;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.service.event.search.CronExpressionService;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventActionScheduleService {

    private static final Logger logger = LoggerFactory.getLogger(EventActionScheduleService.class.getName());

    private final SsmRuleRepository cepRuleDAO;

    private final ScheduleRepository scheduleRepository;

    private final CronExpressionService cronBuilder;

    /**
     * Compared with isUseHoliday(): a schedule whose flag equals this false value is judged only
     * by its own entries, skipping the holiday lookup.
     */
    private static boolean USE_ONLY_THIS_SCHEDULE = false;

    @Autowired
    public EventActionScheduleService(SsmRuleRepository cepRuleDAO, CronExpressionService cronBuilder,
                                      ScheduleRepository scheduleRepository) {
        this.cepRuleDAO = cepRuleDAO;
        this.cronBuilder = cronBuilder;
        this.scheduleRepository = scheduleRepository;
    }

    /**
     * Takes the single schedule the repository returns for type 4 and gives its guid, or null when
     * no such schedule exists.
     */
    private String getDefaultScheduleUid() {
        ScheduleORM schedule = scheduleRepository.findTopByScheduleType(4L);
        if (schedule == null)
            return null;
        return schedule.getGuid();
    }

    /**
     * Parse errors from cron evaluation are logged and reported as false, so a schedule that
     * cannot be parsed never lets the rule fire.
     */
    public boolean isInSchedule(String scheduleUID, long presentUTCTime, String ruleUid) {

        // Looked up even when scheduleUID is valid, because checkTheSchedule needs the default id
        // to reassign the rule if the stored schedule has gone.
        String defaultScheduleID = getDefaultScheduleUid();

        if (scheduleUID == null || Objects.equals(scheduleUID, "")) {
            logger.error ("[SCHEDULE] Schedule ID({}) is wrong value, so apply default schedule.", scheduleUID);
            scheduleUID = defaultScheduleID;
        }

        boolean result = false;
        try {
            result = checkTheSchedule(scheduleUID, presentUTCTime, defaultScheduleID, ruleUid);
        } catch (ParseException e) {
            logger.error ("Schedule parsing - {}", e.getMessage());
        }
        return result;
    }

    private boolean checkTheSchedule(String scheduleUID, long presentUTCTime, String defaultScheduleID, String ruleUid)
            throws ParseException {
        ScheduleORM  scheduleOrm = scheduleRepository.findOne(scheduleUID);
        boolean result;
        if (scheduleOrm != null) {
            result = checkSchedule(presentUTCTime, scheduleOrm);
        } else {
            logger.info("schedule id[{}] information is delete or not exist", scheduleUID);
            // The rule's schedule id is switched to the default in memory. The result is still
            // true, so a deleted schedule never blocks the rule.
            SsmRule rule = cepRuleDAO.findOne(ruleUid);
            if (rule != null){
                rule.setScheduleGuid(defaultScheduleID);
            }
            result = true;
        }
        return result;
    }

    /**
     * Scans type-3 schedules in repository order and returns the first one holding any entry whose
     * subtype is not 3, or null if none has one.
     */
    private ScheduleORM getHolidaySchedule() {
        List<ScheduleORM> listOfHolidayScheduleOrm = scheduleRepository.findByScheduleType(3L);

        for (ScheduleORM holidayScheduleOrm : listOfHolidayScheduleOrm) {
            List<ScheduleObjectORM> listOfScheduleObjectOrm = holidayScheduleOrm.getScheduleObject();
            for (ScheduleObjectORM scheduleObjectOrm : listOfScheduleObjectOrm) {

                if (scheduleObjectOrm.getSubType() != 3L) {
                    return holidayScheduleOrm;
                }

            }
        }
        return null;
    }

    /**
     * Counterpart of getHolidaySchedule: returns the first type-3 schedule holding an entry of
     * subtype 3. A schedule with entries of subtypes 1 and 3 would be returned by both methods.
     */
    private ScheduleORM getHolidayDailySchedule() {
        List<ScheduleORM> listOfHolidayScheduleOrm = scheduleRepository.findByScheduleType(3L);

        for (ScheduleORM scheduleOrm : listOfHolidayScheduleOrm) {
            List<ScheduleObjectORM> listOfScheduleObjectOrm = scheduleOrm.getScheduleObject();
            for (ScheduleObjectORM scheduleObjectOrm : listOfScheduleObjectOrm) {

                if (scheduleObjectOrm.getSubType() == 3L) {
                    return scheduleOrm;
                }

            }
        }
        return null;
    }

    /**
     * Variant without a rule: a missing schedule still yields true, but ParseException propagates
     * to the caller instead of becoming false.
     */
    public boolean isInSchedule(String scheduleUID, long presentUTCTime) throws ParseException {

        if (scheduleUID == null || Objects.equals(scheduleUID, "")) {
            logger.error ("[SCHEDULE] Schedule ID({}) is wrong value, so apply default schedule.", scheduleUID);
            scheduleUID = getDefaultScheduleUid();
        }

        ScheduleORM  scheduleOrm = scheduleRepository.findOne(scheduleUID);
        boolean result;
        if (scheduleOrm != null) {
            result = checkSchedule(presentUTCTime, scheduleOrm);
        } else {
            logger.info("schedule id[{}] information is delete or not exist", scheduleUID);
            result = true;
        }
        return result;
    }

    private boolean checkSchedule(long presentUTCTime, ScheduleORM scheduleOrm) throws ParseException {
        boolean result;
        // Example: when isUseHoliday() is true and the holiday schedule matches the moment, the
        // holiday daily schedule replaces scheduleOrm's entries. Otherwise scheduleOrm's own
        // entries decide.
        if (scheduleOrm.isUseHoliday() == USE_ONLY_THIS_SCHEDULE) {
            result = isInDailySchedule(scheduleOrm, presentUTCTime);
        } else {
            ScheduleORM holidaySchedule = getHolidaySchedule();
            boolean isHoliday = isScheduled(holidaySchedule, presentUTCTime);
            if (isHoliday) {
                // If no holiday daily schedule exists, isInDailySchedule receives null and returns
                // false, so every holiday moment is out of schedule.
                ScheduleORM holidayDailySchedule = getHolidayDailySchedule();
                result = isInDailySchedule(holidayDailySchedule, presentUTCTime);
            } else {
                result = isInDailySchedule(scheduleOrm, presentUTCTime);
            }
        }
        return result;
    }

    /**
     * True as soon as any entry satisfies the cron check for the schedule's type. A null schedule
     * or an empty entry list gives false.
     */
    private boolean isInDailySchedule(ScheduleORM schedule, long presentUTCTime) throws ParseException {

        boolean result = false;
        if (schedule == null || schedule.getScheduleObject() == null || schedule.getScheduleObject().size() <= 0) {
            return false;
        }

        for (ScheduleObjectORM scheduleObject : schedule.getScheduleObject()) {

            if (cronBuilder.isNormaldaySatisfiedBy(schedule.getScheduleType(), scheduleObject, presentUTCTime)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isScheduled(ScheduleORM holidaySchedule, long presentUTCTime) throws ParseException {

        boolean result = false;

        // A missing holiday schedule or a negative timestamp means "not a holiday", so the caller
        // falls back to the regular schedule.
        if (holidaySchedule == null || presentUTCTime < 0 )
            return result;

        for (ScheduleObjectORM holidayScheduleObject : holidaySchedule.getScheduleObject()) {
            if (cronBuilder.isNormaldaySatisfiedBy(holidaySchedule.getScheduleType(), holidayScheduleObject, presentUTCTime)){
                result = true;
                break;
            }
        }
        return  result;
    }

}
