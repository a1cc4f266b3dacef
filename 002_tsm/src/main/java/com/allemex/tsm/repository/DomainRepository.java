/*
 * Spring Data JPA repository for DomainORM rows with a String key, adding a lookup by type.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.DomainORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DomainRepository extends JpaRepository<DomainORM, String> {
	/**
	 * Returns null when no row matches; more than one match raises an exception.
	 */
	DomainORM findByType(long type);
}
