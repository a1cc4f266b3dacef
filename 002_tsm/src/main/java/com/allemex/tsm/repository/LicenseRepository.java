/*
 * Paging and sorting repository for License rows with a String key; findByGuid returns a list, so
 * duplicates are all returned.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.License;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface LicenseRepository extends PagingAndSortingRepository<License, String> {
    List<License> findByGuid(String guid);
    void deleteByGuid(String guid);
}
