/*
 * Spring Data JPA repository for Preset rows with a Long key.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.Preset;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PresetRepository extends JpaRepository<Preset, Long> {

}
