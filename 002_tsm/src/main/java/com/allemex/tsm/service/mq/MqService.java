/*
 * Publishes JSON messages to message-queue topics through one shared producer, and keeps a map of
 * consumer brokers keyed by consumer UID. The constructor connects the producer to every TOPIC and
 * blocks until that succeeds, so sending works once the bean exists. The DB-update senders wrap a
 * DBUpdateMsg in an MQMessage and publish it on DBUPDATE_TOPIC through sendJSON. When the
 * operation is a delete, they then send a deleteResource message and publish the same object as a
 * Spring application event. findMqMsgSelector turns an event source into the selector map that
 * sendJSON accepts, where null means broadcast.
 */
package com.allemex.tsm.service.mq;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.UserGroupChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.SystemEventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.DBUpdateNotiDeviceAssignment;
import com.allemex.tsm.model.mq.DeleteResource;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.mq.Original;
import com.allemex.tsm.model.mq.ParentList;
import com.allemex.tsm.repository.UserGroupChannelRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.service.mq.connection.SMProducerBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.jms.JMSException;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class MqService implements IMqService {

  /**
   * Payloads go to their own named logger so message bodies can be switched on separately from the
   * connection log below.
   */
  private static final Logger mqMsgLogger = LoggerFactory.getLogger("print.mqmessage");
  private static final Logger logger = LoggerFactory.getLogger("sm.mq");

  private final ConfigShareService configService;
  private final ChannelRepositoryV2 channelRepository;
  private final ComponentRepositoryV2 componentRepository;
  private final UserGroupChannelRepository userGroupChannelRepository;
  private final ApplicationEventPublisher publisher;
  private final SMProducerBroker producer;

  private final String BROKER_URL_FORMAT = "failover:(tcp://%s?"
      + "wireFormat.maxInactivityDuration=30000)?" + "initialReconnectDelay=%s&maxReconnectDelay=%s"
      + "&maxReconnectAttempts=-1";

  /**
   * Invocation the constructor of a bean.
   * 
   * @param configService ConfigShareService
   * @param userGroupChannelRepository UserGroupChannelRepository
   * @param componentRepository ComponentRepositoryV2
   * @param channelRepository ChannelRepositoryV2
   * @param publisher SpringApplicationEventPublisher
   *        {@link org.springframework.context.ApplicationEventPublisher}
   * @param producer {@link com.allemex.tsm.service.mq.connection.SMProducerBroker}
   */
  @Autowired
  public MqService(ConfigShareService configService,
      UserGroupChannelRepository userGroupChannelRepository,
      ComponentRepositoryV2 componentRepository, ChannelRepositoryV2 channelRepository,
      ApplicationEventPublisher publisher, SMProducerBroker producer) {
    this.configService = configService;
    this.userGroupChannelRepository = userGroupChannelRepository;
    this.componentRepository = componentRepository;
    this.channelRepository = channelRepository;
    this.publisher = publisher;
    this.producer = producer;
    // The producer connects here, inside the constructor, so bean creation waits on the retry loop
    // in addDefaultProducers.
    this.addDefaultProducers();
  }

  /**
   * Disconnect all connects.
   */
  @PreDestroy
  public void close() {
    // The shared producer is closed first, then each consumer broker registered by
    // createBrokerAddListener.
    this.producer.disconnect();
    for (String key: consumers.keySet()) {
      JmsBroker broker = consumers.get(key);
      broker.disconnect();
    }
  }

  /**
   * Selector key under which a set of user-group GUIDs is stored; both sendDatabaseUpdateMsg and
   * findMqMsgSelector build their selectors with it.
   */
  public static String SELECTOR_GROUP_UID = "CMS_GROUP_UID";

  public static String SELECTOR_MESSAGE_TYPE = "MESG_TYPE";
  public static String SELECTOR_MESSAGE_TYPE_BROADCAST = "BROADCAST";

  public static String SELECTOR_UID = "CMS_UID";

  public static String SELECTOR_FROM_SERVER = "FROM_SERVER";

  /**
   * Written by createBrokerAddListener, removed by disconnectBroker and walked by close; a second
   * put with the same UID replaces the stored broker.
   */
  private Map<String, JmsBroker> consumers = new HashMap<>();

  @Override
  public void sendJSON(TOPIC topic, Object target, Map<String, Object> selector) {

    // The target is turned into JSON text here, and that text is what travels on the topic.
    String json = JacksonJSONMarshaller.unmarshalling(target);

    // A null selector is logged as "broadcast" because the producer then sends without a selector.
    mqMsgLogger.debug("[MQ-PUB] Sending msg to {}({}) = {}", topic,
        (selector == null) ? "broadcast" : selector, json);

    this.producer.sendMessage(topic, json, selector);
  }

  /**
   * Send DeleteResource message.
   * 
   * @param deleteResources DeleteResource
   */
  @Transactional
  private void deleteResources(DeleteResource deleteResources) {

    // The type string "deleteResource" lets receivers tell this apart from DB-update messages on
    // the same topic.
    MQMessage mqMessage = new MQMessage();
    mqMessage.setMesgType("deleteResource");
    mqMessage.setMessage(deleteResources);

    this.sendJSON(TOPIC.DBUPDATE_TOPIC, mqMessage, null);

    // After the MQ send, the same DeleteResource goes to in-process Spring listeners.
    publisher.publishEvent(deleteResources);
  }

  @Override
  public void sendDBUpdateMsg(String guid, String pguid, long type, int operation, String userUid) {

    MQMessage message = new MQMessage();
    DBUpdateMsg dbUpdateMsg = new DBUpdateMsg();
    dbUpdateMsg.setUpdatedUnit(guid);
    dbUpdateMsg.setParentUID(pguid);
    dbUpdateMsg.setType(type);
    dbUpdateMsg.setCrudOperation(operation);
    dbUpdateMsg.setFromWhere(userUid);

    message.setType(MQMessage.MessageType.DB_UPDATE_MSG);
    message.setMessage(dbUpdateMsg);

    // The slash-joined string is only used for the log line. For example, guid a, parent p, type
    // 3, operation 2 and user u give "a/p/3/2/u".
    String msg = this.getDbUpdateMsg(dbUpdateMsg);

    mqMsgLogger.debug("[MQ-PUB] DB update msg to {}({}) = {}", TOPIC.DBUPDATE_TOPIC, "broadcast",
        msg);

    this.sendJSON(TOPIC.DBUPDATE_TOPIC, message, null);

    // Only a delete adds the second message, and it is sent after the DB-update broadcast, so
    // receivers see the update first.
    if (operation == DBUpdateMsg.OPERATOR_DELETE) {
      DeleteResource deleteResource = new DeleteResource();
      deleteResource.addGuid(guid, type);
      this.deleteResources(deleteResource);
    }
  }

  /**
   * Get db update message by DBUpdateMessage.
   *  
   * @param dbUpdateMsg DBUpdateMessage
   * @return db update message
   */
  public String getDbUpdateMsg(DBUpdateMsg dbUpdateMsg) {
    return dbUpdateMsg.getUpdatedUnit() + "/"
        + dbUpdateMsg.getParentUID() + "/"
        + dbUpdateMsg.getType() + "/"
        + dbUpdateMsg.getCrudOperation()
        + "/" + dbUpdateMsg.getFromWhere();
  }

  @Override
  public void sendDBUpdateMsg(Map<String, Long> updatedSet, String pguid, String url,
      HttpMethod method, String userUid) {

    MQMessage message = new MQMessage();
    DBUpdateMsg dbUpdateMsg = new DBUpdateMsg();
    // Each key is a unit GUID and each value its type; longValue() unboxes, so a null value throws
    // here.
    updatedSet.entrySet().forEach(e -> dbUpdateMsg.addUnit(e.getKey(), e.getValue().longValue()));
    dbUpdateMsg.setUrl(url);
    dbUpdateMsg.setMethod(method);
    dbUpdateMsg.setParentUID(pguid);
    dbUpdateMsg.setFromWhere(userUid);

    message.setType(MQMessage.MessageType.DB_UPDATE_MSG);
    message.setMessage(dbUpdateMsg);

    String msg = this.getDbUpdateMsg(dbUpdateMsg);

    mqMsgLogger.debug("[MQ-PUB] DB update msg to {}({}) = {}", TOPIC.DBUPDATE_TOPIC, "broadcast",
        msg);

    this.sendJSON(TOPIC.DBUPDATE_TOPIC, message, null);

    // Here the HTTP method, not a CRUD code, decides deletion, and every key of updatedSet becomes
    // a deleted GUID.
    if (method == HttpMethod.DELETE) {
      DeleteResource deleteResource = new DeleteResource();
      deleteResource.addAllGuid(updatedSet.keySet());
      this.deleteResources(deleteResource);
    }
  }

  @Override
  public void sendDatabaseUpdateMsg(List<MQMessage> messages, String selectorUID) {

    // A null list sends nothing and publishes no event.
    if (messages != null) {
      Map<String, Object> selector = null;
      // A non-null selectorUID becomes a one-element GUID set under CMS_GROUP_UID, so every
      // message in the batch goes to that group only; null broadcasts.
      if (selectorUID != null) {
        selector = new HashMap<String, Object>();
        Set<String> sel = new HashSet<String>();
        sel.add(selectorUID);
        selector.put(SELECTOR_GROUP_UID, sel);
      }

      DeleteResource deleteResource = new DeleteResource();

      for (MQMessage message : messages) {
        // Both the type string set by makeDBUpdateMsg and the payload class must match before the
        // cast below is attempted.
        if (message.getMesgType().equals("DBUpdateMsg")
            && message.getMessage() instanceof DBUpdateMsg) {
          if (((DBUpdateMsg) message.getMessage()).getCrudOperation() == DBUpdateMsg.OPERATOR_DELETE) {
            DBUpdateMsg msg = (DBUpdateMsg) message.getMessage();
            deleteResource.addGuid(msg.getUpdatedUnit(), msg.getType());
          }
        }

        // Every message is sent whatever its type; deletes are only gathered here.
        this.sendJSON(TOPIC.DBUPDATE_TOPIC, message, selector);
      }

      // Gathered deletes go out as a single deleteResource message after the batch, and none is
      // sent if nothing was deleted.
      if (deleteResource.getResources().size() > 0) {
        this.deleteResources(deleteResource);
      }
    }
  }

  /**
   * Create a broker and add a consumer subscribing to the given to server.
   * 
   * @param ipAddress sm ip address
   * @param listeners a subscriber list
   * @param consumerUID consumer unique id
   * @param selector define message selector
   */
  @Override
  public void createBrokerAddListener(String ipAddress, Map<String, MessageListener> listeners,
      String consumerUID, String selector) {

    // A null or empty listener map creates no broker and registers nothing.
    if (listeners == null || listeners.size() == 0) {
      return;
    }

    // Consumer brokers use fixed delays of 2000 and 5000, not the configured values the producer
    // uses.
    String consumerBrokerURL = String.format(BROKER_URL_FORMAT, ipAddress, 2000, 5000);
    JmsBroker broker = new JmsBroker();
    try {
      broker.connect(consumerBrokerURL);
      // The broker is stored before its consumers are added, so it stays in the map, and
      // disconnectBroker can still find it, if adding a consumer fails.
      consumers.put(consumerUID, broker);
      logger.info("[MQ-SUB] Create the SM-SubBroker - URL:[{}]", consumerBrokerURL);

      for (Map.Entry<String, MessageListener> entry : listeners.entrySet()) {
        try {
          broker.addConsumer(entry.getValue(), entry.getKey(), selector);
        } catch (JMSException e) {
          logger.error("[MQ_SUB] SM-SubBroker - URL:[{}] add Consumer[{}] - {}", consumerBrokerURL,
              entry.getKey(), e.getMessage());
          // This exception is caught by the outer catch below, so every failure surfaces as the
          // same "CANNOT CONNECT" message.
          throw new TSMException(e.getMessage());
        }
      }
    } catch (Exception e) {
      throw new TSMException("[MQ-SUB] CANNOT CONNECT with " + consumerBrokerURL);
    }
  }

  /**
   * Find a broker subscribing to the given system with disconnection and removing the broker.
   * 
   * @param systemUid system unique id
   */
  @Override
  public void disconnectBroker(String systemUid) {
    // String.valueOf turns a null UID into "null", which is then looked up like any other key.
    String key = String.valueOf(systemUid);
    JmsBroker broker = consumers.get(key);
    if (broker != null) {
      broker.disconnect();
      consumers.remove(key);
      logger.info("[MQ_SUB] disconnected broker : system UID={}", key);
    }
  }

  @Transactional
  @Override
  public Map<String, Object> findMqMsgSelector(long sourceType, String sourceUid,
      String sourceParentUid) {

    // The map is replaced with null for the broadcast source types; sel collects the group GUIDs
    // for the other types.
    Map<String, Object> selector = new HashMap<String, Object>();
    Set<String> sel = new HashSet<String>();

    // USER, SYSTEM or HA, COMPONENT 이벤트는 해당사항없음, 전체 전송(selector 없음).
    if (sourceType == EventConstant.EVENT_SOURCE.EST_USER.getType()) {
      selector = null;

    } else if (sourceType == EventConstant.EVENT_SOURCE.EST_SYSTEM.getType()) {
      selector = null;

    } else if (sourceType == EventConstant.EVENT_SOURCE.EST_HA.getType()) {
      selector = null;

    } else if (sourceType == EventConstant.EVENT_SOURCE.EST_COMPONENT.getType()) {
      selector = null;

    } else if (sourceType == EventConstant.EVENT_SOURCE.EST_DEVICE.getType()) {
      // DEVICE 이벤트면 해당 디바이스의 채널을 찾아서, 그 채널이 있는 그룹을 모은다.
      ComponentV2 device = componentRepository.findOne(sourceUid);
      // One group can be linked to several of the device's channels, and the Set keeps each GUID
      // once. For example, two channels both mapped to group G give {CMS_GROUP_UID: {G}}.
      Set<ChannelV2> channels = device.getChannelList();
      for (ChannelV2 channel : channels) {
        List<UserGroupChannelMapping> userGroups = userGroupChannelRepository.findByChannel(channel);
        if (userGroups != null)
          for (UserGroupChannelMapping userGroup : userGroups) {
            sel.add(userGroup.getUserGroup().getGuid()); // 채널이 포함된 유저 그룹
          }
      }

    } else {
      // 그 외의 EVENT는 채널의 UID를 가지고 있다.
      ChannelV2 channel = channelRepository.findOne(sourceUid);
      // An unknown channel UID leaves sel empty, so the result is a selector with an empty group
      // set, not a broadcast.
      if (channel != null) {

        List<UserGroupChannelMapping> userGroups = userGroupChannelRepository.findByChannel(channel);
        if (userGroups != null)
          for (UserGroupChannelMapping userGroup : userGroups) {

            sel.add(userGroup.getUserGroup().getGuid()); // 채널이 포함된 유저 그룹
          }
      }
    }

    // Only device and channel sources get the group set attached.
    if (selector != null) {
      selector.put(SELECTOR_GROUP_UID, sel);
    }

    logger.debug("[MQ-PUB] Event={}, Source={}, Parent={}, Selector={}", sourceType, sourceUid,
        sourceParentUid, selector);
    // Callers pass the result straight to sendJSON, where null means broadcast.
    return selector;
  }

  @Override
  public MQMessage makeDBUpdateMsg(String guid, String parentGuid, long type, int commandType,
      String requestGuid) {
    // The message is built but not sent; its type string "DBUpdateMsg" is what
    // sendDatabaseUpdateMsg checks for when gathering deletes.
    MQMessage mqMessage = new MQMessage();
    mqMessage.setMesgType("DBUpdateMsg");
    DBUpdateMsg updateMessage = new DBUpdateMsg(guid, parentGuid, type, commandType, requestGuid);
    mqMessage.setMessage(updateMessage);
    return mqMessage;
  }

  /**
   * mesgType:DBUpdateNotiDeviceAssignment, message: DBUpdateNotiDeviceAssignment instance.
   */
  @Override
  public MQMessage makeMQMsgForChannelUpdate(List<String> parentUidList, 
      List<String> pParentUidList, int operationType, String reqestGuid) {
    // The notification is built but not sent; the caller decides where it goes.
    MQMessage mqMessage = new MQMessage();
    mqMessage.setMesgType("DBUpdateNotiDeviceAssignment");
    DBUpdateNotiDeviceAssignment assignmentUpdatenoti = new DBUpdateNotiDeviceAssignment();

    ParentList pList = new ParentList();
    Original internalDev = new Original();
    // A null or empty list leaves the Original's UID list as it was created.
    if (parentUidList != null && parentUidList.size() > 0) {
      internalDev.getUID().addAll(parentUidList);
    }
    
    pList.setOriginal(internalDev);
    assignmentUpdatenoti.setFromWhere(reqestGuid);
    
    if (pParentUidList != null && pParentUidList.size() > 0) {
      // The site list is created only when there are site UIDs to add; otherwise it keeps whatever
      // the new object started with.
      if (assignmentUpdatenoti.getSiteUIDList() == null) {
        assignmentUpdatenoti.setSiteUIDList(new ArrayList<>());
      }
      assignmentUpdatenoti.getSiteUIDList().addAll(pParentUidList);
    }
    
    assignmentUpdatenoti.setParentList(pList);
    assignmentUpdatenoti.setCrudOperation(operationType);
    mqMessage.setMessage(assignmentUpdatenoti);
    return mqMessage;
  }

  /**
   * The event comes from the system itself: a fresh random id on each call, the configured sm_guid
   * as both user and source, occurrence time 0, and detection time taken from the clock.
   */
  public EventMessage createMessage(SystemEventMessage systemEvent) {

    String systemManagerGuid = configService.getConfig("sm_guid");

    EventMessage event = new EventMessage();

    UUID uuid = UUID.randomUUID();
    event.setId(uuid.toString()); // Unique Random ID

    event.setType(systemEvent.getEventType());
    event.setClassification(EventConstant.EVENT_SOURCE.EST_SYSTEM.toString());
    event.setStatus(1);
    event.setSourceType(EventConstant.EVENT_SOURCE.EST_SYSTEM.getType());
    event.setUserID("");
    event.setUserUID(systemManagerGuid);
    event.setSourceID(systemManagerGuid); // system manager의 UID
    event.setSourceParentID("00000000-0000-0000-0000-000000000000");
    event.setResultKeyword(systemEvent.getTitle());
    event.setOccurrenceTime(0);
    event.setDetectionTime(System.currentTimeMillis());
    event.setConfirmTime(0L);
    event.addParameter("message", systemEvent.getDescription());
    event.setFrom("EVENT_ADMIN");

    return event;
  }

  /**
   * Reconnect delays come from configuration here, unlike the fixed values used for consumers.
   */
  private void addDefaultProducers() {

    String hostAddress = configService.getConfig("tsm.mq.brokerurl");
    // The int configuration values are widened to long before formatting.
    long initialreconnectdelay = configService.getConfigInt("tsm.mq.initialreconnectdelay");
    long maxreconnectdelay = configService.getConfigInt("tsm.mq.maxreconnectdelay");

    String brokerUrl = String.format(BROKER_URL_FORMAT, hostAddress, initialreconnectdelay,
        maxreconnectdelay);

    logger.debug("[MQ-PUB] Create the SMBroker - URL:[{}]", brokerUrl);
    int retry = 0;
    boolean status = false;
    while (!status) {
      try {
        // A single connect call registers the producer for every TOPIC value, so sendJSON can
        // target any of them.
        this.producer.connect(brokerUrl, TOPIC.values());
        logger.debug("[MQ-PUB] complete make SMBroker - {}", brokerUrl);
        status = true;
      } catch (Exception e) {
        // The wait grows by one second per failure and is capped at 5: failures 0 through 6 wait
        // 0, 1, 2, 3, 4, 5 and 5 seconds. The loop never gives up.
        int sleepTime = (retry > 5) ? 5 : retry;
        logger.error("[MQ-PUB] fail to activate the mq service {} times, "
            + "wait for {}sec - {}\n\ttURL : {}", retry++, sleepTime, e.toString(), brokerUrl);
        try {
          // If the sleep is interrupted, the error is logged and the loop tries to connect again
          // at once.
          TimeUnit.SECONDS.sleep(sleepTime);
        } catch (InterruptedException e1) {
          logger.error("[MQ-PUB] Broker connection error and sleep exception - {}",
              e1.getMessage());
        }
      }
    }
  }
}
