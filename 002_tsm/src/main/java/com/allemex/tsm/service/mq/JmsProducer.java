/*
 * Spring component that sends a text message to a named destination through the injected
 * JmsTemplate, which supplies the session used to build each message.
 */
package com.allemex.tsm.service.mq;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.stereotype.Component;

@Component
public class JmsProducer {

	@Autowired
	JmsTemplate jmsTemplate;

	public void send(String topic, String msg) {

		System.out.println("Sending a new message.");

		jmsTemplate.send(topic, new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				// The anonymous class captures msg, which works because the parameter is never
				// reassigned.
				return session.createTextMessage(msg);
			}
		});
	}
}
