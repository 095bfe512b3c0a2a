/*
 * Publishes one text message to a JMS topic and opens and closes its own ActiveMQ connection on
 * every call, so nothing is kept between calls and callers get errors only as log entries.
 */
package com.talsanex.activemq;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ActiveMQ消息发送
 */
public class MQ_Helper {

	private static final Log log = LogFactory.getLog(MQ_Helper.class);

	/**
	 * 在主题topic上发布文本消息；失败时只记录日志
	 */
	public static void SendMQMessage_Topic(String brokerUrl, String text, String topic) {
		Connection connection = null;
		try {
			connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createTopic(topic));
			producer.send(session.createTextMessage(text));
		} catch (Exception e) {
			log.error("MQ send to " + brokerUrl + " failed: " + e);
		} finally {
			// connection is still null if the factory or the connect step failed; closing the
			// connection also closes the session and producer made from it.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
	}
}
