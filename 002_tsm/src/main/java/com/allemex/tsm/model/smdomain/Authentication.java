/*
 * Carries five string values (Uri, Command, Realm, Nonce, Response) as one bean for Jackson and
 * JAXB, with fields bound directly and serialized in propOrder order.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "uri", "command", "realm", "nonce", "response" })
@JsonRootName(value = "Authentication")
public class Authentication {

	@JsonProperty("Uri")
	protected String uri;
	@JsonProperty("Command")
	protected String command;
	@JsonProperty("Realm")
	protected String realm;
	@JsonProperty("Nonce")
	protected String nonce;
	// Stored as given; nothing in this class computes it or checks it against the other fields.
	@JsonProperty("Response")
	protected String response;

	public String getUri() {
		return uri;
	}

	public void setUri(String value) {
		this.uri = value;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String value) {
		this.command = value;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String value) {
		this.realm = value;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String value) {
		this.nonce = value;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String value) {
		this.response = value;
	}
}
