/*
 * Compares two event messages only on their confirm time, returning -1, 0 or 1. Equal confirm
 * times give 0, so a stable sort such as Collections.sort keeps those messages in their incoming
 * order.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.model.event.EventMessage;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders event messages by confirm time, ascending.
 */
public class OccurrenceTimeCompare implements Comparator<EventMessage>, Serializable {
	private static final long serialVersionUID = -8794607372452462225L;

	@Override
	public int compare(EventMessage o1, EventMessage o2) {
		if(o1.getConfirmTime() > o2.getConfirmTime() ){
			return 1;
		} else if(o1.getConfirmTime() < o2.getConfirmTime() ){
			return -1;
		} else{
			return 0;
		}
	}
}
