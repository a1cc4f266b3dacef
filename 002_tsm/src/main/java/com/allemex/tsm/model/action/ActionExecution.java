/*
 * Describes one action to run, read from JSON as a type, a recover flag, key/value parameters and
 * related events. getPropPram turns the parameter list into a Properties map and caches it.
 * toString renders the same data as script text that fills a Properties object and calls
 * actionDispatcher.dispatchAction, leaving one slot for a caller-supplied argument.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.model.event.EventMessage;

import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@JsonRootName("ActionExecution")
public class ActionExecution {

	private String type;

	private Boolean recover;

	private List<Parameter> parameter;

	private List<EventMessage> events;

	/**
	 * Ignored by Jackson because it is derived from the parameter list and would otherwise be
	 * written out as a separate property.
	 */
	@JsonIgnore
	private Properties propPram;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Replaces a null flag with false in the field itself, so later calls see false; toString
	 * relies on this to call toString() on the result without a null check.
	 */
	public Boolean isRecover() {
		if (recover == null) recover = false;
		return recover;
	}

	public void setRecover(Boolean recover) {
		this.recover = recover;
	}

	public List<Parameter> getParameter() {
		return parameter;
	}

	public void setParameter(List<Parameter> parameter) {
		this.parameter = parameter;
	}

	public List<EventMessage> getEvents() {
		return events;
	}

	public void setEvents(List<EventMessage> events) {
		this.events = events;
	}

	public Properties getPropPram()
	{
		// Built on first call and then cached: a later setParameter does not rebuild it, and only
		// setPropPram replaces it. With a null parameter list it returns null and tries again next
		// time.
		if (null == propPram)
		{
			if (null != getParameter())
			{
				propPram = new Properties();
				for (Parameter param : getParameter())
				{
					// Properties throws NullPointerException on null keys or values, so such
					// entries are skipped; for duplicate keys the later one wins, e.g. [a=1, a=2]
					// gives a=2.
					if (null != param.getKey() && null != param.getValue())
						propPram.put(param.getKey(), param.getValue());
				}
			}
		}
		return propPram;
	}

	public void setPropPram(Properties propPram)
	{
		this.propPram = propPram;
	}

	@XmlType(name = "", propOrder = {"key", "value"})
	@JsonRootName("Parameter")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Parameter {
		private String key;
		private String value;

		public String getKey() {
			return this.key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return this.value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}
	
	/**
	 * Escapes backslash first so the backslashes added for quote, newline and carriage return are
	 * not doubled again; e.g. he"llo becomes he\"llo. Percent is doubled so the later %s
	 * formatting turns 50%% back into 50% instead of reading it as a format specifier.
	 */
	private static String escapeScript(String s) {
		if (s == null) return null;
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r").replace("%", "%%");
	}

	// Builds a script snippet that dispatches this action; "%s" is filled in by the caller.
	@Override
    public String toString() {
		StringBuilder script = new StringBuilder();
		script.append("try {\n");
		script.append("\tProperties paramProp = new Properties();\n");
			if (null != getParameter())
			{
				for (Parameter param : getParameter())
				{
					// A null key or value comes back null from escapeScript, and
					// StringBuilder.append then writes the text null between the quotes.
					script.append("\tparamProp.put(\"").append(escapeScript(param.getKey())).append("\", ")
					.append("\"").append(escapeScript(param.getValue())).append("\");\n");
				}

			}
		// The recover flag is written as the quoted string "true" or "false", not as a boolean
		// literal.
		script.append("\tactionDispatcher.dispatchAction(")
		.append("\"").append(escapeScript(getType())).append("\"")
		.append(", \"").append(isRecover().toString()).append("\"")
		.append(", paramProp")
		.append(", %s);\n");
		script.append("} catch (Exception e) {").append("\tlogger.error(\"[ACTION] {} \", e.getMessage());\n")
			.append("}");
    	return script.toString();
	}
}
