package com.allemex.tsm.service.mq.connection;

import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.mq.MqService;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.transport.TransportListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring bean that publishes text messages to topics. It keeps one producer per topic, all on a
 * single shared session.
 */
@Component
public class SMProducerBroker implements ExceptionListener, TransportListener{

    private final static Logger logger = LoggerFactory.getLogger("sm.mq.producer");
    private String hostAddress; 
    private javax.jms.Connection connection;
	private javax.jms.Session session;
	
	public javax.jms.Connection getConnection() {
		return connection;
	}

	/**
	 * Keys are the IMqService.TOPIC values stored by addTopic; a lookup with any other key type
	 * finds nothing.
	 */
	private Map<Object, MessageProducer> producers = new HashMap<Object, MessageProducer>();
	
    /**
     * Topic별 JMS Producer를 이용하여 MQ에 메시지를 전송한다.
     * 
     * @param topic Topic [Alarm, Status]
     * @param json Message [publish Data]
     * @param selector 메시지 속성, null이면 broadcast로 전송한다.
     */
    public void sendMessage(IMqService.TOPIC topic, String json, Map<String, Object> selector) {
        
        // For a topic with no registered producer, the message is dropped with an error log and
        // nothing is thrown.
        MessageProducer p = producers.get(topic);
        if (p != null) {
            sendMessage(p, json, selector);
        } else {
            logger.error("[MQ_PUB] No producer for {}", topic.name());
        }
    }
	
	public void connect(String hostAddress, IMqService.TOPIC[] topics) throws Exception {
	    this.hostAddress = hostAddress;
		// The transport listener is set before createConnection so the connection's transport
		// reports to this object.
		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(hostAddress);
	    cf.setTransportListener(this);
        this.connection = cf.createConnection();
        this.connection.setExceptionListener(this);
        this.session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        logger.info("[MQ_SUB] producer session created with {}", hostAddress);
        
        // A start failure is only logged, and the producers below are still created.
        if (connection != null) {
			try {
				connection.start();
			}catch (Exception e) {
				logger.error("[MQ_SUB] Cannot start the broker - {}", e.getMessage());
			}
		}
        
        // A topic that fails to register is logged and skipped; the remaining topics are still
        // added.
        for (IMqService.TOPIC topic : topics) {
            try {
                addTopic(topic);
            } catch (JMSException e) {
                logger.error("[MQ-PUB] topic[{}] - {}", topic, e.getMessage());
            }
        }
	}

    public void disconnect() {
        // Producers are closed first, then the session, then the connection. The map is cleared
        // even if some producers failed to close.
        for (Object key : producers.keySet()) {
            MessageProducer p = producers.get(key);
            if (p != null) {
                try {
                    p.close();
                } catch (JMSException e) {
                    logger.error("[MQ-PUB] disconnect - {}", e.getMessage());
                }
            }
        }
        producers.clear();
        
        try {
            if (session != null) {
                session.close();
                session = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
        catch (Exception e) {
            logger.error("[MQ-PUB] disconnect {}", e.getMessage());
        }
        logger.warn("[MQ-PUB] disconnect");
    }
	
    /**
     * JMS Producer를 생성하 Producer List에 등록한다.
     * 
     * @param topic Producer Topic
     * @throws JMSException 
     */
	private void addTopic(final IMqService.TOPIC topic) throws JMSException {
	    // The topic name is the enum constant's toString value.
	    Destination destination = session.createTopic(topic.toString());
		MessageProducer producer = session.createProducer(destination);
		producers.put(topic, producer);
		
		logger.info("[MQ-PUB] complete the adding producer[{}]", topic);		
	}
    
	/**
	 * Producer List에 등록된 Producer를 해지한다.
	 * 
	 * @param topic Producer Topic
	 */
	public void deleteTopic(IMqService.TOPIC topic) {
        MessageProducer producer = producers.remove(topic);
	    if (producer != null) {
	        try {
                producer.close();
            } catch (JMSException e) {
                logger.error("[MQ-PUB] {}", e.getMessage());
            }
	        producers.remove(topic);
	        logger.info("[MQ-PUB] complete the deleting producer[{}]", topic);
	    }
	}

    /**
     * Returns false on any JMS failure. IllegalStateException, raised for a closed session or
     * producer, is logged under its own message.
     */
    private boolean sendMessage(MessageProducer producer, String body, Map<String, Object> selector) {
        
        try {
            send(producer, body, selector);
            return true;
        }
        catch (javax.jms.IllegalStateException ise) {
            logger.error("[MQ-PUB] Error at JMS status - {}", ise.getMessage());
            return false;
        }            
        catch (JMSException e) {
            logger.error("[MQ-PUB] sending message - {}", e.getMessage());
        }
        return false;
    }

	/**
	 * Maps selector entries to message properties. For a Collection value, each element becomes a
	 * property named key+element with hyphens removed, holding the element itself. For example,
	 * key "uid" with element "a-1" gives "uida1"="a-1". Elements must be Strings or the cast
	 * throws ClassCastException.
	 */
	private void send(MessageProducer producer, String body, Map<String, Object> selector) throws JMSException {

    	TextMessage message = session.createTextMessage(body);
    	if(selector != null) {
    	    for (Map.Entry<String, Object> e : selector.entrySet()) {
    	        if (e.getValue() instanceof Collection) {
    	            Collection<?> v = (Collection<?>)e.getValue();
    	            if(v != null){
    	                for (Object va : v) {
    	                    String val = e.getKey() + va;
    	                    message.setStringProperty(getSelectorKeyFormat(val), (String)va);
    	                }
    	            }
    	        }
    	        else if(e.getKey().equals(MqService.SELECTOR_GROUP_UID) && !(e.getValue() instanceof List)) {
    	            String val = e.getKey() + e.getValue();
    	            message.setStringProperty(getSelectorKeyFormat(val), (String)e.getValue());
    	        }
    	        else {
    	            // Any other entry keeps its key as the property name; a null value is stored
    	            // as the text "null".
    	            message.setStringProperty(e.getKey(), String.valueOf(e.getValue()));
    	        }
    	    }
    	}
    	else {
    	    // With no selector map, the message is marked as a broadcast.
    	    message.setStringProperty(MqService.SELECTOR_MESSAGE_TYPE, MqService.SELECTOR_MESSAGE_TYPE_BROADCAST);
    	}
    	
    	// Every message is tagged as sent from the server, whatever the selector map holds.
    	message.setStringProperty(MqService.SELECTOR_FROM_SERVER, "YES");
    	
    	message.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
    	
    	producer.send(message);
    	logger.info("[MQ-PUB] send MQ message - {}", message.getText());
    }
	
	/**
	 * JMS property names must be valid selector identifiers, which cannot contain hyphens. For
	 * example, "groupa-b-c" becomes "groupabc".
	 */
	private String getSelectorKeyFormat(String val){
		return val.replaceAll("-", "");
	}
	
	public void stop() {
		
		if(connection!=null){

			try {
				connection.stop();
			}catch (Exception e) {					
				logger.error("[MQ-PUB] Cannot stop the broker {}", e.getMessage());
			}
		}			
	}

    @Override
    public void onException(JMSException jmse) {
        logger.error("[MQ-PUB] onJMSException[{}] {}", hostAddress, jmse.getMessage());
    }
    
    public void onCommand(Object arg0) {}

    public void onException(IOException arg0) {
        logger.error("[MQ-PUB] onIOException[{}] {}", hostAddress, arg0.getMessage());        
    }

    @Override
    public void transportInterupted() {
        logger.error("[MQ-PUB] transportInterupted", hostAddress);        
    }

    @Override
    public void transportResumed() {
        logger.error("[MQ-PUB] transportResumed", hostAddress);        
    }
}
