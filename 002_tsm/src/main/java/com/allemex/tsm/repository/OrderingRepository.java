/*
 * Spring Data JPA repository for Ordering rows, adding a list query by site guid and a delete by
 * component guid.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.Ordering;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface OrderingRepository extends JpaRepository<Ordering, Long> {

	public List<Ordering> findBySiteGuid(String siteGuid);

	/**
	 * Removes every ordering row holding this component guid.
	 */
	public void deleteByComponentGuid(String componentGuid);

}
