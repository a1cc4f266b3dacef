package com.allemex.tsm.repository;

import com.allemex.tsm.domain.LayoutORM;
import com.allemex.tsm.domain.UserGroupLayoutKey;
import com.allemex.tsm.domain.UserGroupLayoutMapping;
import com.allemex.tsm.domain.UserGroupORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The inherited CRUD methods, keyed by the composite UserGroupLayoutKey, and a derived delete.
 */
@Repository
public interface UserGroupLayoutRepository
    extends JpaRepository<UserGroupLayoutMapping, UserGroupLayoutKey>
{
    void deleteByUserGroupAndLayout(UserGroupORM userGroup, LayoutORM layout);
}
