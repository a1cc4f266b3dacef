/*
 * Spring Data JPA repository for FederationRequestORM rows with a Long key, adding a lookup by
 * uuid.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.FederationRequestORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FederationRequestRepository extends JpaRepository<FederationRequestORM, Long> {
	
	/**
	 * Returns null when no request has this uuid.
	 */
	FederationRequestORM findByUuid(String uuid);

}
