/*
 * Buffers incoming event messages and passes them to the rule session manager, reloading its rules
 * when restart events arrive. insertToEngine logs each event, puts it on a static queue it trims
 * to about MAX_EVENT_QUEUE_SIZE, and drains the queue into the session manager only while the
 * session is running and no reload holds the lock. Reloads come from three Spring event listeners
 * or from insertToEngine when the session is not running. A static volatile flag, claimed through
 * the synchronized tryLock, lets one reload run at a time, and a successful reload sends a
 * DBUpdateMsg over MQ. The queue and the lock flag are static, shared by every instance.
 */
package com.allemex.tsm.service.event.rule;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.common.RestartRuleEngineEvent;
import com.allemex.tsm.service.log.LogService;
import com.allemex.tsm.service.mgmt.RestartDBEvent;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.RestartSchedulerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class SSMRuleEngine{

	private static final Logger logger = LoggerFactory.getLogger("sm.event.rule.engine");
	
	private final LogService logService;
	private final RuEnSessionManager ruEnSessionManager;
	private final IMqService mqService;
	/**
	 * The queue itself is unbounded; this limit is enforced only by the poll in insertToEngine.
	 */
	private static final int MAX_EVENT_QUEUE_SIZE = 1000;
    /**
     * True only while reset is reloading rules; isLock reads it without synchronization, and it is
     * changed only through the synchronized methods.
     */
    private static volatile boolean lock = false;
    private static volatile int countOfTry = 1;
    private static BlockingQueue<EventMessage> queue = new LinkedBlockingQueue<>();
	
	@Autowired
	public SSMRuleEngine(
	        IMqService mqService,
			RuEnSessionManager ruEnSessionManager,
			LogService logService
            ) {
		this.mqService = mqService;
		this.ruEnSessionManager = ruEnSessionManager;
		this.logService = logService;
	}
	

	/**
     * @return the lock
     */
    public static boolean isLock() {
        return lock;
    }


    /**
     * @param lock the lock to set
     */
    public static synchronized void setLock(boolean lock) {
        SSMRuleEngine.lock = lock;
    }

    /**
     * The check and the set both run under the class monitor, which setLock also uses and which is
     * reentrant, so two callers cannot both claim the lock; false means another reload holds it.
     */
    private static synchronized boolean tryLock() {
        if(isLock()) return false;
        setLock(true);
        return true;
    }


    /**
     * The three listeners differ only in event type, and each passes event.toString() as the name
     * that shows in the reload logs.
     */
    @EventListener
    public void handleRestartDBEvent(RestartRuleEngineEvent event) {

        reloadEventEngine(event.toString());
    }
	
    @EventListener
    public void handleRestartDBEvent(RestartDBEvent event) {

        reloadEventEngine(event.toString());
    }

    @EventListener
    public void handleRestartSchedulerEvent(RestartSchedulerEvent event) {

        reloadEventEngine(event.toString());
    }
    
    
    @PreDestroy
    private void stop() {
        // Stops the session manager when Spring destroys this bean.
        ruEnSessionManager.stop();
    }

    public void reloadEventEngine(String loggerName) {
        
        
        // Quick rejection while a reload runs; reset checks again through tryLock because two
        // callers can both pass this test.
        if(!isLock()) {
            if(reset(loggerName)) {
                
                // The MQ notification is sent only when reset reports that reloadRules finished.
                sendFilterUpdateMQMgs();
                
                logger.info("[RULE][Refresh] Step3 : Send notification of updating rules by {}",loggerName);
             }
            
        }else {
            logger.info("[RULE] RuleEngine is reloading.... reject the reloading request with {}",loggerName);

        }
    } 
    
    
    /*
     * Send Reload Filter Command to sub-System. 
     */ 
    private void sendFilterUpdateMQMgs() {
        List<MQMessage> updateMsg = new ArrayList<>();
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(null, null, 268435473L, 2, null);
        mqMessage.setMessage(updateMessage);
        updateMsg.add(mqMessage);
        
        // A one-element list holding a message of type "DBUpdateMsg".
        mqService.sendDatabaseUpdateMsg(updateMsg,null);
    }
    
    public void insertToEngine(EventMessage event) {
        
        logService.logging(event.getLogMessage());
        
        /**
         * Keep at most MAX_EVENT_QUEUE_SIZE events for recovery;
         * the oldest event is dropped when the limit is exceeded.
         */
        try {
            // Size is checked before put, so the oldest event is dropped only once more than 1000
            // are queued; with 1001 queued, one is polled and the new one added, leaving 1001.
            if(queue.size()>MAX_EVENT_QUEUE_SIZE) queue.poll(); 
            queue.put(event);
        } catch (InterruptedException e) {   
            // The non-blocking offer keeps the event, and the interrupt flag is restored for the
            // caller.
            queue.offer(event);
            Thread.currentThread().interrupt();
            logger.error("Rule-Event enqueue - {} at {}",event.getType(),event.getSourceID());
        }
        // Reload the rule session if it is not running
        if(!ruEnSessionManager.isRunning()) reloadEventEngine("[Try to processing event]");
        
        
        // When the session is down or a reload holds the lock, events stay queued and are drained
        // by a later call; the log reports only the event just inserted.
        if(ruEnSessionManager.isRunning() && !isLock()) {
            dequeueEventQ();
            logger.info("[RULE] insert event_stream ID[{}] {} at {}",event.getId(), event.getType(), event.getSourceID());
        }else {
            logger.info("Rule-Engine is not ready, so queueing events[{}] : {} at {}.",queue.size(), event.getType(), event.getSourceID());
        }
    }
    
    /**
     * Synchronized on the instance, so one thread drains at a time, passing events to the session
     * manager in queue order.
     */
    private synchronized void dequeueEventQ() {
        while(!queue.isEmpty()) {
            EventMessage event = null;
            try {
                event = queue.take();
                ruEnSessionManager.insert(event);
                logger.debug("Rule-Engine is ready, so dequeueing events[{}] : {} at {}.",queue.size(), event.getType(), event.getSourceID());
            } catch (InterruptedException e) {              
                // The event that was being handled when the interrupt came is put back at the tail
                // of the queue.
                if(event != null) queue.offer(event);
                logger.error("Rule-Event dequeue - {}",e.getMessage());
            }
            
        }
     }
    
    /**
     * Returns true only when reloadRules returns normally; the finally block frees the lock even
     * on an exception, which then propagates and skips the MQ notification.
     */
    private boolean reset(String loggerName) {
        boolean isReloaded = false;
        logger.info("[RULE][Refresh] Step1 : Start to refresh Rule Engine by  {}",loggerName);
        
        if(tryLock()) {
            logger.info("[RULE][Refresh] Step2 : Lock the Rule Engine by {}",loggerName);

            try {
                
                logger.info("[RULE][Refresh] Step3 : Load updated rules");

                ruEnSessionManager.reloadRules(loggerName);
                
                isReloaded = true;
                
            } 
            finally {
                
                setLock(false);
                
                logger.info("[RULE][Refresh] Step4 : Finish - Unlock the Rule Engine by {}",loggerName);
                
            }
      } else {
          
          logger.info("[RULE][Refresh] Fail : Already locked the Rule Engine before {}",loggerName);
      }  
        
        return isReloaded;
    }
}
