package com.allemex.tsm.service.event.rule;

import com.allemex.tsm.domain.ScheduleORM;
import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.CompositEvent;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.SystemEventMessage;
import com.allemex.tsm.model.eventfilter.InterestingEventInfo;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.ScheduleRepository;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.service.event.EventNotificationService;
import com.allemex.tsm.service.event.InterestingEventService;
import com.allemex.tsm.service.event.action.ActionDispatcher;
import com.allemex.tsm.service.event.action.ActionListener;
import com.allemex.tsm.service.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.drools.template.ObjectDataCompiler;
import org.kie.api.KieBaseConfiguration;
import org.kie.api.KieServices;
import org.kie.api.conf.EventProcessingOption;
import org.kie.api.definition.rule.Global;
import org.kie.api.definition.rule.Query;
import org.kie.api.definition.rule.Rule;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.EntryPoint;
import org.kie.internal.KnowledgeBase;
import org.kie.internal.KnowledgeBaseFactory;
import org.kie.internal.builder.CompositeKnowledgeBuilder;
import org.kie.internal.builder.KnowledgeBuilder;
import org.kie.internal.builder.KnowledgeBuilderFactory;
import org.kie.internal.definition.KnowledgePackage;
import org.kie.internal.io.ResourceFactory;
import org.kie.internal.runtime.StatefulKnowledgeSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/** The RuEn session manager. */
@Component
@Transactional
public class RuEnSessionManager {

    /** For system (TSM) logging. */
    private static final Logger logger = LoggerFactory.getLogger("sm.event.rule.engine");
    /** For rule (Drools) logging. */
    private static final Logger ruleLogger = LoggerFactory.getLogger("sm.event.rule.script");

    /** The event notification service. */
    private final EventNotificationService eventNotiPool;
    
    /** The log service. */
    private final LogService logService;
    
    /** The action dispatcher. */
    private final ActionDispatcher actionDispatcher;
    
    /** The resource loader. */
    private final ResourceLoader resourceLoader;
    
    /** The ssm rule repository. */
    private final SsmRuleRepository ssmRuleRepository;
    
    /** The schedule repository. */
    private final ScheduleRepository scheduleRepository;
    
    /** The interesting event service. */
    private final InterestingEventService interestingEventService;
    
    /** The publisher. */
    private final ApplicationEventPublisher publisher;
    
    /** The global variables. */
    private Map<String, Object> globalVariables;
    
    /** The Constant ENTRY_POINT_NAME. */
    private static final String ENTRY_POINT_NAME = "event_stream";

    /** Internal used resource. */
    private static final String defaultFilterRuleDRT = "classpath:/rules/DefaultFilterRuleTemplate.drt";
    
    /** The Constant eventRuleTempDRT. */
    private static final String eventRuleTempDRT = "classpath:/rules/CompositeEventRuleTemplate.drt";
    
    /** The Constant eventActionRuleTempDRT. */
    private static final String eventActionRuleTempDRT = "classpath:/rules/EventActionRuleTemplate.drt";
    
    /** The executor service. */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    
    /** The is running. */
    private boolean isRunning = false;
    
    /** The k session. */
    private StatefulKnowledgeSession kSession;
    
    /** The entry point. */
    private EntryPoint entryPoint;

    /** The task that runs fireUntilHalt of kSession. */
    private Future<?> firing;
    
    /** The k base. */
    private KnowledgeBase kBase;
    
    /** The used global list. */
    private Set<String> usedGlobalList;
    
    /** The rule generator @see: {@link RuleFilterCondGenerator}. */
    private RuleFilterCondGenerator ruleGen;
    
    /**
     * Instantiates a new ru en session manager.
     *
     * @param actionDispatcher the action dispatcher
     * @param resourceLoader the resource loader
     * @param ssmRuleRepository the ssm rule repository
     * @param interestingEventService the interesting event service
     * @param eventNotiPool the event noti pool
     * @param logService the log service
     * @param scheduleRepository the schedule repository
     * @param publisher the publisher
     */
    @Autowired
    public RuEnSessionManager(ActionDispatcher actionDispatcher, ResourceLoader resourceLoader,
            SsmRuleRepository ssmRuleRepository, InterestingEventService interestingEventService,
            EventNotificationService eventNotiPool, LogService logService, ScheduleRepository scheduleRepository,
            ApplicationEventPublisher publisher) {
        this.actionDispatcher = actionDispatcher;
        this.resourceLoader = resourceLoader;
        this.ssmRuleRepository = ssmRuleRepository;
        this.interestingEventService = interestingEventService;
        this.eventNotiPool = eventNotiPool;
        this.logService = logService;
        this.scheduleRepository = scheduleRepository;
        this.publisher = publisher;
    }
    
    /**
     * Inits the k base.
     */
    @PostConstruct
    private void initKBase() {

        ruleGen = new RuleFilterCondGenerator();
        usedGlobalList = new HashSet<>();
        KieBaseConfiguration config = KieServices.Factory.get().newKieBaseConfiguration();
        // STREAM mode processes inserted facts as a time-ordered event stream, which temporal
        // conditions in the generated rules need.
        config.setOption(EventProcessingOption.STREAM);
        // create ActionListener for global variable of RuleSession
        ActionListener actionListener = new ActionListener(actionDispatcher, logService, eventNotiPool);
        // Each entry is set as a session global, under its key, on every new session by
        // addGlobalVariables.
        globalVariables = new HashMap<>();
        globalVariables.put("actionListener", actionListener);
        globalVariables.put("logService", logService);
        globalVariables.put("eventNoti", eventNotiPool);
        globalVariables.put("logger", LoggerFactory.getLogger("sm.event.rule.engine"));
        kBase = KnowledgeBaseFactory.newKnowledgeBase(config);
    }

    /**
     * Reset all rule sessions and rebuild rule sessions from DB.
     */
    public void reset() {

        stop();
        // This replaces kBase with an empty one and rebuilds ruleGen, usedGlobalList and the
        // globals, including a new ActionListener. stop() has already disposed the old session.
        initKBase();
        reloadRules("[RuEnReset]");
    }

    /**
     * Halt rule session.
     */
    public void stop() {

        if (kSession != null) {
            kSession.halt();
            try {
                firing.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                logger.warn("[RULE] KieSession[{}] did not halt: {}", kSession.getIdentifier(), e.toString());
            }
            kSession.dispose();
            kSession = null;
            entryPoint = null;
        }
        logger.info("RuleEngineConfService deactivated");
        isRunning = false;
    }

    /**
     * Stops the rule session and shuts down the executor when the context closes.
     */
    @PreDestroy
    private void shutdown() {
        stop();
        executorService.shutdownNow();
    }

    /**
     * Insert the collected event, send it to the RuEn.
     *
     * @param event the event
     */
    public void insert(EventMessage event) {
        // The first insert before any reload builds the rules and the session. If reloadRules
        // throws, the exception propagates and the event is not inserted.
        if (entryPoint == null) {
            reloadRules("[RULE-INSERT] entry point is null");
        }
        entryPoint.insert(event);
    }

    /**
     * Reload rules.
     *
     * @param triggerName the trigger name
     * @throws TSMException the TSM exception
     */
    void reloadRules(String triggerName) throws TSMException {
        logger.info("[RULE] Step1 : Create Current Rule scripts {}", triggerName);
        // Rules are compiled before the old session is torn down. If compiling fails while a
        // session exists, loadRules throws here and the running session and kBase keep their
        // current rules.
        Collection<KnowledgePackage> knowledges = loadRules();

        logger.info("[RULE] Step1 : Clear old session by {}", triggerName);
        // The order matters: remove the old session and packages, add the new packages, then
        // create the session. A session created from kBase sees only the packages present at that
        // point.
        clearSession(triggerName);

        logger.info("[RULE] Step2 : Clear new rules by {}", triggerName);
        addNewKnowledges(knowledges, triggerName);

        logger.info("[RULE] Step3 : Restart sessions by {}", triggerName);
        startNewSession();
        // insert() sends every event through this named entry point, so a rule reads events only
        // if it uses the same name.
        entryPoint = kSession.getEntryPoint(RuEnSessionManager.ENTRY_POINT_NAME);

        logger.info("[RULE][Reload] Step4 : Finish by {}", triggerName);
        // isRunning becomes true only after both kSession and entryPoint are set.
        isRunning = true;
    }

    /**
     * Adds the new knowledges.
     *
     * @param knowledges the knowledges
     * @param triggerName the trigger name
     */
    private void addNewKnowledges(Collection<KnowledgePackage> knowledges, String triggerName) {
        logger.info("[RULE] Step3-2 : Set new rules by {}", triggerName);
        kBase.addKnowledgePackages(knowledges);
        printKnowledgePack("New Rules", kBase.getKnowledgePackages());
    }

    /**
     * Clear session.
     *
     * @param triggerName the trigger name
     */
    private void clearSession(String triggerName) {
        // The engine reports not running for the whole rebuild.
        isRunning = false;
        printKnowledgePack("Previous Rules", kBase.getKnowledgePackages());
        printKieSessions("Old");

        if (kSession != null) {
            // The identifier is read before destroy so it can still be logged afterwards.
            long id = kSession.getIdentifier();
            kSession.halt();
            // a session disposed before its fireUntilHalt has returned keeps the pool thread forever
            try {
                firing.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                logger.warn("[RULE] KieSession[{}] did not halt: {}", id, e.toString());
            }
            kSession.dispose();
            kSession.destroy();
            kSession = null;
            // The entry point belongs to the destroyed session. Nulling it makes insert() trigger
            // a reload instead of inserting into a disposed session.
            entryPoint = null;
            logger.info("[RULE]({}) Step2-0 : Old KieSession[{}] destroyed", triggerName, id);
        }
        // Clear Previous Rule Queries & Packages
        removeAllKnowledgeRuleNQuery(kBase);
    }

    /**
     * Load rules from the rule repository and compile a {@link KnowledgeBuilder} firstly, then generate a
     * {@link Collection} of {@link KnowledgePackage}.
     *
     * @return a collection of {@link KnowledgePackage}
     */
    @Transactional(readOnly = true)
    public Collection<KnowledgePackage> loadRules() {

        KnowledgeBuilder kBuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();

        // Get InterestingEvent info from DB
        Map<String, InterestingEventInfo> interestingEvents = interestingEventService.getRecentEventFilterInfo();

        logger.info("[RULE] Step1 : Start - load rules from DB");
        // Only rules stored as enabled are loaded. isEnabledRule applies further checks per rule.
        List<SsmRule> ssmRules = ssmRuleRepository.findByIsEnable(true);
        ObjectDataCompiler converter = new ObjectDataCompiler();
        CompositeKnowledgeBuilder compositeBuilder = kBuilder.batch();

        // RuleFilterCondGenerator always returns two entries, so the filter rule is always
        // generated.
        Map<String, Object> filterParams = ruleGen.updateDefaultInterestingEventFilter(interestingEvents);
        if (filterParams.size() > 0) {
            logger.info("[RULE] Step3 : Generating..... filter rules");
            String filterDRL = getFilterRule(filterParams, converter);
            ruleLogger.info(filterDRL);
            // Resources added to the batch builder are compiled together at build(), so rules in
            // different resources are compiled as one set.
            compositeBuilder.add(ResourceFactory.newReaderResource(new StringReader(filterDRL)), ResourceType.DRL);
        }

        if (ssmRules.size() > 0) {
            logger.info("[RULE] Step4 : Generating........ event-action rules[{}]", ssmRules.size());
            getEventActionRule(compositeBuilder, converter, ssmRules);
        } else {
            logger.info("[RULE] Step4 : SKIP - Generating........ event-action rules[{}]", ssmRules.size());
        }

        logger.info("[RULE] Step5 : Building....... rules");
        compositeBuilder.build();

        if (kBuilder.hasErrors()) {
            logger.error("[RULE] Step6 : Validation - {}", kBuilder.getErrors().toString());
            publisher.publishEvent(new SystemEventMessage("SM Rule Engine Rule Error",
                    EventConstant.EVENT_SYSTEM.LT_SYSTEM_MESSAGE.getType(), "Fail to reload the rule engine"));

            // With a live session, throwing keeps the running rules in place. On first start, when
            // no session exists yet, it falls back to the filter rules only, so the engine still
            // receives events.
            if (kSession != null) {
                throw new TSMException("Fail Rule Engine setting");
            } else {
                kBuilder = recoveryMode();
            }
        } else {
            logger.info("[RULE] Step6 : Validation - No errors to compile the rules");
        }

        logger.info("[RULE] Step8 : Finish");
        return kBuilder.getKnowledgePackages();
    }

    /**
     * Builds a knowledge builder with the filter rules only, used when the rules fail to compile and no session
     * exists yet.
     *
     * @return the knowledge builder
     */
    private KnowledgeBuilder recoveryMode() {
        KnowledgeBuilder kBuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();

        // Get InterestingEvent info from DB
        Map<String, InterestingEventInfo> interestingEvents = interestingEventService.getRecentEventFilterInfo();

        logger.info("[RULE] Step1 : Start recovery mode- kSession is null");
        List<SsmRule> ssmRules = ssmRuleRepository.findByIsEnable(true);
        logger.info("[RULE] Step1-1 : Start recovery mode- n(rule) = {}", ssmRules != null ? ssmRules.size() : 0);
        ObjectDataCompiler converter = new ObjectDataCompiler();
        CompositeKnowledgeBuilder compositeBuilder = kBuilder.batch();

        Map<String, Object> filterParams = ruleGen.updateDefaultInterestingEventFilter(interestingEvents);
        if (filterParams.size() > 0) {
            logger.info("[RULE] Step3 : Generating..... filter rules");
            String filterDRL = getFilterRule(filterParams, converter);
            ruleLogger.info(filterDRL);
            compositeBuilder.add(ResourceFactory.newReaderResource(new StringReader(filterDRL)), ResourceType.DRL);
        }

        logger.info("[RULE] Step5 : Building....... rules");
        compositeBuilder.build();
        return kBuilder;
    }

    /**
     * Clear all {@link KnowledgePackage}s from an assigned {@link KnowledgeBase}.
     * 
     * @param kBase the knowledge base to clear
     */
    private void removeAllKnowledgeRuleNQuery(KnowledgeBase kBase) {
        Collection<StatefulKnowledgeSession> sessions = kBase.getStatefulKnowledgeSessions();
        for (StatefulKnowledgeSession sess : sessions) {
            logger.debug("[RULE] entry point ID = {}", sess.getEntryPointId());
        }
        Collection<KnowledgePackage> kpac = kBase.getKnowledgePackages();

        for (KnowledgePackage pac : kpac) {
            logger.debug("[RULE] remove previous package : {}.{}", pac.getName());

            for (Rule rule : pac.getRules()) {
                kBase.removeRule(pac.getName(), rule.getName());
            }
            kBase.removeKiePackage(pac.getName());
        }
        // A package that could not be removed is only logged. Its rules stay in kBase and reach
        // the next session.
        kpac = kBase.getKnowledgePackages();
        if (kpac.size() != 0) {
            logger.error("[RULE] Fail to reset KiePackage, remain {} packages", kpac.size());
        }
    }

    /**
     * Is running.
     *
     * @return true, if successful
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Start new Rule Engine Engine {@link StatefulKnowledgeSession} and set global variables.
     */
    private void startNewSession() {
        // Globals are set before fireUntilHalt is submitted, so no rule can fire while a global it
        // uses is still unset.
        kSession = kBase.newStatefulKnowledgeSession();
        addGlobalVariables();

        // fireUntilHalt() blocks and waits for new incoming events, so it runs on the executor
        Future<?> future = firing = executorService.submit(() -> {
            kSession.fireUntilHalt();
        });

        printKieSessions("New");
        if (kSession != null) {
            try {
                // read number of rules from current session
                long count = kSession.getKieBase().getKiePackages().stream().mapToLong(pac -> pac.getRules().size()).sum();
                logger.info("[RULE] KieSession[{}] has {} rules.", kSession.getIdentifier(), count);
            } catch (Exception e) {
                logger.warn("[RULE] Fail to read Rules of KieSession[{}]", kSession.getIdentifier());
            }
        }
        // isCancelled() only reports cancellation, so this logs true even if the task has already
        // ended.
        logger.info("[RULE] KieSession[{}] started and status is {}", kSession.getIdentifier(), !future.isCancelled());
    }

    /**
     * Adds the global variables.
     */
    private void addGlobalVariables() {
        Set<String> gValKeys = globalVariables.keySet();
        for (String key : gValKeys) {
            this.kSession.setGlobal(key, globalVariables.get(key));
        }
    }

    /**
     * Gets the drl filter rules.
     *
     * @param param the parameters of the filter
     * @param converter the {@link ObjectDataCompiler} which is the tool used to transform drl into string
     * @return the filter rule
     */
    private String getFilterRule(Map<String, Object> param, ObjectDataCompiler converter) {
        Collection<Map<String, Object>> filterParamMaps = new ArrayList<>();
        filterParamMaps.add(param);

        InputStream templateStream = getResource(RuEnSessionManager.defaultFilterRuleDRT);
        return converter.compile(filterParamMaps, templateStream);
    }

    /**
     * Gets the resource.
     *
     * @param classpath the resource location
     * @return the resource stream, or null if it cannot be read
     */
    private InputStream getResource(String classpath) {
        // Returns null on IOException. The failure is only logged, not thrown.
        InputStream templateStream = null;
        try {
            Resource resource = resourceLoader.getResource(classpath);
            templateStream = resource.getInputStream();
        } catch (IOException e) {
            logger.error("[RULE] cannot read rule template file from classpath {}", classpath);
        }
        return templateStream;
    }

    /**
     * Gets the simple event rules and composite event rules.
     *
     * @param compositeBuilder the composite builder
     * @param converter the converter
     * @param rules the rules
     */
    private void getEventActionRule(CompositeKnowledgeBuilder compositeBuilder, ObjectDataCompiler converter, List<SsmRule> rules) {

        int totalCount = 0;
        int enabledRuleCount = 0;
        Collection<Map<String, Object>> paramMaps = null;

        // totalCount counts every rule, and enabledRuleCount counts only rules whose script was
        // generated. For example, 5 rules with 1 skipped and 1 having neither a composite option
        // nor a cepQuery logs 3/5.
        for (SsmRule rule : rules) {
            totalCount++;
            if (!isEnabledRule(rule)) {
                ruleLogger.info("[RULE] Skip Rule[{}:{}]", rule.getName() != null ? rule.getName() : "", rule.getRuleId());
                continue;
            }
            paramMaps = null;
            // The composite check comes first. A rule with cepOption AND or SEQUENCE and a
            // positive duration is built as composite even when it also has a cepQuery.
            if (isCompositeRule(rule)) {
                paramMaps = getCompositRule(rule);
            } else if (isValidSimpleRule(rule)) {
                paramMaps = getSimpleRule(rule);
            }
            if (paramMaps != null) {
                String drl = createScript(compositeBuilder, isCompositeRule(rule) ? eventRuleTempDRT : eventActionRuleTempDRT, converter, paramMaps);
                if (drl != null) {
                    // this step is for saving rule scripts in DB.
                    rule.setScript(drl);
                    ssmRuleRepository.save(rule);
                    ruleLogger.info("[RULE] Enabled Action Rule[{}:{}]  : {}", rule.getName() != null ? rule.getName() : "", ++enabledRuleCount, drl);
                }
            }
        }
        ruleLogger.info("[RULE] Number of enabled Action Rule  : {}/{}", enabledRuleCount, totalCount);
    }

    /**
     * Creates the fire-able rule script by using assigned template, parameters and {@link CompositeKnowledgeBuilder}.
     *
     * @param compositeBuilder the builder the script is added to
     * @param drt the template location
     * @param converter the template compiler
     * @param paramMaps the template parameters
     * @return the generated script, or null if there are no parameters
     */
    private String createScript(CompositeKnowledgeBuilder compositeBuilder, String drt, ObjectDataCompiler converter,
            Collection<Map<String, Object>> paramMaps) {

        String drl = null;
        if (paramMaps != null) {
            InputStream templateStream = getResource(drt);
            drl = converter.compile(paramMaps, templateStream);
            compositeBuilder.add(ResourceFactory.newReaderResource(new StringReader(drl)), ResourceType.DRL);
        }
        return drl;
    }

    /**
     * Checks if the rule is valid. Valid means the rule has cepQuery within it.
     *
     * @param item the rule
     * @return true, if the rule has a non-empty cepQuery
     */
    private boolean isValidSimpleRule(SsmRule item) {
        // if rule has valid cepQuery within it, it is a simple rule.
        return item.getCepQuery() != null && !item.getCepQuery().equals("");
    }

    /**
     * Checks if the rule is composite rule or not.
     *
     * @param item the rule
     * @return true, if composite rule
     */
    private boolean isCompositeRule(SsmRule item) {
        // A composite rule needs cepOption to be set, to not be "OR", and a duration above 0.
        // Otherwise the rule can only be built as a simple rule from its cepQuery.
        if (item.getCepOption() != null && !item.getCepOption().equals("OR")) {
            if (item.getDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the rule is enabled.
     *
     * @param item the rule
     * @return true, if rule is enabled.
     */
    private boolean isEnabledRule(SsmRule item) {
        // When any schedule of type 5 exists, the result depends only on whether the rule's
        // schedule GUID differs from the first such schedule; isEnable and the event list are not
        // checked in that case.
        List<ScheduleORM> scheduleORMs = scheduleRepository.findByScheduleType(5L);
        if (scheduleORMs != null && scheduleORMs.size() > 0) {
            return !item.getScheduleGuid().equals(scheduleORMs.get(0).getGuid());
        }
        // Precedence makes this (isEnable && eventList != null) ? size > 0 : false, so a rule
        // needs both the enable flag and at least one event.
        return item.isEnable() && item.getEventList() != null ? (item.getEventList().size() > 0 ? true : false) : false;
    }

    /**
     * Gets the simple action rule.
     *
     * @param item the rule for setting
     * @return the simple rule
     */
    private Collection<Map<String, Object>> getSimpleRule(SsmRule item) {
        Collection<Map<String, Object>> actionParamMaps = new ArrayList<>();
        Map<String, Object> eventActionRuleMap = new HashMap<>();
        eventActionRuleMap.put("recoveryTime", item.getRecoveryTime());
        eventActionRuleMap.put("ruleID", item.getRuleId());
        eventActionRuleMap.put("ruleCondition", item.getCepQuery());
        // A null action expression becomes "NONE", so the template always receives a value.
        eventActionRuleMap.put("actionExpression", item.getActionExpression() != null ? item.getActionExpression() : "NONE");
        eventActionRuleMap.put("scheduleID", item.getScheduleGuid());
        actionParamMaps.add(eventActionRuleMap);
        return actionParamMaps;
    }
    
    /**
     * Gets the composite rule.
     *
     * @param item the rule
     * @return the template parameters of the composite rule
     */
    private Collection<Map<String, Object>> getCompositRule(SsmRule item) {

        Collection<Map<String, Object>> compositParamMaps = new ArrayList<>();
        CompositEvent compEvent = new CompositEvent();
        List<SsmRuleEvent> eventList = item.getEventList();
        List<CompositEvent.Event> compSimpleEvent = new ArrayList<>();

        for (int i = 0; i < eventList.size(); i++) {
            SsmRuleEvent event = eventList.get(i);
            CompositEvent.Event basicEvent = new CompositEvent.Event();
            basicEvent.setSequence(event.getSequence());
            // Names follow list position (event0, event1, ...), not the sequence value.
            basicEvent.setName("event" + i);

            EventMessage msg = new EventMessage();
            msg.setSourceID(event.getSource());
            msg.setType(event.getType());
            basicEvent.setEventMessage(msg);

            CompositEvent.Condition condition = new CompositEvent.Condition();
            // cepOption is non-null here because isCompositeRule has already checked it. Only AND
            // and SEQUENCE get a condition; any other option leaves the condition empty.
            if (item.getCepOption().equals("AND")) {
                // The duration is passed as text, for example 30 becomes "30".
                condition.setAndCondition(String.valueOf(item.getDuration()));
            } else if (item.getCepOption().equals("SEQUENCE")){
                condition.setSequenceCondition(String.valueOf(item.getDuration()));
            }

            List<CompositEvent.Condition> condList = new ArrayList<>();
            condList.add(condition);
            basicEvent.setCondition(condList);
            compSimpleEvent.add(basicEvent);
        }

        compEvent.setRuleID(item.getRuleId());
        compEvent.setRecoveryTime(item.getRecoveryTime());
        // A null action expression becomes "NONE", the same as for simple rules.
        compEvent.setActionExpression(item.getActionExpression() != null ? item.getActionExpression() : "NONE");
        compEvent.setScheduleID(item.getScheduleGuid());
        compEvent.setEvent(compSimpleEvent);
        compositParamMaps.add(compEvent.getRuleParameters());
        return compositParamMaps;
    }

    /**
     * Print kie sessions.
     *
     * @param maker the maker
     */
    private void printKieSessions(String maker) {
        Collection<? extends KieSession> kss = kBase.getKieSessions();
        StringBuilder log = new StringBuilder("[RULE] " + maker);
        for (KieSession s : kss) {
            log.append("KieSession - ").append(s.getId()).append("\t");
        }
        logger.info(log.toString());
    }

    /**
     * Prints the knowledge pack.
     *
     * @param maker the maker
     * @param packages the packages
     */
    private void printKnowledgePack(String maker, Collection<KnowledgePackage> packages) {
        if (logger.isInfoEnabled()) {
            StringBuilder ruleLogger = new StringBuilder(maker + "\n");
            for (KnowledgePackage pac : packages) {

                ruleLogger.append("name : ").append(pac.getName()).append("\n");
                for (Rule rule : pac.getRules()) {
                    ruleLogger.append("\trule :").append(rule.getName()).append("\n");
                }
                for (Global gVal : pac.getGlobalVariables()) {
                    // usedGlobalList is filled only as a side effect of this logging, and only
                    // when info logging is enabled.
                    usedGlobalList.add(gVal.getName());
                    ruleLogger.append("\tgVal :").append(gVal.getName()).append("/").append(gVal.getType()).append("\n");
                }
                for (Query query : pac.getQueries()) {
                    ruleLogger.append("\tquery : ").append(query.getName()).append("\n");
                }
            }
            logger.debug("[RULE] details\n{}", ruleLogger.toString());
        }
    }
}
