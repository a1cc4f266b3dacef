package com.allemex.tsm.configuration;

import java.io.Serializable;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

/**
 * Hibernate id generator that keeps an identifier already set on the entity, else gives a random UUID string.
 */
public class SmUuidGenerator implements IdentifierGenerator {

	@Override
	public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
		Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
		if (id != null) {
			return id;
		}
		return UUID.randomUUID().toString();
	}
}
