/*
 * Collects resources to delete, each with a GUID, a parent GUID and a type, plus a by string.
 * addGuid records one GUID with its type. addAllGuid records every GUID of a set with type 0.
 * Neither method sets pguid, so it stays null unless setPguid is called on the Resource.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeleteResource {

	/**
	 * Non-static inner class, so each Resource holds a reference to the DeleteResource that
	 * created it.
	 */
	public class Resource {
		String guid;
		String pguid;
		long type;

		public String getGuid() {
			return guid;
		}

		public String getPguid() {
			return pguid;
		}

		public long getType() {
			return type;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public void setPguid(String pguid) {
			this.pguid = pguid;
		}

		public void setType(long type) {
			this.type = type;
		}

	}

	public String by;
	/**
	 * Starts as an empty list so the add methods can append at once. setResources replaces it
	 * outright, and passing null there makes later add calls throw NullPointerException.
	 */
	public List<Resource> resources = new ArrayList<Resource>();

	/**
	 * 하나의 uid, type 을 추가할 때 사용
	 */
	@JsonIgnore
	public void addGuid(String deletedUnit, long type) {

		Resource resource = new Resource();
		resource.setGuid(deletedUnit);
		resource.setType(type);

		resources.add(resource);
	}

	@JsonIgnore
	public void addAllGuid(Set<String> deletedUnits) {
		// Entries follow the set's iteration order, and a null set throws NullPointerException.
		for (String deletedUnit : deletedUnits) {
			Resource resource = new Resource();
			resource.setGuid(deletedUnit);

			resources.add(resource);

		}
	}

	public String getBy() {
		return by;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

}
