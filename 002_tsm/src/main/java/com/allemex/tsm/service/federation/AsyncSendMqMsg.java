/*
 * A Runnable that sends database-update messages through the MQ service. When a system GUID was
 * given, it then disconnects that broker on the same thread, after the send returns.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;

import java.util.List;

public class AsyncSendMqMsg implements Runnable{

	private List<MQMessage> msgs;
	private IMqService mqService;
	private String systemGuid;

	public AsyncSendMqMsg(List<MQMessage> msgs, String systemGuid, IMqService mqService){
		this.msgs = msgs;
		this.mqService = mqService;
		this.systemGuid = systemGuid;
	}

	@Override
	public void run() {
		mqService.sendDatabaseUpdateMsg(msgs, null);
		if (systemGuid != null)
			mqService.disconnectBroker(systemGuid);
	}
}
