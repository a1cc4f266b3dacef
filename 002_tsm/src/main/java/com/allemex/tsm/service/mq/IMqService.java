package com.allemex.tsm.service.mq;

import com.allemex.tsm.model.mq.MQMessage;

import java.util.List;
import java.util.Map;

import javax.jms.MessageListener;

import org.springframework.http.HttpMethod;

/**
 * Publishing side of the messaging layer: JSON messages, database-update notifications, and
 * connections to remote brokers.
 */
public interface IMqService {
    enum TOPIC
    {
        MGMT_TOPIC, DBUPDATE_TOPIC, BROADCAST_TOPIC, CAMERACTRL_TOPIC, FEDERATION_TOPIC, EVENT_TOPIC, ACTION_TOPIC, USER_USAGE_LOG_TOPIC
    }

    /*
       Parameters :
           topic = topic name
           message = POJO or transform to json object

       Return : none

     */
    void sendJSON(TOPIC topic, Object message, Map<String, Object> properties);

    /*
     * Purpose : send message for db update like as put, patch, delete
     *
     * Parameters :
     *     - topic : topic destination
     *     - type : data name
     *     - id : id
     *     - action : http method
     *     - value : success or failed
     *
     * Return : none
     */
     void sendDBUpdateMsg(String topic, String type, long id, int action, String value);

    /**
     * Takes a map of keys and an HttpMethod instead of a single id and an int action.
     */
    void sendDBUpdateMsg(Map<String, Long> keyList, String tableName, String columnName, HttpMethod action, String value);

    /**
     * Sends a prepared list of messages for a single table.
     */
    void sendDatabaseUpdateMsg(List<MQMessage> mqMsgList, String tableName);

    /*
     * Purpose : Open remote broker connection
     *
     * Parameters :
     *     - remoteUrl
     *
     * Return : none
     */
    void createBrokerAddListener(String remoteUrl, Map<String, MessageListener> consumer, String queueName, String filter);

    void disconnectBroker(String remoteUrl);

    Map<String, Object> findMqMsgSelector(long id, String tableName, String selector);

    MQMessage makeDBUpdateMsg(String topic, String type, long id, int action, String value);

    MQMessage makeMQMsgForChannelUpdate(List<String> type, List<String> channels, int httpAction, String idList);
}
