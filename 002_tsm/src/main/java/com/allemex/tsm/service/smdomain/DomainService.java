/*
 * Manages the single domain record and the settings tied to it: NTP options, domain fields
 * mirrored into shared configuration, log and announcement expiry jobs, and SSL certificate calls
 * passed through to SSLCertService. Reads take the first row from findAll; updates write entity
 * fields and configuration keys, and a changed log expiry period triggers an immediate purge plus
 * rescheduled jobs. executeNtpJob caches the last NTP sync time in a field and getNtpInfo reads it
 * back, so it is empty until a sync with NTP enabled has run.
 */
package com.allemex.tsm.service.smdomain;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.domain.SsmNTP;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.smdomain.Domain;
import com.allemex.tsm.repository.AnnouncementRepository;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.LogAnalysisRepository;
import com.allemex.tsm.repository.LogRepository;
import com.allemex.tsm.service.action.ActionScheduler;
import com.allemex.tsm.service.action.schedule.ActionDelExpireEventLog;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;
import com.allemex.tsm.service.sslcert.SSLCertService;
import com.allemex.tsm.service.system.NTPService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
public class DomainService {
    private static final Logger logger = LoggerFactory.getLogger(DomainService.class.getName());
    private final DomainRepository domainrepository;
    private final ConfigShareService configurator;
    private final SchedulerService schedulerService;
    private final SSLCertService sslCertService;
    private final ActionScheduler actionScheduler;
    private final AnnouncementRepository announcementRepository;

    private final LogAnalysisRepository logAnalysisRepository;
    private final LogRepository logRepository;

    private final NTPService ntpService;

    /**
     * Kept only in memory, not in the domain row; set by executeNtpJob when NTP is enabled and
     * returned by getNtpInfo, so it stays null until then.
     */
    private String lastSyncTime;

    @Autowired
    public DomainService(DomainRepository domainrepository, ConfigShareService configurator, SchedulerService schedulerService, SSLCertService sslCertService, ActionScheduler actionScheduler, AnnouncementRepository announcementRepository, LogAnalysisRepository logAnalysisRepository, LogRepository logRepository, NTPService ntpService) {
        this.domainrepository = domainrepository;
        this.configurator = configurator;
        this.schedulerService = schedulerService;
        this.sslCertService = sslCertService;
        this.actionScheduler = actionScheduler;
        this.announcementRepository = announcementRepository;
        this.logAnalysisRepository = logAnalysisRepository;
        this.logRepository = logRepository;
        this.ntpService = ntpService;
    }

    /**
     * False only for a count of zero; one or more rows gives true.
     */
    public boolean checkDomain() {
        long count = domainrepository.count();
        if ( count != 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public void updateNtp(SsmNTP ntpInfo) {
        List<DomainORM> domainList = domainrepository.findAll();
        // Only the first row from findAll is treated as the domain; an empty table makes get(0)
        // throw IndexOutOfBoundsException.
        DomainORM domainOrm = domainList.get(0);
        if( domainOrm != null) {
            domainOrm.setNtpEnabled(ntpInfo.isNtpEnabled());
            domainOrm.setNtpHostName(ntpInfo.getNtpHostName());
            domainOrm.setNtpServerEnabled(ntpInfo.isNtpServerEnabled());
            domainOrm.setNtpSyncInterval(ntpInfo.getNtpSyncInterval());

            // The new values are set on the entity and applied to the NTP service right away; this
            // method makes no explicit repository save.
            executeNtpJob(domainOrm);
        }
    }

    /**
     * With a null entity the NTP client is switched off, and the service restarts only when
     * setUseNTPClient reports true.
     */
    public void executeNtpJob(DomainORM domainOrm) {
        try{
            if(domainOrm != null) {
                ntpService.updateNtpInfo(domainOrm);

                if(domainOrm.isNtpEnabled()) {
                    // The cached time is refreshed only while NTP is on, so turning NTP off leaves
                    // the previous value visible through getNtpInfo.
                    lastSyncTime = ntpService.getLastSyncTime();
                }
            } else {
                if( ntpService.setUseNTPClient(false) ) {
                    ntpService.restartService();
                }
            }
        }
        catch (Exception | LinkageError e) { // no Windows time service here: the settings are only stored
            e.printStackTrace();
        }
    }

    /**
     * The returned object is never null; when the first row is null it keeps its default fields.
     */
    public SsmNTP getNtpInfo() {
        SsmNTP ntpInfo = new SsmNTP();

        List<DomainORM> domainList = domainrepository.findAll();
        DomainORM domainOrm = domainList.get(0);
        if(domainOrm != null) {
            ntpInfo.setNtpEnabled(domainOrm.isNtpEnabled());
            ntpInfo.setNtpHostName(domainOrm.getNtpHostName());
            ntpInfo.setNtpServerEnabled(domainOrm.isNtpServerEnabled());
            ntpInfo.setNtpSyncInterval(domainOrm.getNtpSyncInterval());
            ntpInfo.setLastSyncTime(lastSyncTime);
        }

        return ntpInfo;
    }

    public Domain getDomainInformation() {
        // Stays null when the first row is null.
        Domain domain = null;
        List<DomainORM> domainList = domainrepository.findAll();
        DomainORM domainOrm = domainList.get(0);
        if(domainOrm != null) {
            domain = Conversion.convert(domainOrm);

            String systemManagerOID = configurator.getConfig( "sm_guid" ); // Get System Manager OID
            // A replication value of 0 reports the local sm_guid; any other value reports the
            // replication OID padded to 20 characters.
            long checkReplication = configurator.getConfigLong( "tsm.system.replication" );
            if( checkReplication  == 0 ) {
            	domain.setSystemManagerOID( systemManagerOID );
            } else {
            	// if Replication, get replication oid
            	String replicationOID = configurator.getConfig( "tsm.system.replication.oid" );
            	replicationOID = makeProperOID( replicationOID);
            	domain.setSystemManagerOID( replicationOID );
            }  
        }
        return domain;
    }

    public void updateDomainInformation(Domain domain, String requesterUID) {
        // Read before it is overwritten below, so the final comparison can tell whether the jobs
        // need rescheduling; e.g. old 30 and new 30 skips it, old 30 and new 7 reschedules with 7.
        int logExpirePeriodInDay = configurator.getConfigInt("tsm.log.expire.period");
        DomainORM domainOrm = domainrepository.findOne(domain.getUid());
        // Several of the same values are also mirrored into configuration keys below.
        convert(domainOrm, domain);

        configurator.setConfigLong("tsm.event.keepDevice", domain.getKeepDeviceEvent());
        configurator.setConfigLong("tsm.user.password.misscount", domain.getPasswordMissCount());
        configurator.setConfigLong("tsm.user.password.changeperiod", domain.getPasswordChangePeriod());
        configurator.setConfigLong("tsm.user.lock.time", domain.getLockMaintainTime() );
        // Only an event filter value of exactly 1 enables filtering; any other number stores
        // false.
        configurator.setConfigBoolean("tsm.event.filtering", domain.getEventFilter() == 1L);
        configurator.setConfigLong("tsm.log.expire.period", domain.getLogExpireDay());

        if( logExpirePeriodInDay != domain.getLogExpireDay()) {
            // The day count is narrowed from long to int for the scheduling call.
            int newExpiredDay = (int) domain.getLogExpireDay();
            rescheduleLogExpireJob(newExpiredDay);
        }
    }

    /**
     * Purges logs older than the new period at once, restarts the log expiry job, then replaces
     * the announcement expiry job.
     */
    public void rescheduleLogExpireJob( int newExpiredDay ) {
        String dbPort = configurator.getConfig( "tsm.db.port" );
        ActionDelExpireEventLog expireLog = new ActionDelExpireEventLog();

        logger.warn("[LOG] GabageCollecting expired logs before {} days", newExpiredDay);
        expireLog.doAction( newExpiredDay, dbPort );

        actionScheduler.restartLogExpiredJob();

        // 공지사항 만료 스케줄 작업 갱신
        schedulerService.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_EXPIRED_ANNOUNCE, "announcement");
        // The job is deleted and re-added under the same group and name, receiving the new period
        // and the repository through this map.
        Map<String, Object> serviceObject = new HashMap<>();
        serviceObject.put("tsm.log.expire.period", newExpiredDay);
        serviceObject.put("AnnouncementRepository", announcementRepository);
        // The cron expression fires every day at midnight, with second, minute and hour all 0.
        schedulerService.addCronScheduledJob(DeleteExpiredAnnouncement.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_EXPIRED_ANNOUNCE, "announcement", "0 0 0 * * ?", serviceObject);
    }

    public File getCertificate(String secretKey) {
        return sslCertService.getCertificate(secretKey);
    }

    public void uploadCertificate(InputStream inputStream, String keyPassword) {
        // A fixed name means each upload overwrites the previously staged file; the location is
        // joined by plain concatenation, so it must end with a path separator.
        String certFileName = "uploading_public_cert.pfx";
        try {
            try (FileOutputStream certOut = new FileOutputStream(new File(sslCertService.getCertFileLocation() + certFileName))) {
                IOUtils.copy(inputStream, certOut);
            }
            // The caller's stream is replaced by one reading the staged file, so the certificate
            // service reads bytes written and closed by the copy above.
            inputStream = new FileInputStream(new File(sslCertService.getCertFileLocation() + certFileName));
        } catch (IOException e) {
            // A failed copy ends the upload like a failed keystore write.
            throw new TSMException(e, TSMException.Code.SYSTEM_SSL_UPDATE_FAIL);
        }

        sslCertService.uploadCertificate(inputStream, keyPassword);
    }

    public String readCertificateFile(String secretKey) throws TSMException {
        return sslCertService.readCertificateFile(secretKey);
    }

    public boolean updateSSLPolicy(int sslStatus) throws TSMException {
        return sslCertService.updateSSLPolicy(sslStatus);
    }

    public String getSslStatus() {
        return sslCertService.getSslStatus();
    }

    public String isSslEnabled() throws TSMException {
        return sslCertService.isSslEnabled();
    }

    /**
     * Right-pads with '0' up to 20 characters; e.g. an 8-character OID gets 12 zeros, while one of
     * 20 or more is returned unchanged.
     */
    private String makeProperOID(String oid) {
        StringBuilder oidString = new StringBuilder();
        oidString.append( oid );

        int oidlength = oid.length();
        if( oidlength != 20 ) {
            for( int i=oidlength; i<20; i++) {
                oidString.append("0");
            }
        }
        return oidString.toString();
    }

    /**
     * Uid and NTP settings are not copied here; NTP fields change only through updateNtp.
     */
    private void convert(DomainORM domainOrm, Domain domain) {
        domainOrm.setAutoTransfer(domain.getAutoTransfer());
        domainOrm.setDescription(domain.getDescription());
        domainOrm.setEventDiscardDuration(domain.getEventDiscardDuration());
        domainOrm.setEventFilter(domain.getEventFilter());
        domainOrm.setKeepDeviceEvent(domain.getKeepDeviceEvent());
        domainOrm.setLockMaintainTime(domain.getLockMaintainTime());
        domainOrm.setLogExpireDay(domain.getLogExpireDay());
        domainOrm.setName(domain.getName());
        domainOrm.setNameExt(domain.getNameExt());
        domainOrm.setParentGuid(domain.getParentUID());
        domainOrm.setPasswordChangePeriod(domain.getPasswordChangePeriod());
        domainOrm.setPasswordMissCount(domain.getPasswordMissCount());
        domainOrm.setType(domain.getType());
        domainOrm.setVersion(domain.getVersion());
        domainOrm.setGoogleLicenseKey(domain.getGoogleLicenseKey());
    }
}
