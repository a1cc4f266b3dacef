package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SvmLayout;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface SvmLayoutRepository extends PagingAndSortingRepository<SvmLayout, String>{
    /**
     * Returns an empty list, not null, when the group has no layouts.
     */
    List<SvmLayout> findByUserGroupGuid(String groupGuid);

    /** The group's layouts of one device (stored as the layout's parent). */
    List<SvmLayout> findByUserGroupGuidAndParentGuid(String groupGuid, String parentGuid);
}
