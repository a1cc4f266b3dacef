package com.allemex.tsm.service.smdomain;

import com.allemex.tsm.domain.AnnouncementORM;
import com.allemex.tsm.repository.AnnouncementRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DeleteExpiredAnnouncement implements Job {
	/**
	 * Deletes announcements older than the configured expiry period.
	 * 
	 * @param context job context holding the expiry period and the repository
	 * 
	 * @throws JobExecutionException exception
	 * 
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Map<String, Object> service = context.getJobDetail().getJobDataMap();

		int configExpiredTime = (Integer) service.get("tsm.log.expire.period");
		AnnouncementRepository announcementRepository = (AnnouncementRepository) service.get("AnnouncementRepository");

		try {
			DeleteAnnouncement(announcementRepository, configExpiredTime);

		} catch (ParseException e) {
			e.getMessage();
		}
	}

	private void DeleteAnnouncement(AnnouncementRepository announcementRepository, int expiredTime) throws ParseException {

		// get current system time and subtract the expiry period in days
		Date date =  new Date(System.currentTimeMillis());

		Calendar cal  = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, -expiredTime);

		String announcementBefore = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());

		// get list of announcement which is smaller than announcementBefore date
		List<AnnouncementORM> listOfAnnouncementOrm =  announcementRepository.findByAnnouncementDateLessThan(announcementBefore);
		Iterator<AnnouncementORM> iteratorAnnouncementOrm = listOfAnnouncementOrm.iterator();

		while(iteratorAnnouncementOrm.hasNext()){
			AnnouncementORM announcementOrm = iteratorAnnouncementOrm.next();
			announcementRepository.delete(announcementOrm);
		}
	}
}
