/*
 * Spring Data repository for TypeConfigORM rows keyed by Long, adding only a lookup of every row
 * with a given type.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.TypeConfigORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TypeConfigRepository extends JpaRepository<TypeConfigORM, java.lang.Long>
{

    List<TypeConfigORM> findByType(long type);
  
}
