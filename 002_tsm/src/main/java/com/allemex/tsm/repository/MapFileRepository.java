/*
 * Spring Data JPA repository for SsmMapFile rows, adding a lookup by map guid.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmMapFile;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MapFileRepository extends JpaRepository<SsmMapFile, Long>{

    SsmMapFile findByMapGuid(String mapGuid);
}
