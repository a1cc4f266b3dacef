/*
 * Paging and sorting repository for UserLogMessage rows keyed by Long. The finder returns one
 * log's messages, newest confirmTime first.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.UserLogMessage;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserLogMessageRepository
    extends PagingAndSortingRepository<UserLogMessage, Long>
{
    List<UserLogMessage> findByLogIdOrderByConfirmTimeDesc(String logId);
}
