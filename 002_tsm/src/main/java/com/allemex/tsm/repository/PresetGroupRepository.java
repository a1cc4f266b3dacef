/*
 * Spring Data JPA repository for PresetGroup rows with a String key.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.PresetGroup;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PresetGroupRepository extends JpaRepository<PresetGroup, String> {
}
