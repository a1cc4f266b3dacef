package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.mq.MsgAnnouncement;
import com.allemex.tsm.model.smdomain.Announcement;
import com.allemex.tsm.model.smdomain.Result;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.mq.MqService;
import com.allemex.tsm.service.smdomain.AnnouncementService;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Annoucement related REST controller
 */
@RestController
@Api(tags = {"Domain", "EventAction"})
@MultipartConfig
public class AnnounceController {

    private final AnnouncementService announcementService;

    private final IMqService mq;

    // Name of the request attribute that holds the caller's SessionInformation.
    private String SESSION_INFO = "sessionInfo";

    @Autowired
    public AnnounceController(IMqService mq, AnnouncementService announcementService) {
        this.mq = mq;
        this.announcementService = announcementService;
    }

    /**
     * Api function for Get Annoucement Information
     *
     * @param servletRequest  http servlet request
     * @param announcementID  Annoucement Information
     * @return Annoucement information
     */
    @RequestMapping(value = "/V1/Domain/Announcement/{AnnouncementID}", method = RequestMethod.GET)
    @ResponseBody
    public Announcement getAnnouncement(HttpServletRequest servletRequest,
                                        @PathVariable(value = "AnnouncementID") String announcementID) {
        // Without a session attribute the requester UID stays null, and the service receives null.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute(SESSION_INFO);
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        return announcementService.getAnnouncement(announcementID,requesterUID);
    }

    /**
     * Api function for Create a new Annoucement Information
     *
     * @param servletRequest http servlet request
     * @param announcement   Annoucement information
     * @return put annoucement response
     */
    @RequestMapping(value = "/V1/Domain/Announcement", method = RequestMethod.POST)
    @ResponseBody
    public Result createAnnouncement(HttpServletRequest servletRequest,
                                     @RequestBody Announcement announcement) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute(SESSION_INFO);
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        Result result = announcementService.createAnnouncement(announcement, requesterUID);
        // The stored announcement is read back after creation, so the notification carries the
        // stored ID and date rather than the request body's.
        Announcement postAnnouncement = announcementService.getAnnouncement(result.getUID(),requesterUID);
        // The selector groups come from the stored copy, which holds the author's group when the
        // request body names none.
        sendMqNotiMsg(postAnnouncement, postAnnouncement.getAnnouncementGroup().getGroupUID());
        return result;
    }

    /**
     * Api function for Update a Annoucement Information
     *
     * @param servletRequest http servlet request
     * @param announcement   Annoucement information
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/V1/Domain/Announcement/{AnnouncementID}", method = RequestMethod.PUT)
    public void updateAnnouncement(HttpServletRequest servletRequest, @RequestBody Announcement announcement,
                                   @PathVariable(value = "AnnouncementID") String announcementID) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute(SESSION_INFO);
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        // The service returns the group selector used to address the notification. The
        // notification's ID is the path's; its date is the one the update stores.
        Map<String, Object> selectorGroupList = announcementService.updateAnnouncement(announcement,announcementID,requesterUID);
        announcement.setAnnouncementID(announcementID);
        sendMqNotiMsg(announcement, selectorGroupList.get(MqService.SELECTOR_GROUP_UID));
    }

    /**
     * Api function for Delete an Existing Annoucement Information
     *
     * @param servletRequest http servlet request
     * @param announcementID Annoucement information
     */
    @RequestMapping(value = "/V1/Domain/Announcement/{AnnouncementID}", method = RequestMethod.DELETE)
    public void deleteAnnouncement(HttpServletRequest servletRequest,
                                   @PathVariable(value = "AnnouncementID") String announcementID) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute(SESSION_INFO);
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        // The announcement is fetched before deletion, so its ID, date and groups are still
        // available to build the notification.
        Announcement announcement = announcementService.getAnnouncement(announcementID,requesterUID);
        announcementService.deleteAnnouncement(announcementID);
        sendMqNotiMsg(announcement, announcement.getAnnouncementGroup().getGroupUID());
    }

    // Publishes a MsgAnnouncement on the DBUPDATE topic. Whatever object the caller passes is put
    // unchanged under the group-UID selector key. The message carries only the announcement ID and
    // date.
    private void sendMqNotiMsg(Announcement announcement, Object selectorObject){
        MQMessage mqMessage = new MQMessage();
        Map<String, Object> selector = new HashMap<>();
        selector.put(MqService.SELECTOR_GROUP_UID, selectorObject);
        String announcementDate = announcement.getAnnouncementDate();

        mqMessage.setMesgType("MsgAnnouncement");
        MsgAnnouncement announcementMsg = new MsgAnnouncement();
        announcementMsg.setAnnouncementID(announcement.getAnnouncementID());
        announcementMsg.setAnnouncementDate(announcementDate);
        mqMessage.setMessage(announcementMsg);

        mq.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage,selector);
    }

}
