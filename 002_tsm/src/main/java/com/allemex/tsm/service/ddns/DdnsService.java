/*
 * Sets up and reports DDNS for this server. At startup it schedules a repeating DdnsJob for each
 * enabled row of the DDNS table, and enableDdns and disableDdns add or remove that job on demand.
 * Packets carry the server IP, the port and sm_guid, all read from ConfigShareService. The status
 * methods read or change only the first row of the table, and every job is scheduled under the
 * same group and name.
 */
package com.allemex.tsm.service.ddns;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.SsmDdns;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.system.ddns.DdnsResponse;
import com.allemex.tsm.model.system.ddns.DdnsStatus;
import com.allemex.tsm.model.system.ddns.RegisterPacket;
import com.allemex.tsm.repository.SsmDdnsRepository;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
public class DdnsService extends Thread
{
    private static final Logger logger = LoggerFactory.getLogger(DdnsService.class.getPackage().getName());

    /**
     * Job name and group shared by every scheduled DdnsJob; disableDdns uses them to delete the
     * job.
     */
    String JOB_NAME = "DdnsJob";
    TSMScheduler.TSM_SCHEDULE_GROUP JOB_GROUP = TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DDNS;

    /**
     * The same status values and job data keys that DdnsJob reads; the enable flag is stored as 1
     * or 0.
     */
    int DDNS_SUCCESS = 200;
    int DDNS_FAIL = 400;
    int NONE = 0;
    int REGISTER = 1;
    int ALIVE = 2;
    int DDNS_ENABLE = 1;
    int DDNS_DISABLE = 0;

    String DDNS_STATUS = "ddns.status";
    String DDNS_ID = "ddns.id";
    String DDNS_IP = "ddns.ip";
    String DDNS_HTTP_PORT = "ddns.http.port";
    String DDNS_MAC = "ddns.mac";

    @Autowired
    private ConfigShareService configService;
    @Autowired
    private SchedulerService schedulerService;
    @Autowired
    private SsmDdnsRepository ddnsRepository;

    /**
     * Starts this bean's thread once its dependencies are injected, so the database read and job
     * scheduling in run happen on that separate thread.
     */
    @PostConstruct
    public void activate()
    {
        start();
    }

    @Override
    public void run()
    {
        List<SsmDdns> ddnsList = ddnsRepository.findAll();

        for (SsmDdns ddns : ddnsList)
        {
            // Disabled rows are skipped. Each enabled row gets a job that starts at status NONE,
            // so its first run registers before sending alive packets.
            if (ddns.getEnable() == DDNS_ENABLE)
            {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put(DDNS_ID, ddns.getDdnsId());
                data.put(DDNS_IP, configService.getConfig("server.ip"));
                data.put(DDNS_HTTP_PORT, configService.getConfig("server.port"));
                data.put(DDNS_MAC, configService.getConfig("sm_guid"));
                data.put(DDNS_STATUS, NONE);
                // The full data map is built first, because DdnsJob reads every one of these keys
                // from it.
                schedulerService.addDelayedRepeatJob(DdnsJob.class, JOB_GROUP,
                        JOB_NAME, 10, SchedulerService.REPEAT_FOREVER, 180000,
                        data);
            }
        }
    }

    /**
     * Reports only the first row; with an empty table, the returned DdnsStatus keeps its default
     * fields.
     */
    public DdnsStatus getDdnsStatus()
    {
        DdnsStatus ddnsStatus = new DdnsStatus();
        List<SsmDdns> ddnsList = ddnsRepository.findAll();
        if (ddnsList.size() != 0)
        {
            SsmDdns ddns = ddnsList.get(0);
            ddnsStatus.setActive(ddns.getEnable());
            ddnsStatus.setDdnsId(ddns.getDdnsId());
            ddnsStatus.setStatus(ddns.getStatus());
        }
        return ddnsStatus;
    }

    public DdnsStatus enableDdns(String ddnsId) throws TSMException
    {
        RegisterPacket registerPkt = null;

        registerPkt = new RegisterPacket.Builder(ddnsId)
                .ip(configService.getConfig("server.ip"))
                .httpPort(configService.getConfig("server.port"))
                .mac(configService.getConfig("sm_guid")).build();

        // Registration happens here, immediately. On success the job is seeded with REGISTER, so
        // its first run sends an alive packet instead of registering again.
        DdnsResponse registerRes = registerPkt.sendRegisterPacket();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put(DDNS_ID, ddnsId);
        data.put(DDNS_IP, configService.getConfig("server.ip"));
        data.put(DDNS_HTTP_PORT, configService.getConfig("server.port"));
        data.put(DDNS_MAC, configService.getConfig("sm_guid"));

        if (registerRes.getResCode() == DDNS_SUCCESS)
            data.put(DDNS_STATUS, REGISTER);
        else
            data.put(DDNS_STATUS, NONE);

        // The job is scheduled even when registration fails; with status NONE, each run retries
        // registration.
        schedulerService.addDelayedRepeatJob(DdnsJob.class, JOB_GROUP, JOB_NAME, 10, SchedulerService.REPEAT_FOREVER, 180000, data);

        // The raw response code, not a NONE, REGISTER or ALIVE value, is stored as the row's
        // status; for example, a successful call stores 200.
        DdnsStatus ddnsStatus = updateDdnsStatus(DDNS_ENABLE, ddnsId, registerRes.getResCode());

        if (registerRes.getResCode() != DDNS_SUCCESS)
        {
            logger.info("DDNS REGISTER FAIL : DDNS ID(" + ddnsId + ")");
        }
        else
        {
            logger.info("DDNS REGISTER SUCCESS : DDNS ID(" + ddnsId + ")");
        }
        
        return ddnsStatus;
    }

    /**
     * Deletes the scheduled job first, then clears the enable flag on the first row's object; no
     * save call appears here. With an empty table, the returned status keeps its default fields.
     */
    public DdnsStatus disableDdns() throws TSMException
    {
        schedulerService.deleteJob(JOB_GROUP, JOB_NAME);

        DdnsStatus ddnsStatus = new DdnsStatus();

        List<SsmDdns> ddnsList = ddnsRepository.findAll();
        if (ddnsList.size() != 0)
        {
            SsmDdns ddns = ddnsList.get(0);
            ddns.setEnable(DDNS_DISABLE);

            ddnsStatus.setActive(ddns.getEnable());
            ddnsStatus.setDdnsId(ddns.getDdnsId());
            ddnsStatus.setStatus(ddns.getStatus());
        }

        return ddnsStatus;
    }

    /**
     * Overwrites enable, ID and status on the first row and returns the same values.
     * findAll().get(0) throws IndexOutOfBoundsException when the table is empty.
     */
    public DdnsStatus updateDdnsStatus(int enable, String ddnsId, int status)
    {
        SsmDdns ddns = ddnsRepository.findAll().get(0);
        DdnsStatus ddnsStatus = new DdnsStatus();

        ddns.setEnable(enable);
        ddns.setDdnsId(ddnsId);
        ddns.setStatus(status);

        ddnsStatus.setActive(enable);
        ddnsStatus.setDdnsId(ddnsId);
        ddnsStatus.setStatus(status);

        return ddnsStatus;
    }
}
