/*
 * Lets an operator start a data sync for one site by its uid.
 * FederationService.nonBlockingDataSync returns the MQ messages to send, and the controller sends
 * them on a new thread through AsyncSendMqMsg and IMqService, so the HTTP call returns without
 * waiting for delivery.
 */
package com.allemex.tsm.web.federation;

import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Site;
import com.allemex.tsm.service.federation.AsyncSendMqMsg;
import com.allemex.tsm.service.federation.FederationService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * A FederationController to start the sync process manually
 */
@RestController
@Api(tags = "Federation")
public class FederationSiteSyncController {

    @Autowired
    private FederationService syncService;

    @Autowired
    private IMqService mqService;

    @RequestMapping(path = "/v2/federation/sites/sync", method = RequestMethod.POST)
    public void manualsync(@RequestBody Site site) {
        List<MQMessage> asyncMqMsgs = syncService.nonBlockingDataSync(site.getUid());
        // A null or empty result starts no thread.
        if(asyncMqMsgs!=null&&asyncMqMsgs.size()>0){
        	new Thread(new AsyncSendMqMsg(asyncMqMsgs,null,mqService)).start();
        }
    }
}
