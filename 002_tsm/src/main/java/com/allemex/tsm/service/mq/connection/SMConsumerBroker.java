package com.allemex.tsm.service.mq.connection;

import com.allemex.tsm.service.mq.AdvisoryConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.transport.TransportListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes to JMS topics on one broker. It registers itself as both transport and exception
 * listener, so connection problems are only logged here and never rethrown.
 */
public class SMConsumerBroker implements TransportListener, ExceptionListener{
	
	private final static Logger logger = LoggerFactory.getLogger(SMConsumerBroker.class.getName());
	private final static String DEFAULT_HOST_ADDRESS = "tcp://localhost:61616";
	
    private BrokerService brokerservice; 
	private String hostAddress; 
	private javax.jms.Connection connection;
	private javax.jms.Session session;
	private Map<String, MessageConsumer> consumers = new HashMap<String, MessageConsumer>(); 

	/**
	 * @param hostAddress broker 주소, null이면 내장 broker를 기동하여 접속한다.
	 * @throws Exception
	 */
	public void connect(final String hostAddress) throws Exception {
		// A null hostAddress starts an embedded broker listening on localhost at port 61616; the
		// client then connects to it there.
		String address = hostAddress;

		if (address == null) {
			address = DEFAULT_HOST_ADDRESS;

			// client에서 자기자신 MQ를 기동한다.
			brokerservice = new BrokerService();
			brokerservice.addConnector(DEFAULT_HOST_ADDRESS);
		
			brokerservice.start();
		}
		this.hostAddress = address;

		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(address);
		// The transport listener is set on the factory before createConnection, so the new
		// connection's transport reports interruptions and resumptions to this object.
		cf.setTransportListener(this);
        this.connection = cf.createConnection();
        this.connection.setExceptionListener(this);
        // The connection is started before the session exists, so a consumer added later receives
        // messages as soon as its listener is set.
        start();
        // All consumers share this one non-transacted session with automatic acknowledgement.
        this.session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
     
	}
	
    /**
     * Jms Topic에 Consumer를 등록한다.
     * 
     * @param listener 메시지 수신 Listener
     * @param destinationName Topic 이름 [Alarm, Status, ...]
     * @param selector 메시지 selector, null이면 사용하지 않는다.
     * @throws JMSException 
     */
	public void addConsumer(final MessageListener listener, final String destinationName, final String selector) throws JMSException {
		
	    MessageConsumer consumer = null;
		// Consumers on this topic are non-durable, so only messages published while the consumer
		// is open are delivered.
		Destination destination = session.createTopic(destinationName);
		if (selector == null) {
		    consumer = session.createConsumer(destination);
		}
		else {
		    consumer = session.createConsumer(destination, selector);
		}

		AdvisoryConsumer advisoryConsumer = new AdvisoryConsumer();
		advisoryConsumer.addAdvisoryMessage(session, destination);
		
		consumer.setMessageListener(listener);
		// The map is keyed by topic name, so adding a second consumer for the same name closes
		// and replaces the earlier one.
		deleteConsumer(destinationName);
		consumers.put(destinationName, consumer);
		
		logger.info("[CONSUMER] ip={} topics={} complete the adding consumer[{}]{}", 
				hostAddress, consumers.toString(), destinationName, selector);
	}
	
	/**
	 * Client에 등록된 Consumer를 해지한다.
	 * 
	 * @param destinationName Topic 이름 [Alarm, Status, ...]
	 */
	public void deleteConsumer(String destinationName) {
		MessageConsumer consumer = consumers.get(destinationName);
		if( consumer != null ) {
		    try {
                consumer.close();
            } catch (JMSException e) {
                logger.error("[MQ_SUB:{}.{}] Topic[{}] - {}", 
                        hostAddress, consumers.toString(), destinationName, e.getMessage());
            }
            consumer = null;
		}
	}
	
	public void disconnect(){
		String key;
		try {
		    // Consumers are closed before the connection. A failure closing one consumer is logged
		    // inside deleteConsumer and does not stop the rest.
		    for (Iterator<String> ite = consumers.keySet().iterator(); ite.hasNext();) {
		        key = ite.next();
		        deleteConsumer(key);
		    }
			if (connection != null) {
				connection.close();
				connection = null;
			}
	        // An embedded broker started by connect is stopped only after the client connection
	        // has been closed.
	        if( brokerservice != null ) {
	            brokerservice.stop();
	            brokerservice = null;
	        }
		}
		catch (Exception e) {
	        logger.error("[MQ_SUB:{}.{}] disconnect the broker - {}", 
	                hostAddress, consumers.toString(), e.getMessage());
		}
	}
	
	/**
	 * A start failure is logged, not thrown, so connect still goes on to create the session.
	 */
	public void start() {
		
		if (connection != null) {
			try {
				connection.start();
			}
			catch (Exception e) {
		        logger.error("[MQ_SUB:{}.{}] could not start the broker - {}", 
		                hostAddress, consumers.toString(), e.getMessage());
			}
		}
	}
	
	public void stop() {
		
		if(connection!=null){
			try {
				connection.stop();
			}
			catch (Exception e) {
		        logger.error("[MQ_SUB:{}{}] {}", 
		                hostAddress, consumers.toString(), e.getMessage());
			}
		}
	}
	
	@Override
	public void onException(JMSException jmse) {
		logger.error("[MQ-SUB:{}.{}] {}", 
		        hostAddress, consumers.toString(),jmse.getMessage());
	}
	
	/**
	 * Transport commands are ignored.
	 */
	public void onCommand(Object arg0) {}

	public void onException(IOException arg0) {
		logger.error("[MQ_SUB:{}.{}] onException - {}:{}", 
                hostAddress, consumers.toString(), arg0.getMessage());
		
	}

	@Override
	public void transportInterupted() {
		logger.error("[MQ_SUB:{}.{}] transportInterupted",
				hostAddress, consumers.toString());
		
	}

	@Override
	public void transportResumed() {
		logger.error("[MQ_SUB:{}.{}] transportResumed",
                hostAddress, consumers.toString());		
	}
}
