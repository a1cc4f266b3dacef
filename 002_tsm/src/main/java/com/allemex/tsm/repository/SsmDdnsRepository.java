/*
 * Spring Data JPA repository giving only inherited CRUD operations for SsmDdns rows.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmDdns;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SsmDdnsRepository extends JpaRepository<SsmDdns, Long> {
}
