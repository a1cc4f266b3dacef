/*
 * Spring Data JPA repository for AnnouncementORM rows with a String key, adding queries derived
 * from the date and title fields.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.AnnouncementORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AnnouncementRepository extends JpaRepository<AnnouncementORM, String> {

    List<AnnouncementORM> findByAnnouncementDate(String announcementDate);
    /**
     * The date is a String, so this comparison is textual and orders correctly only if every
     * stored date has the same fixed-width format.
     */
    List<AnnouncementORM> findByAnnouncementDateLessThan(String announcementDate);
    /**
     * A leading part of the date text selects every row whose text begins with it.
     */
    List<AnnouncementORM> findByAnnouncementDateStartingWith(String announcementDate);
    List<AnnouncementORM> findByAnnouncementTitleContaining(String announcementTitle);
}
