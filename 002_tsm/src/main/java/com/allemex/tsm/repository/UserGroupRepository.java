/*
 * Spring Data repository for UserGroupORM rows keyed by String. findByName returns null when no
 * group has that name.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.UserGroupORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserGroupRepository
    extends JpaRepository<UserGroupORM, String>
{
    UserGroupORM findByName(String name);

    List<UserGroupORM> findByGroupType(long groupType);
    
    void deleteByGroupType(long groupType);
}
