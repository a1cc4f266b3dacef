package com.allemex.tsm.model.event.search.query;

/**
 * <p>Class for event status list for query func: a set of ids under "ID", as CategoryList.
 *
 */
public class StatusList extends CategoryList {
}
