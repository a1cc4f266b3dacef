/*
 * Spring Data repository for UserORM rows keyed by String, found by parent, name, uuid or user
 * type. deleteByUserType loads and removes each match, so it needs a transaction.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.UserORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository
    extends JpaRepository<UserORM, String>
{
    List<UserORM> findByParentGuid(String parentGuid);

    UserORM findByName(String name);

    UserORM findByUuid(String uuid);

    List<UserORM> findByUserType(int userType);
    
    void deleteByUserType(int userType);
}
