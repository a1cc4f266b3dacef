/*
 * Wraps one client connection to an ActiveMQ broker at a given address and keeps one topic
 * consumer per destination name. connect must run before addConsumer, since it creates and starts
 * the connection and opens the single auto-acknowledge session all consumers share. addConsumer
 * also attaches an AdvisoryConsumer that logs producers on the same topic, and replaces any
 * earlier consumer for that name. disconnect closes the consumers, the connection and, if set, the
 * broker service; transport and JMS errors are only logged.
 */
package com.allemex.tsm.service.mq;

import java.io.IOException;
import java.util.HashMap;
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

public class JmsBroker implements TransportListener, ExceptionListener {

	private final static Logger logger = LoggerFactory.getLogger(JmsBroker.class.getName());
	private BrokerService brokerservice;
	private String hostAddress;
	private Connection connection;
	private Session session;
	/**
	 * Keyed by topic name; a second addConsumer for the same name closes the consumer it replaces.
	 */
	private Map<String, MessageConsumer> consumers = new HashMap<>();

	public void connect(String hostAddress) throws Exception {
		this.hostAddress = hostAddress;

		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(hostAddress);
		// Registers this object so transport interruptions and resumes are logged.
		cf.setTransportListener(this);

		connection = cf.createConnection();
		connection.setExceptionListener(this);
		// The connection is started before the session exists, so consumers added later receive
		// messages at once.
		start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	public void addConsumer(MessageListener listener, String destinationName, String msgFilter) throws JMSException {
		MessageConsumer consumer;
		Destination destination = session.createTopic(destinationName);
		// A null filter takes every message on the topic; otherwise msgFilter is a JMS message
		// selector.
		if (msgFilter == null) {
			consumer = session.createConsumer(destination);
		} else {
			consumer = session.createConsumer(destination, msgFilter);
		}

		// advisory message for each destination
		// for local broker (ex DB update topic message)
		AdvisoryConsumer advisoryConsumer = new AdvisoryConsumer();
		advisoryConsumer.addAdvisoryMessage(session, destination);

        consumer.setMessageListener(listener);
        MessageConsumer previous = consumers.put(destinationName, consumer);
        if (previous != null) {
            previous.close();
        }

        logger.info("[CONSUMER] ip={} topics={} complete the adding consumer[{}]{}", hostAddress, consumers.toString(), destinationName, msgFilter);
	}

	public void deleteConsumer(String destinationName) {
		MessageConsumer mc = consumers.get(destinationName);
		if (mc != null) {
			try {
				mc.close();
			} catch (JMSException e) {
				logger.error("[MQ_SUB:{}.{}] Topic[{}] - {}", hostAddress, consumers.toString(), destinationName, e.getMessage());
			}
		}
	}

	public void disconnect() {

		try {
			// deleteConsumer catches its own JMSException, so one failed close does not stop the
			// others or the connection close.
			consumers.keySet().forEach(this::deleteConsumer);

			if (connection != null) {
				connection.close();
				// Cleared so that later start and stop calls do nothing after disconnect.
				connection = null;
			}

            if (brokerservice != null) {
                brokerservice.stop();
                brokerservice = null;
            }		} catch (Exception e) {
			logger.error("[MQ_SUB:{}.{}] disconnect the broker - {}", hostAddress, consumers.toString(), e.getMessage());
		}
	}

	public void start() {
		if (connection != null) {
			try {
				connection.start();
			} catch (Exception e) {
				logger.error("[MQ_SUB:{}.{}] could not start the broker - {}", hostAddress, consumers.toString(), e.getMessage());
			}
		}
	}

	public void stop() {
		if (connection != null) {
			try {
				connection.stop();
			} catch (Exception e) {
				logger.error("[MQ_SUB:{}{}] {}", hostAddress, consumers.toString(), e.getMessage());
			}
		}
	}

	@Override
	public void onCommand(Object command) {
	}

	@Override
	public void onException(IOException exception) {
		logger.error("[MQ_SUB:{}.{}] onException - {}:{}", hostAddress, consumers.toString(), exception.getMessage());
	}

	@Override
	public void transportInterupted() {
		logger.error("[MQ_SUB:{}.{}] transportInterupted", hostAddress, consumers.toString());
	}

	@Override
	public void transportResumed() {
		logger.error("[MQ_SUB:{}.{}] transportResumed", hostAddress, consumers.toString());
	}

	@Override
	public void onException(JMSException exception) {
		logger.error("[MQ-SUB:{}.{}] {}", hostAddress, consumers.toString(), exception.getMessage());
	}
}
