package com.allemex.tsm;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/** Records the text messages of one topic of a broker from the moment it is opened. */
public class TopicRecorder implements AutoCloseable {
	private final Connection connection;
	private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();

	public TopicRecorder(String brokerUrl, String topic) throws JMSException {
		connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer(session.createTopic(topic)).setMessageListener(m -> {
			try {
				texts.add(((TextMessage) m).getText());
			} catch (JMSException e) {
				throw new IllegalStateException(e);
			}
		});
		connection.start();
	}

	/** The first message that contains all the given parts, waiting at most the given seconds; else null. */
	public String await(int seconds, String... parts) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		for (String text; (text = texts.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			boolean all = true;
			for (String part : parts) {
				all &= text.contains(part);
			}
			if (all) {
				return text;
			}
		}
		return null;
	}

	@Override
	public void close() throws JMSException {
		connection.close();
	}
}
