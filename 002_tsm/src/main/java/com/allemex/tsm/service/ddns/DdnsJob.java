/*
 * Quartz job that keeps one DDNS registration alive through a three-state cycle stored under
 * ddns.status in the job's data map. State 0 sends a register packet and then an alive packet;
 * states 1 and 2 send only an alive packet. A success moves 0 to 1 and moves 1 or 2 to 2, and any
 * failure resets the state to 0, so the next run registers again. The annotation makes Quartz
 * store the updated map, so each run sees the state the previous run left.
 */
package com.allemex.tsm.service.ddns;

import com.allemex.tsm.model.system.ddns.AlivePacket;
import com.allemex.tsm.model.system.ddns.DdnsResponse;
import com.allemex.tsm.model.system.ddns.RegisterPacket;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PersistJobDataAfterExecution
public class DdnsJob implements Job
{
    private static final Logger logger = LoggerFactory.getLogger(DdnsJob.class.getPackage().getName());

    /**
     * Response code that each packet must return to count as success.
     */
    private static final int DDNS_SUCCESS = 200;

    /**
     * Values for ddns.status, matching the ones DdnsService puts into the job data.
     */
    private static final int NONE = 0;
    private static final int REGISTER = 1;
    private static final int ALIVE = 2;

    /**
     * Keys of the job data map, filled in by DdnsService when it schedules this job.
     */
    private static final String DDNS_STATUS = "ddns.status";
    private static final String DDNS_ID = "ddns.id";
    private static final String DDNS_IP = "ddns.ip";
    private static final String DDNS_HTTP_PORT = "ddns.http.port";
    private static final String DDNS_MAC = "ddns.mac";

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        JobDataMap data = context.getJobDetail().getJobDataMap();

        // A status outside 0, 1 and 2 matches no branch, so that run sends nothing and leaves the
        // map unchanged.
        int status = data.getInt(DDNS_STATUS);

        if (status == 0)
        {
            RegisterPacket registerPkt = new RegisterPacket.Builder(data.getString(DDNS_ID))
                    .ip(data.getString(DDNS_IP))
                    .httpPort(data.getString(DDNS_HTTP_PORT))
                    .mac(data.getString(DDNS_MAC)).build();

            // From state 0, both packets must return 200 to reach status 1; for example, register
            // 200 followed by alive 500 leaves the status at 0.
            DdnsResponse registerRes = registerPkt.sendRegisterPacket();

            if (registerRes.getResCode() != DDNS_SUCCESS)
            {
                data.put(DDNS_STATUS, NONE);
                logger.info("[DDNS] {} REGISTER FAIL", data.getString(DDNS_ID));
            }
            else
            {
                logger.info("[DDNS] {} REGISTER SUCCESS", data.getString(DDNS_ID));

                // The alive packet reuses the IP key as its address and the HTTP port key as its
                // port.
                AlivePacket alivePkt = new AlivePacket.Builder(data.getString(DDNS_ID))
                        .address(data.getString(DDNS_IP))
                        .port(data.getString(DDNS_HTTP_PORT)).build();

                DdnsResponse aliveRes = alivePkt.sendAlivePacket();

                if (aliveRes.getResCode() == DDNS_SUCCESS)
                {
                    data.put(DDNS_STATUS, REGISTER);
                    logger.info("[DDNS] {} ALIVE SUCCESS", data.getString(DDNS_ID));
                }
                else
                {
                    data.put(DDNS_STATUS, NONE);
                    logger.info("[DDNS] {} ALIVE FAIL", data.getString(DDNS_ID));
                }
            }
        }

        else if (status == 1)
        {

            // No register packet is sent in this state; a successful alive moves the cycle on to
            // 2.
            AlivePacket alivePkt = new AlivePacket.Builder(data.getString(DDNS_ID))
                    .address(data.getString(DDNS_IP))
                    .port(data.getString(DDNS_HTTP_PORT)).build();

            DdnsResponse aliveRes = alivePkt.sendAlivePacket();

            if (aliveRes.getResCode() == DDNS_SUCCESS)
            {
                data.put(DDNS_STATUS, ALIVE);
                logger.info("[DDNS] {} ALIVE SUCCESS", data.getString(DDNS_ID));
            }
            else
            {
                data.put(DDNS_STATUS, NONE);
                logger.info("[DDNS] {} ALIVE FAIL", data.getString(DDNS_ID));
            }
        }

        else if (status == 2)
        {
            // Repeats the same alive exchange as state 1, and stays at 2 for as long as it keeps
            // succeeding.
            AlivePacket alivePkt = new AlivePacket.Builder(data.getString(DDNS_ID))
                    .address(data.getString(DDNS_IP))
                    .port(data.getString(DDNS_HTTP_PORT)).build();

            DdnsResponse aliveRes = alivePkt.sendAlivePacket();

            if (aliveRes.getResCode() == DDNS_SUCCESS)
            {
                data.put(DDNS_STATUS, ALIVE);
                logger.info("[DDNS] {} ALIVE SUCCESS", data.getString(DDNS_ID));
            }
            else
            {
                data.put(DDNS_STATUS, NONE);
                logger.info("[DDNS] {} ALIVE FAIL", data.getString(DDNS_ID));
            }
        }
    }
}
