/*
 * Pairs an EventMessage with a map of selector entries. The two add methods store a group uid and
 * a uid under fixed keys, and the event is created on first read when none was set.
 */
package com.allemex.tsm.model.event;

import java.util.HashMap;
import java.util.Map;

public class EventMsgWithSelector {

    private EventMessage event = null;

    private Map<String, Object> selector = null;

    /**
     * Starts with an empty map so that the add methods can be used straight away.
     */
    public EventMsgWithSelector() {
        selector = new HashMap<String, Object>();
    }

    /**
     * Uses the given map as it is; if it is null, addSelectorGroup and addSelectorID throw
     * NullPointerException.
     */
    public EventMsgWithSelector(Map<String, Object> selector) {
        this.selector = selector;
    }

    public void addSelectorGroup(String groupID) {
        selector.put("CMS_GROUP_UID", groupID);
    }

    public void addSelectorID(String id) {
        selector.put("CMS_UID", id);
    }

    public void setEvent(EventMessage event) {
        this.event = event;
    }

    /**
     * Never returns null; the first call with no event set creates and stores an empty one.
     */
    public EventMessage getEvent() {
        if (event == null)
            event = new EventMessage();
        return event;
    }

    public Map<String, Object> getSelector() {
        return selector;
    }
}
