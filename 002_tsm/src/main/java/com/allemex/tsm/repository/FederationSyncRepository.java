/*
 * Spring Data JPA repository for FederationSyncORM rows, adding lookups by site uid and enable
 * flag.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.FederationSyncORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface FederationSyncRepository extends JpaRepository<FederationSyncORM, Long> {
	
	FederationSyncORM findBySiteuid(String siteuid);
	
	/**
	 * coalesce turns the empty case into 0, so the primitive long return never meets a null when
	 * no row has this enable value.
	 */
	@Query("SELECT coalesce(min(lastsynctime), 0) from ssm_federation_sync_job where enable=?1")
	long getMinLastSyncTimeByEnable(boolean isEnable);
	
	List<FederationSyncORM> findByEnable(boolean isEnable);
	
	/**
	 * Derived delete that removes every row whose siteuid equals the argument.
	 */
	void deleteBySiteuid(String siteUid);
	
	

}
