/*
 * Paging and sorting repository for SvmLayoutItem rows with a Long key.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SvmLayoutItem;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface SvmLayoutItemRepository extends PagingAndSortingRepository<SvmLayoutItem, Long>{

}
