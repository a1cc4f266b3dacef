/*
 * Spring Data JPA repository for LayoutORM rows with a String key, adding a list query by layout
 * type.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.LayoutORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LayoutRepository extends JpaRepository<LayoutORM, String> {
    List<LayoutORM> findByLayoutType(long layoutType);
}
