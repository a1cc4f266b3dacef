/*
 * Listens on the ActiveMQ producer advisory topic of one destination and logs producers that join
 * or leave it. addAdvisoryMessage must be called first with an open session: it derives the
 * advisory topic from the destination and registers this object as listener, so onMessage then
 * gets each advisory. onMessage reads the advisory's data structure. A ProducerInfo logs the
 * producer's connection id and broker path, and a producer RemoveInfo logs its connection id.
 * Other RemoveInfo and ConnectionInfo commands are only traced, and anything else is ignored.
 */
package com.allemex.tsm.service.mq;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.advisory.AdvisorySupport;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.BrokerId;
import org.apache.activemq.command.ConnectionInfo;
import org.apache.activemq.command.ProducerId;
import org.apache.activemq.command.ProducerInfo;
import org.apache.activemq.command.RemoveInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvisoryConsumer implements MessageListener {

	private final static Logger logger = LoggerFactory.getLogger(AdvisoryConsumer.class.getName());

	/**
	 * Both fields are replaced on each addAdvisoryMessage call, so only the latest advisory
	 * consumer is kept.
	 */
	private MessageConsumer advConsumer = null;
	private Destination advisoryDestination = null;
	
	public void addAdvisoryMessage(Session session, Destination destination) {
		try {
			// Advisory Message for destination
			advisoryDestination = (AdvisorySupport.getProducerAdvisoryTopic(destination));
			advConsumer = session.createConsumer(advisoryDestination);
			advConsumer.setMessageListener(this);
		}
		catch (Exception e) {
            // The error is logged and swallowed, so the caller is not told that no advisory
            // listener was registered.
            logger.error("[Exception] Failed to add advisory message for topic : "+e.getMessage());
		}
	}

    @Override
    public void onMessage(Message msg) {
    	if(msg == null) {
    		return;
    	}
    	
    	// This cast assumes an ActiveMQ message; a message from another JMS provider raises
    	// ClassCastException.
    	ActiveMQMessage message = (ActiveMQMessage)msg;

    	if (message.isAdvisory()) {
            logger.debug("[ActiveMQ] Advisory Message received : " + message.getProducerId());
            Object command = message.getDataStructure();

            if (command instanceof ProducerInfo) {
            	ProducerInfo pInfo = (ProducerInfo)command;
            	
                // List of brokers that the producer info has passed through
            	String connectionId = null;
            	StringBuilder brokerInfo = new StringBuilder();
		        try {
	            	if(pInfo.getBrokerPath() != null) {
	            	  	BrokerId[] brokerIds = pInfo.getBrokerPath();
						for (BrokerId id:brokerIds) {
							// Each broker id is followed by a comma, so two brokers give "b1,b2,"
							// with a trailing comma.
							brokerInfo.append(id.getValue()).append(",");
						}
	            	}

	            	if(pInfo.getProducerId() != null) 
	            	  connectionId = pInfo.getProducerId().getConnectionId();

		        } catch(Exception e){
		            logger.debug("[ActiveMQ] Failed to extract connection id for new connection(producer) added!!");
		        }
		        
		        logger.info("[ActiveMQ] A Producer subscribed from topic : {}/broker[{}]",  connectionId,  brokerInfo.toString());
        	} else {
    			if(command instanceof RemoveInfo) {
    				RemoveInfo removeInfo = (RemoveInfo)command;
    				// only check for producer remove

    				if(removeInfo.isProducerRemove()) {
    					String clientId = null;
    					if(removeInfo.getObjectId() != null) {
							// For a producer remove, the object id is a ProducerId, whose
							// connection id names the client that left.
							ProducerId producerId = (ProducerId)removeInfo.getObjectId();
    						clientId = producerId.getConnectionId();	
    					}
    					logger.info("[ActiveMQ] A Producer unsubscribed from topic : " + clientId);    					
	            	} else {
	                    logger.debug("[ActiveMQ] RemoveInfo, a connection was closed : " + command);
	            	}
        		} else if (command instanceof ConnectionInfo) {
        			System.out.println("[ActiveMQ] ConnectionInfo, a new connection was made : " + command);
        		} // don't need to display these
    		}
		} 
    }
}
