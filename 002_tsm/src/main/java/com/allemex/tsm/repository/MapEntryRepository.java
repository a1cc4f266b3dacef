/*
 * Spring Data JPA repository for MapEntryORM rows, adding derived deletes by entry guid or parent
 * guid.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.MapEntryORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MapEntryRepository extends JpaRepository<MapEntryORM, Long> {
	void deleteByMapEntryGuid(String mapEntryGuid);
	/**
	 * Removes every entry under the given parent guid in one call.
	 */
	void deleteByMapEntryParentGuid(String mapEntryParentGuid);
}
