/*
 * Keeps the domain's license records in the license repository and converts them to and from the
 * LicenseWebModel shape. After construction it registers a repeating LicenseJob with the scheduler
 * and hands it the config service, the MQ service and this service in a data map. updateSMLicenses
 * replaces all stored licenses of the first domain with a new list. The find, save and delete
 * methods act on single licenses or on all licenses of one guid. convert and getLicenseWebModel
 * mirror each other field for field, so a field added to one must be added to the other.
 */
package com.allemex.tsm.service.license;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.License;
import com.allemex.tsm.model.component.LicenseWebModel;
import com.allemex.tsm.model.component.LicenseWebModelList;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.LicenseRepository;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class LicenseService {
    /**
     * JOB_NAME names the job in the scheduler; CONFIG_SERVICE, MQ_SERVICE, LICENSE_SERVICE,
     * FIRST_EXECUTE and LICENSE_STATUS are the keys of the job data map built in enqueLicenseJob.
     */
    static String JOB_NAME = "LicenseJob";
    static String TRIGGER_NAME = "LicenseTrigger";
    static String CONFIG_SERVICE = "ServiceName";
    static String MQ_SERVICE = "MQ_SERVICE";
    static String LICENSE_SERVICE = "LICENSE_SERVICE";
    static String UNMARSHALLER = "license-unmarshaller";
    static String FIRST_EXECUTE = "FirstExecute";
    static String LICENSE_STATUS = "LicenseStatus";

    private final IMqService mqService;
    private final ConfigShareService configService;
    private final SchedulerService schedulerService;
    private final LicenseRepository licenseRepository;
    private final DomainRepository domainRepository;


    @Autowired
    public LicenseService(final IMqService mqService,
                          final ConfigShareService configService,
                          final SchedulerService schedulerService,
                          final LicenseRepository licenseRepository,
                          final DomainRepository domainRepository
    ) {
        this.mqService = mqService;
        this.configService = configService;
        this.schedulerService = schedulerService;
        this.licenseRepository = licenseRepository;
        this.domainRepository = domainRepository;
    }

    /**
     * Runs once after dependency injection, so every constructor field is set before the data map
     * captures it. The map seeds the job with FIRST_EXECUTE true and LICENSE_STATUS 0, and gives
     * it a reference to this service under LICENSE_SERVICE.
     */
    @PostConstruct
    private void enqueLicenseJob() {
        Map<String, Object> data = new HashMap<>();
        data.put(CONFIG_SERVICE, configService);
        data.put(MQ_SERVICE, mqService);
        data.put(LICENSE_SERVICE, this);
        data.put(FIRST_EXECUTE, true);
        data.put(LICENSE_STATUS, 0);

        // Registered in the license job group; the first run waits for the DELAY argument, then
        // repeats forever at the INTERVAL argument, both in the scheduler's units.
        schedulerService.addDelayedRepeatJob(
                LicenseJob.class,
                TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_LICENSE,
                JOB_NAME,
                5000,                                               // DELAY
                SchedulerService.REPEAT_FOREVER,
                42480000,                                           // INTERVAL
                data
        );
    }


    /**
     * Update Licenses
     *
     * @param currentLicenses LicenseWebModelList
     */
    public void updateSMLicenses(LicenseWebModelList currentLicenses) {
        // Existence is checked with the domain UID as the key before every row carrying that guid
        // is removed, so the new list replaces the old one instead of merging with it.
        if (licenseRepository.exists(getDomainUID())) {
            licenseRepository.deleteByGuid(getDomainUID());
        }
        // An empty list leaves the domain with no licenses. getDomainUID queries the domain
        // repository again on each pass, and saveLicense overwrites each model's uid with it.
        if (currentLicenses.getLicense().size() != 0) {
            for (LicenseWebModel license :  currentLicenses.getLicense()) {
                saveLicense(getDomainUID(), license);
            }
        }

    }

    public LicenseWebModelList findAll() {
        LicenseWebModelList licenseList = new LicenseWebModelList();
        Iterable<License> licenses = licenseRepository.findAll();
        for (License license : licenses) {
            licenseList.addLicense(getLicenseWebModel(license));
        }
        return licenseList;
    }

    /**
     * A null result from findByGuid is treated as no licenses, giving an empty list.
     */
    public LicenseWebModelList findLicenseListById (String uid) {
        LicenseWebModelList licenseLists = new LicenseWebModelList();
        List<License> licenseList = licenseRepository.findByGuid(uid);
        if (licenseList != null) {
            for(License license : licenseList){
                licenseLists.addLicense(getLicenseWebModel(license));
            }
        }
        return licenseLists;
    }

    /**
     * Changes the caller's model by stamping uid onto it, then saves a newly converted entity
     * whose guid is that uid.
     */
    public void saveLicense (String uid, LicenseWebModel license) {
        license.setUid(uid);
        licenseRepository.save(convert(license));
    }

    public void saveLicenses (String uid, List<LicenseWebModel> licenses) {
        for (LicenseWebModel license :  licenses) {
            saveLicense(uid, license);
        }
    }



    /**
     * When license_id is given, only that license is removed and guid is ignored; when license_id
     * is null, all licenses of guid are removed. Both paths check first, so deleting something
     * absent does nothing.
     */
    public void deleteLicense (String guid, String license_id) {
        if (license_id != null) {
            if (licenseRepository.exists(license_id)) {
                licenseRepository.delete(license_id);
            }
        } else {
            List<License> licenseList = licenseRepository.findByGuid(guid);
            if (licenseList != null && licenseList.size() != 0) {
                licenseRepository.deleteByGuid(guid);
            }
        }
    }

    public License convert (LicenseWebModel licenseWebModel) {
        License license = new License();
        license.setActivate(licenseWebModel.getActivate());
        license.setLicenseId(licenseWebModel.getLicenseID());
        license.setProductName(licenseWebModel.getProductName());
        license.setServerName(licenseWebModel.getServerName());
        license.setGuid(licenseWebModel.getUid());
        return license;
    }

    /**
     * Uses the first entry from the domain repository; with no domain stored, List.get(0) throws
     * IndexOutOfBoundsException, which fails callers such as updateSMLicenses.
     */
    public String getDomainUID() {
        return domainRepository.findAll().get(0).getGuid();
    }


    private LicenseWebModel getLicenseWebModel(License license) {
        LicenseWebModel licenseWebModel = new LicenseWebModel();
        licenseWebModel.setActivate(license.getActivate());
        licenseWebModel.setLicenseID(license.getLicenseId());
        licenseWebModel.setProductName(license.getProductName());
        licenseWebModel.setServerName(license.getServerName());
        licenseWebModel.setUid(license.getGuid());
        return licenseWebModel;
    }

}
