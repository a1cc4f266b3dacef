/*
 * Describes a change to stored objects as a Jackson-bound message. It names one updated object
 * with its parent UID, unit type, requester UID and a CRUD operation code, and addUnit can collect
 * more object UIDs with their types. setMethod stores the HTTP method name and derives the
 * operation code from it. That call overwrites any code set earlier through the constructor or
 * setCrudOperation, so call order decides which code is sent.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.http.HttpMethod;

@JsonRootName("DBUpdateMsg")
public class DBUpdateMsg {
	@JsonProperty("UpdatedUnit")
	protected String updatedUnit;
	/**
	 * units and types carry no JsonProperty annotation, so Jackson names them after their getters.
	 * They stay null until addUnit or their setters run.
	 */
	protected Set<String> units;
	protected List<Long> types;
	/**
	 * 대표로 사용되는 하나의 부모 UID.
	 */
	@JsonProperty("ParentUID")
	protected String parentUID;
	/**
	 * 오브젝트 별 요청 타입.
	 */
	@JsonProperty("Type")
	protected Long type;
	/**
	 * request method. (POST, PUT...)
	 */
	protected String method;
	protected String url;
	/**
	 * request method 변환 값.
	 */
	@JsonProperty(value = "CRUDOperation")
	protected Integer crudOperation;
	/**
	 * 요청한 객체의 UID. (userUID, siteUID,...)
	 */
	@JsonProperty(value = "FromWhere")
	protected String fromWhere;

	/**
	 * The insert, update and delete values equal the numbers getOperation returns for POST, PUT
	 * and DELETE. As distinct bits, they can be combined and tested with AND.
	 */
	@JsonIgnore
	public static int OPERATOR_INSERT = 0x01;
	@JsonIgnore
	public static int OPERATOR_UPDATE = 0x02;
	@JsonIgnore
	public static int OPERATOR_DELETE = 0x04;
	@JsonIgnore
	public static int OPERATOR_INITIALIZE = 0x08;
	@JsonIgnore
	public static int OPERATOR_IMPORT = 0x10;
	@JsonIgnore
	public static int OPERATOR_SSL_UPDATED = 23334;

	public DBUpdateMsg() {
	}

	/**
	 * Fills the five core fields directly. method and url stay null, and units and types stay null
	 * until addUnit is called.
	 */
	public DBUpdateMsg(String objectUID, String parentUID, long unitType, int commandType, String requesterUID) {
		this.updatedUnit = objectUID;
		this.parentUID = parentUID;
		this.type = unitType;
		this.crudOperation = commandType;
		this.fromWhere = requesterUID;
	}

	/**
	 * HttpMethod 이름을 저장하고 CRUD 연산 값으로 변환해 넣는다.
	 */
	public void setMethod(HttpMethod method) {
		// name() on a null argument throws NullPointerException before crudOperation is touched.
		this.method = method.name();

		crudOperation = getOperation(method);
	}

	/**
	 * Creates both collections on first call. A type is appended only when the UID is new to the
	 * set. For example, adding a/1, then b/2, then a/3 leaves units {a, b} and types [1, 2]. The
	 * HashSet has no defined order while the list keeps insertion order, so positions in the two
	 * do not line up.
	 */
	public void addUnit(String guid, long type) {
		if (units == null) {
			units = new HashSet<String>();
		}
		if (types == null) {
			types = new ArrayList<Long>();
		}
		if (units.add(guid)) {
			types.add(type);
		}
	}

	/**
	 * HttpMethod 값을 아래와 같이 변환 함. POST : 1, DELETE : 4, PUT : 2, 그 외 : 0
	 */
	private int getOperation(HttpMethod method) {
		int operation = 0;
		// Any other method, such as GET or PATCH, matches no case and keeps the initial 0.
		switch (method) {
		case POST:
			operation = 0x01;
			break;
		case DELETE:
			operation = 0x04;
			break;
		case PUT:
			operation = 0x02;
			break;
		}

		return operation;
	}

	public String getUpdatedUnit() {
		return this.updatedUnit;
	}

	/**
	 * Returns null until addUnit or setUnits has run.
	 */
	public Set<String> getUnits() {
		return this.units;
	}

	public List<Long> getTypes() {
		return this.types;
	}

	public String getParentUID() {
		return this.parentUID;
	}

	public Long getType() {
		return this.type;
	}

	public String getMethod() {
		return this.method;
	}

	public String getUrl() {
		return this.url;
	}

	public Integer getCrudOperation() {
		return this.crudOperation;
	}

	public String getFromWhere() {
		return this.fromWhere;
	}

	public void setUpdatedUnit(String updatedUnit) {
		this.updatedUnit = updatedUnit;
	}

	public void setUnits(Set<String> units) {
		this.units = units;
	}

	public void setTypes(List<Long> types) {
		this.types = types;
	}

	public void setParentUID(String parentUID) {
		this.parentUID = parentUID;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCrudOperation(Integer crudOperation) {
		this.crudOperation = crudOperation;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}
}
