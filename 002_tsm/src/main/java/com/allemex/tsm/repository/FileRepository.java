/*
 * Spring Data JPA repository for SsmFile rows with a Long key, adding lookups by file name and
 * mapping id.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmFile;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * repo for orm entity SsmFile
 */
public interface FileRepository extends JpaRepository<SsmFile, Long>{

    SsmFile findByFileName(String fileName);

    List<SsmFile> findByMappingId(String id);
    /**
     * Derived delete of every file row sharing the mapping id that findByMappingId lists.
     */
    void removeByMappingId(String id);
}
