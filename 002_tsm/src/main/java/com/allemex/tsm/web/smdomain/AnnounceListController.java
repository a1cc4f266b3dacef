/*
 * Serves two read-only announcement lists, one selected by an announcement time and one by a
 * search keyword. Each value comes from the URL path and goes unchanged to AnnouncementService,
 * and the service's AnnouncementList becomes the response body.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.smdomain.AnnouncementList;
import com.allemex.tsm.service.smdomain.AnnouncementService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * AnnouncementList related REST controller
 */
@RestController
@Api(tags = {"Domain", "EventAction"})
public class AnnounceListController {

    // This is field injection, so the controller works only when Spring creates it; built with
    // new, the field stays null.
    @Autowired
    private AnnouncementService announcementService;

    /**
     * Api function for Get Annoucement List
     *
     * @param announcementTime  Annoucement Time
     * @return Annoucement information
     */
    @RequestMapping(value = "/V1/Domain/AnnouncementList/{announcementTime}", method = RequestMethod.GET)
    @ResponseBody
    public AnnouncementList getAnnouncementList(@PathVariable(value = "announcementTime") String announcementTime) {
        // The time value is passed as text, with no parsing or format check in this method.
        return announcementService.getAnnouncementList(announcementTime);
    }

    /**
     * Api function for Search Annoucement List
     *
     * @param keyword  SearchKeyword
     * @return Annoucement information
     */
    @RequestMapping(value = "/V1/Domain/AnnouncementList/Search/{keyword}", method = RequestMethod.GET)
    @ResponseBody
    public AnnouncementList searchAnnouncementList(@PathVariable(value = "keyword") String keyword) {
        // The keyword is a single path segment, so a keyword containing "/" does not match this
        // mapping and never reaches this method.
        return announcementService.searchAnnouncementList(keyword);
    }

}
