package com.allemex.tsm.repository;

import com.allemex.tsm.domain.UserGroupLayoutKey;
import com.allemex.tsm.domain.UserGroupLayoutMapping;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Only the inherited CRUD methods, keyed by the composite UserGroupLayoutKey.
 */
@Repository
public interface UserGroupLayoutRepository
    extends JpaRepository<UserGroupLayoutMapping, UserGroupLayoutKey>
{
}
