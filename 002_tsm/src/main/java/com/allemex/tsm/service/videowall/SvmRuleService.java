/*
 * Converts between stored video-wall rules (SvmRule with SvmRuleEvent children) and the Spot web
 * model, and handles their lookup, insert, update and delete through SvmRuleRepository. Read paths
 * pick a repository query in getSvmRuleList from the spot type and the optional device and
 * user-group filters. They then map each rule with getSpotWebModel, which also flattens reset
 * time, tile pattern and user group into AdditionalInfo key/value pairs. Write paths go the other
 * way: getSvmRule builds a new rule from a Spot, and updateRule overwrites a loaded one. The
 * class-level @Transactional runs each public method in a transaction.
 */
package com.allemex.tsm.service.videowall;

import com.allemex.tsm.domain.SvmRule;
import com.allemex.tsm.domain.SvmRuleEvent;
import com.allemex.tsm.model.device.Spot;
import com.allemex.tsm.model.device.SpotEvent;
import com.allemex.tsm.model.device.SpotList;
import com.allemex.tsm.model.mq.AdditionalInfo;
import com.allemex.tsm.repository.SvmRuleRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SvmRuleService {
	@Autowired
	private SvmRuleRepository svmRuleRepository;

	/**
	 * Returns an empty SpotList, not null, when no query branch matched or the repository gave
	 * null; spots are appended one at a time through addSpot.
	 */
	public SpotList eagerGetSvmSpotWebModelByUserGroup(String spot_type, String device_id, String usergroup_id) {
		SpotList svmSpotWebModelList = new SpotList();
		List<SvmRule> rules = getSvmRuleList(spot_type, device_id, usergroup_id);
		if (rules != null) {
			for (SvmRule rule : rules) {
				Spot spotWebModel = getSpotWebModel(rule);
				svmSpotWebModelList.addSpot(spotWebModel);
			}
		}
		return svmSpotWebModelList;
	}

	/**
	 * Uses the same rule query as the method above, but collects the spots into a new list and
	 * hands it to the SpotList with setSpot, replacing whatever list it held.
	 */
	public SpotList getSvmSpotWebModelByUserGroup(String spot_type, String device_id, String usergroup_id) {
		SpotList svmSpotWebModelList = new SpotList();
		List<SvmRule> rules = getSvmRuleList(spot_type, device_id, usergroup_id);
		List<Spot> spotWebModelList = new ArrayList<>();
		if (rules != null) {
			for (SvmRule rule : rules) {
				Spot spotWebModel = getSpotWebModel(rule);
				spotWebModelList.add(spotWebModel);
			}
		}
		svmSpotWebModelList.setSpot(spotWebModelList);
		return svmSpotWebModelList;
	}

	/**
	 * Returns null when no rule has this id, so callers must check the result.
	 */
	public Spot eagerGetSpotWebModel(String spot_id) {
		Spot spotWebModel = null;
		SvmRule rule = svmRuleRepository.findOne(spot_id);
		if (rule != null) {
			spotWebModel = getSpotWebModel(rule);
		}
		return spotWebModel;
	}

	/**
	 * A missing id yields null here rather than an empty Spot.
	 */
	public Spot getSpotWebModel(String spot_id) {
		Spot spotWebModel = null;
		SvmRule rule = svmRuleRepository.findOne(spot_id);
		if (rule != null) {
			spotWebModel = getSpotWebModel(rule);
		}
		return spotWebModel;
	}

	/**
	 * Returns the instance given back by save rather than the one built from the spot.
	 */
	public SvmRule insertSpot(Spot spot, String loginUserUid) {
		SvmRule rule = getSvmRule(spot);
		rule = svmRuleRepository.save(rule);
		return rule;
	}

	public void updateSpot(Spot spot, String loginUserUid) {
		// An unknown uid is ignored without error; otherwise the stored rule is loaded and its
		// fields are overwritten in place by updateRule.
		if (svmRuleRepository.exists(spot.getUid())) {
			SvmRule rule = svmRuleRepository.findOne(spot.getUid());
			updateRule(rule, spot);
		}
	}

	public void deleteSpot(String spot_id, String loginUserUid) {
		// Checking exists first turns deleting a missing id into a no-op.
		if(svmRuleRepository.exists(spot_id)) {
			svmRuleRepository.delete(spot_id);
		}
	}

	/**
	 * Removes every rule of the user group in one repository call on the fetched list; an empty
	 * list deletes nothing.
	 */
	public void deleteSvmRuleByUserGroupGuid(String userGroupGuid) {
		List<SvmRule> svmRuleList = svmRuleRepository.findByUserGroupGuid(userGroupGuid);
		svmRuleRepository.delete(svmRuleList);
	}

	/**
	 * Null text fields and a null parent are skipped, so the new rule keeps its defaults; type is
	 * copied unconditionally.
	 */
	private SvmRule getSvmRule(Spot spot) {
		SvmRule rule = new SvmRule();
		if (spot.getDescription() != null) {
			rule.setDescription(spot.getDescription());
		}
		if (spot.getName() != null) {
			rule.setName(spot.getName());
		}
		if (spot.getNameExt() != null) {
			rule.setNameExt(spot.getNameExt());
		}
		if (spot.getParentUID() != null) {
			rule.setParentGuid(spot.getParentUID());
		}
		rule.setType(spot.getType());
		if (spot.getSpotEvent() != null) {
			rule.setRuleEventList(getSvmRuleEvent(spot.getSpotEvent()));
		}
		if (spot.getAdditionalInfo() != null) {
			// Any key other than usergroup_id and reset_time is taken as the tile pattern id, and
			// Long.parseLong throws NumberFormatException on non-numeric text. Example:
			// usergroup_id=g1, reset_time=30, tile_pattern_id=5 give group g1, reset time 30 and
			// pattern 5.
			for (AdditionalInfo info : spot.getAdditionalInfo()) {
				if (info.getKey().equals("usergroup_id")) {
					rule.setUserGroupGuid(info.getValue());
				} else if (info.getKey().equals("reset_time")){
					rule.setResetTime(Long.parseLong(info.getValue()));
				} else {
					rule.setTilePatternId(Long.parseLong(info.getValue()));
				}
			}
		}
		return rule;
	}

	private void updateRuleEvent(List<SvmRuleEvent> events, List<SpotEvent> spotEvent) {
		// Clears and refills the rule's existing list instead of assigning a new one, so the
		// entity keeps the same collection object; a null spotEvent leaves it empty.
		events.clear();
		List<SvmRuleEvent> updateEvents = getSvmRuleEvent(spotEvent);
		events.addAll(updateEvents);
	}

	/**
	 * Unlike getSvmRule, this copies every field even when it is null, so a spot without a
	 * description clears the stored one; additional info changes only the keys present.
	 */
	private void updateRule(SvmRule rule, Spot spot){
		rule.setType(spot.getType());
		rule.setParentGuid(spot.getParentUID());
		rule.setNameExt(spot.getNameExt());
		rule.setName(spot.getName());
		rule.setDescription(spot.getDescription());
		updateRuleEvent(rule.getRuleEventList(), spot.getSpotEvent());
		if(spot.getAdditionalInfo() != null) {
			for(AdditionalInfo info : spot.getAdditionalInfo()) {
				if (info.getKey().equals("usergroup_id")) {
					rule.setUserGroupGuid(info.getValue());
				} else if (info.getKey().equals("reset_time")){
					rule.setResetTime(Long.parseLong(info.getValue()));
				} else {
					rule.setTilePatternId(Long.parseLong(info.getValue()));
				}
			}
		}
	}

	/**
	 * Null input gives an empty list; the spot id on each SpotEvent is not carried over.
	 */
	private List<SvmRuleEvent> getSvmRuleEvent(List<SpotEvent> spotEvents){
		List<SvmRuleEvent> events = new ArrayList<>();
		if (spotEvents != null) {
			for (SpotEvent spotEvent : spotEvents) {
				SvmRuleEvent event = new SvmRuleEvent();
				event.setSenderType(spotEvent.getSenderType());
				event.setEventFlag(spotEvent.getEventFlag());
				event.setMonitorLayoutID(spotEvent.getMonitorLayoutID());
				event.setSenderID(spotEvent.getSenderID());
				event.setTargetID(spotEvent.getTargetID());
				event.setWallLayoutID(spotEvent.getWallLayoutID());
				events.add(event);
			}
		}
		return events;
	}

	private List<SvmRule> getSvmRuleList(String spot_type, String device_id, String usergroup_id) {
		List<SvmRule> rules = null;
		// unit type code of the requested spot type
		long unitType = 0L;
		// An unmatched spot_type leaves unitType at 0, so the query then looks for rules of type
		// 0.
		switch(spot_type) {
			case "wall":
				unitType = 268439554L;
				break;
			case "monitor":
				unitType = 268439556L;
				break;
			case "tile":
				unitType = 268439557L;
				break;
		}
		// An empty device_id means no device filter and a null usergroup_id means no group filter;
		// the four branches cover each pairing. Example: monitor, empty device, group g1 calls
		// findByTypeAndUserGroupGuid(268439556, g1).
		if (device_id.equals("") && usergroup_id == null) {
			rules = svmRuleRepository.findByType(unitType);
		} else if (device_id.equals("") && usergroup_id != null) {
			rules = svmRuleRepository.findByTypeAndUserGroupGuid(unitType, usergroup_id);
		} else if (usergroup_id == null && !device_id.equals("")) {
			rules = svmRuleRepository.findByTypeAndParentGuid(unitType, device_id);
		} else if (usergroup_id != null && !device_id.equals("")) {
			rules = svmRuleRepository.findByTypeAndParentGuidAndUserGroupGuid(unitType, device_id, usergroup_id);
		}

		return rules;
	}

	/**
	 * A null rule produces an empty Spot rather than null.
	 */
	private Spot getSpotWebModel(SvmRule rule) {
		Spot spot = new Spot();
		if (rule != null) {
			spot.setAdditionalInfo(getAdditionalInfo(rule));
			spot.setDescription(rule.getDescription());
			spot.setName(rule.getName());
			spot.setNameExt(rule.getNameExt());
			spot.setParentUID(rule.getParentGuid());
			spot.setType(rule.getType());
			spot.setUid(rule.getGuid());
			spot.setCreateTime(rule.getCreateTime());
			spot.setSpotEvent(getSpotEvent(rule.getGuid(), rule.getRuleEventList()));
		}
		return spot;
	}

	/**
	 * Adds entries in the order reset_time, tile_pattern_id, usergroup_id; getSvmRule reads
	 * tile_pattern_id back through its fallback branch.
	 */
	private List<AdditionalInfo> getAdditionalInfo(SvmRule rule) {
		List<AdditionalInfo> additionalInfos = new ArrayList<>();
		Long resetTime = rule.getResetTime();
		if (resetTime != null) {
			AdditionalInfo info = new AdditionalInfo();
			info.setKey("reset_time");
			info.setValue(String.valueOf(resetTime));
			additionalInfos.add(info);
		}
		String patternId = String.valueOf(rule.getTilePatternId());
		if (patternId != null) {
			AdditionalInfo info = new AdditionalInfo();
			info.setKey("tile_pattern_id");
			info.setValue(patternId);
			additionalInfos.add(info);
		}
		String usergroupGuid = rule.getUserGroupGuid();
		if (usergroupGuid != null) {
			AdditionalInfo info = new AdditionalInfo();
			info.setKey("usergroup_id");
			info.setValue(usergroupGuid);
			additionalInfos.add(info);
		}
		return additionalInfos;
	}

	/**
	 * Stamps each SpotEvent with the owning rule's guid as its spot id; a null event list gives an
	 * empty result.
	 */
	private List<SpotEvent> getSpotEvent(String id, List<SvmRuleEvent> events) {
		List<SpotEvent> spotEvents = new ArrayList<>();
		if (events != null) {
			for (SvmRuleEvent event : events) {
				SpotEvent spotEvent = new SpotEvent();
				spotEvent.setSpotID(id);
				spotEvent.setEventFlag(event.getEventFlag());
				spotEvent.setMonitorLayoutID(event.getMonitorLayoutID());
				spotEvent.setSenderID(event.getSenderID());
				spotEvent.setTargetID(event.getTargetID());
				spotEvent.setWallLayoutID(event.getWallLayoutID());
				spotEvent.setSenderType(event.getSenderType());
				spotEvents.add(spotEvent);
			}
		}
		return spotEvents;
	}
}
