/*
 * Holds one named setting whose name, type, description and default are fixed at construction,
 * while its value can change later. The three-argument constructor leaves both default and value
 * null. Only the description and the value can be read back.
 */
package com.allemex.tsm.configuration;

/**
 * One named configuration setting: its type, description, default and current value.
 */
public class Option {
	private final String name;
	private final Class<?> type;
	private final String description;
	private final Object defaultValue;
	private Object value;

	public Option(String name, Class<?> type, String description, Object defaultValue, Object value) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultValue = defaultValue;
		this.value = value;
	}

	public Option(String name, Class<?> type, String description) {
		this(name, type, description, null, null);
	}

	public String getDescription() {
		return description;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
