/*
 * JPA entity for ssm_type_config with a name, keyed by the pair of type and value. Because of
 * @IdClass, TypeConfigID must declare matching type and value fields, and lookups by id pass an
 * instance of it.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * Persisted type configuration entry, keyed by its type and value.
 */
@Entity
@Table(name = "ssm_type_config")
@IdClass(TypeConfigID.class)
public class TypeConfigORM {

	@Id
	private long type;

	@Id
	private String value;

	private String name;

	public long getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
}
