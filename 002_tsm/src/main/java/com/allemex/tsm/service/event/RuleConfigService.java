/*
 * Maintains stored rules and exposes them as workflows. deleteResources responds to a
 * DeleteResource application event by removing rule triggers and actions that point at deleted
 * guids. updateScheduleID moves rules to a new schedule and reloads the rule engine. The read-only
 * finders load rules from the repository and convert them through RuleToWorkflowService.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.model.mq.DeleteResource;
import com.allemex.tsm.model.rule.Workflow;
import com.allemex.tsm.repository.SsmRuleActionRepository;
import com.allemex.tsm.repository.SsmRuleEventRepository;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.service.event.rule.RuleToWorkflowService;
import com.allemex.tsm.service.event.rule.SSMRuleEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class RuleConfigService {
	private final Logger logger = LoggerFactory.getLogger("sm.rule.configuration");
	
	private final SSMRuleEngine ssmRuleEngine;
	private final SsmRuleRepository ruleRepository;
	private final RuleToWorkflowService ruleToWorkflowMapper;
	private final SsmRuleEventRepository ruleEventRepository;
	private final SsmRuleActionRepository ruleActionRepository;

	@Autowired
	public RuleConfigService(SSMRuleEngine ssmRuleEngine,
							 SsmRuleRepository ruleRepository,
							 RuleToWorkflowService ruleToWorkflowMapper,
							 SsmRuleEventRepository ruleEventRepository,
							 SsmRuleActionRepository ruleActionRepository) {
		this.ssmRuleEngine = ssmRuleEngine;
		this.ruleRepository = ruleRepository;
		this.ruleToWorkflowMapper = ruleToWorkflowMapper;
		this.ruleEventRepository = ruleEventRepository;
		this.ruleActionRepository = ruleActionRepository;
	}

	/**
	 * MQ 메시지 받으면 해당 테이블 삭제
	 */
	@EventListener
	public void deleteResources(DeleteResource deleteResource) {
		// These guids are matched against trigger sources, action targets and action target
		// parents.
		Set<String> deletedGuids = deleteResource.getResources()
				.stream().map(DeleteResource.Resource::getGuid).collect(Collectors.toSet());

		// 삭제할 Resource가 이벤트로 들어와있는경우 삭제
		ruleEventRepository.deleteBySourceIn(deletedGuids);

		// 삭제할 Resource가 액션으로 들어와 있는 경우 대상 규칙은 비활성화, 해당 액션 삭제
		Set<SsmRule> rules = ruleActionRepository.findSeqBySourceIn(deletedGuids);
		// For each affected rule, clones are made of the actions whose target and target parent
		// are both still present. The action list is then cleared, the script is set to null, and
		// only the clones are added back.
		for (SsmRule rule : rules) {
			List<SsmRuleAction> newActions = new ArrayList<>();
			for (SsmRuleAction action : rule.getActionList()) {
				String target = action.getTarget();
				String targetParent = action.getTargetParent();
				if (!deletedGuids.contains(target) && !deletedGuids.contains(targetParent)) {
					newActions.add(action.clone());
				}
			}
			rule.clearActions();
			rule.setScript(null);
			rule.addActions(newActions);
		}
		// All changed rules are saved in one call, in the same transaction as the trigger deletion
		// above.
		ruleRepository.save(rules);
		logger.info("[RULE] delete the resources = {}", deletedGuids.toString());
	}

	@Transactional
	public void updateScheduleID(String loggerName, String oldScheduleID, String newScheduleID) {
		// No save is called, so the new schedule guid is stored only because the loaded rules are
		// changed within this transaction.
		List<SsmRule> rules = ruleRepository.findByScheduleGuid(oldScheduleID);
		for (SsmRule rule : rules) {
			rule.setScheduleGuid(newScheduleID);
		}

		// The engine for loggerName is reloaded only when at least one rule was moved to the new
		// schedule.
		if (rules.size() > 0) {
			ssmRuleEngine.reloadEventEngine(loggerName);
		}
	}

	@Transactional(readOnly = true)
	public List<Workflow> findWorkflowsRelatedWith(int eventType, String sourceId) {
		List<SsmRule> selectedRules = new ArrayList<>();
		Iterable<SsmRule> rules = ruleRepository.findAll();
		// Every rule is loaded and checked. limit(1) adds a rule at most once even when several of
		// its triggers match both the type and the source, and rules with a null event list are
		// skipped.
		for (SsmRule rule : rules) {
			List<SsmRuleEvent> triggers =  rule.getEventList();
			if (triggers != null) {
				selectedRules.addAll(triggers.stream()
						.filter(trigger -> trigger.getType() == eventType && trigger.getSource().equals(sourceId))
						.map(trigger -> rule)
						.limit(1)
						.collect(Collectors.toList()));
			}
		}
		return ruleToWorkflowMapper.convertToSSMEventActions(selectedRules);
	}
	
	@Transactional(readOnly = true)
	public List<Workflow> findAllWorkflows() {
		Iterable<SsmRule> rules = ruleRepository.findAll();
		return ruleToWorkflowMapper.convertToSSMEventActions(rules);
	}

	@Transactional(readOnly = true)
	public Workflow findOne(String guid) {
		SsmRule rule = ruleRepository.findOne(guid);
		return ruleToWorkflowMapper.convertToWorkflow(rule);
	}

	@Transactional(readOnly = true)
	public Page<SsmRule> getRules(Pageable pageable) {
		// Returns stored rule entities page by page, without converting them to workflows.
		return ruleRepository.findAll(pageable);
	}
}
