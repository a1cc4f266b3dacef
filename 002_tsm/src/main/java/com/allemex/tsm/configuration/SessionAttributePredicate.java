/*
 * Filters a Hazelcast map of Shiro sessions. apply keeps an entry only when the session is
 * non-null and its named attribute equals the stored value under Objects.equals, so a null value
 * matches sessions that lack the attribute. The value must be serializable for the predicate to be
 * sent to Hazelcast members.
 */
package com.allemex.tsm.configuration;

import com.hazelcast.query.Predicate;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.apache.shiro.session.Session;

/**
 * Hazelcast predicate that selects the stored Shiro sessions whose attribute equals the given value.
 */
public class SessionAttributePredicate<T> implements Predicate<Serializable, Session> {
	private static final long serialVersionUID = 1L;

	private final String attributeName;
	private final T value;

	public SessionAttributePredicate(String attributeName, T value) {
		this.attributeName = attributeName;
		this.value = value;
	}

	@Override
	public boolean apply(Map.Entry<Serializable, Session> mapEntry) {
		Session session = mapEntry.getValue();
		return session != null && Objects.equals(session.getAttribute(attributeName), value);
	}
}
