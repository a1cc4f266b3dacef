/*
 * Exposes event-action rules in two REST styles. The V1/v2 workflow endpoints work on Workflow
 * objects, which the mapper services convert to and from stored SsmRule entities. The v3 endpoints
 * read and write SsmRule entities directly through the repository or config service. Only the
 * workflow PUT and DELETE ask the rule engine to reload afterwards, passing a reason string; POST
 * in either style and the v3 delete change stored rules without a reload.
 */
package com.allemex.tsm.web.rule;

import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.rule.Workflow;
import com.allemex.tsm.model.rule.WorkflowList;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.service.event.RuleConfigService;
import com.allemex.tsm.service.event.rule.RuleToWorkflowService;
import com.allemex.tsm.service.event.rule.SSMRuleEngine;
import com.allemex.tsm.service.event.rule.WorkflowToRuleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"EventAction"})
public class RuleController {
    private final WorkflowToRuleService workflowToRuleMapper;
    private final RuleToWorkflowService ruleToWorkflowMapper;
    private final SsmRuleRepository ruleRepository;
    private final SSMRuleEngine ssmRuleEngine;
    private final RuleConfigService ruleConfigService;

    @Autowired
    public RuleController(WorkflowToRuleService workflowToRuleMapper, SSMRuleEngine ssmRuleEngine,
                          SsmRuleRepository ruleRepository, RuleToWorkflowService ruleToWorkflowMapper,
                          RuleConfigService ruleConfigService) {
        this.workflowToRuleMapper = workflowToRuleMapper;
        this.ssmRuleEngine = ssmRuleEngine;
        this.ruleRepository = ruleRepository;
        this.ruleToWorkflowMapper = ruleToWorkflowMapper;
        this.ruleConfigService = ruleConfigService;
    }

    /**
     * GET all workflows
     *
     * @return Workflow list
     */
    @RequestMapping(path = {"/V1/Workflow", "v2/workflow"}, method = RequestMethod.GET)
    public WorkflowList getAllWorkflows() {
        // Wrapped so the response has the same WorkflowList shape as the single-rule and event
        // lookups.
        List<Workflow> workflows = ruleConfigService.findAllWorkflows();
        WorkflowList result = new WorkflowList();
        result.setWorkflow(workflows);
        return result;
    }

    @Deprecated
    @RequestMapping(path = {"/V1/Workflow/{UID}", "v2/workflow/{UID}"}, method = RequestMethod.GET)
    public WorkflowList getWorkflow(@PathVariable("UID") String uid) {
        // Looks up one rule by id and returns it converted, inside a one-element WorkflowList
        // rather than as a bare Workflow.
        SsmRule rule = ruleRepository.findOne(uid);
        Workflow workflow = ruleToWorkflowMapper.convertToWorkflow(rule);
        WorkflowList result = new WorkflowList();
        result.addWorkflow(workflow);
        return result;
    }

    @RequestMapping(path = {"/V1/Workflow/event", "v2/workflow/event"}, method = RequestMethod.POST)
    public WorkflowList getWorkflowWithEvent(@RequestBody EventMessage event) {
        WorkflowList result = new WorkflowList();
        result.setWorkflow(
                ruleConfigService.findWorkflowsRelatedWith(event.getType(), event.getSourceID()));
        return result;
    }

    @RequestMapping(path = {"/V1/Workflow", "v2/workflow"}, method = RequestMethod.POST)
    public PostResult postWorkflow(@RequestBody WorkflowList workflowList) {
        // A missing body or missing workflow list gives 400; an empty list passes and yields a
        // result with no UIDs.
        if (workflowList == null || workflowList.getWorkflow() == null) {
            throw new TSMException(HttpStatus.BAD_REQUEST);
        }

        PostResult result = new PostResult();
        // Create one or more workflows
        if (workflowList.getWorkflow().size() > 0) {
            // Each workflow is saved or updated as a rule, and the returned rule IDs are added to
            // the result in the order the service gives them. No engine reload follows.
            List<SsmRule> rules = workflowToRuleMapper.saveOrUpdateRules(workflowList.getWorkflow());
            if (rules.size() > 0) {
                for (SsmRule rule : rules) {
                    result.getUID().add(rule.getRuleId());
                }
            }
        }
        return result;
    }

    @RequestMapping(path = {"/V1/Workflow", "v2/workflow"}, method = RequestMethod.PUT)
    public void putWorkflow(@RequestBody WorkflowList workflowList) {
        if (workflowList == null || workflowList.getWorkflow() == null) {
            throw new TSMException(HttpStatus.BAD_REQUEST);
        }
        // Same validation as postWorkflow, but the saved rules are discarded; the request returns
        // no body once the save and the engine reload have both finished.
        workflowToRuleMapper.saveOrUpdateRules(workflowList.getWorkflow());
        ssmRuleEngine.reloadEventEngine("EVENT_ACTION_RULE_UPDATED");
    }

    @RequestMapping(path = {"/V1/Workflow/{UID}", "v2/workflow/{UID}"}, method = RequestMethod.DELETE)
    public void deleteWorkflow(@PathVariable("UID") String uid) {
        // Deleting first means the reload that follows already runs without the rule.
        ruleRepository.delete(uid);
        ssmRuleEngine.reloadEventEngine("EVENT_ACTION_RULE_DELETED");
    }

    @RequestMapping(path = { "/v3/rules/{guid}" }, method = RequestMethod.GET)
    public SsmRule getRule(@PathVariable("guid") String guid) {
        // v3 returns the stored entity as is, with no Workflow conversion.
        return ruleRepository.findOne(guid);
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "page", dataType = "integer", paramType = "query",
                    value = "Results page you want to retrieve (0..N)"),
            @ApiImplicitParam(name = "size", dataType = "integer", paramType = "query",
                    value = "Number of records per page."),
            @ApiImplicitParam(name = "sort", allowMultiple = true, dataType = "string", paramType = "query",
                    value = "Sorting criteria in the format: property(,asc|desc). " +
                            "Default sort order is ascending. " +
                            "Multiple sort criteria are supported.") })
    @RequestMapping(path = { "/v3/rules" }, method = RequestMethod.GET)
    public Page<SsmRule> getRules(@PageableDefault(size = 100, page = 0, direction = Sort.Direction.ASC, sort = "ruleId") Pageable pageable) {
        return ruleConfigService.getRules(pageable);
    }

    @RequestMapping(path = { "/v3/rules" }, method = RequestMethod.POST)
    public SsmRule postRule(@RequestBody SsmRule ssmRule) {
        // Saves the posted entity as given and returns what the repository returns; unlike the
        // workflow PUT, no engine reload follows.
        return ruleRepository.save(ssmRule);
    }

    @RequestMapping(path = { "/v3/rules/{guid}" }, method = RequestMethod.DELETE)
    public void deleteRule(@PathVariable("guid") String guid) {
        // Removes the rule by id without reloading the engine, unlike the workflow delete.
        ruleRepository.delete(guid);
    }
}
