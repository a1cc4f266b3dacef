/*
 * Serves reading and replacing the configuration list for a numeric type. The PUT handler writes
 * the new list through PreferenceService first and only then queues a database-update message
 * through IMqService. If the write throws, no message is sent. Both the write and the message take
 * the caller identity from the "sessionInfo" request attribute.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mgmt.ConfigTypeList;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mgmt.PreferenceService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Management")
public class TypeConfigController {
    private static final Logger logger = LoggerFactory.getLogger(TypeConfigController.class.getName());

    @Autowired
    private PreferenceService preferenceService;

    @Autowired
    private IMqService mqService;

    /**
     * Отримує набір налаштувань для заданого типу.
     */
    @RequestMapping(path = "/V1/Management/Preference/TypeConfig/{Type}", method = RequestMethod.GET)
    public ConfigTypeList getTypeConfig(HttpServletRequest servletRequest, @PathVariable("Type") long type) {
        return preferenceService.getTypeConfig(type);
    }

    /**
     * Оновлення конфігурації.
     */
    @RequestMapping(path = "/V1/Management/Preference/TypeConfig/{Type}", method = RequestMethod.PUT)
    public void updateTypeConfig(HttpServletRequest servletRequest,
                                 @PathVariable("Type") long type,
                                 @RequestBody ConfigTypeList typeList) {
        // The session attribute may be absent. In that case requesterUID stays null, and the null
        // session is still passed to the service.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        ArrayList<MQMessage> dbMsg = new ArrayList<>();
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        preferenceService.updateTypeConfig(type, typeList, sessionInfo);
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        // The type travels as its decimal string, so type 7 becomes "7". The other constructor
        // arguments are the same on every call.
        DBUpdateMsg updateMessage = new DBUpdateMsg(String.valueOf(type), null, 1280L, 2, requesterUID);
        mqMessage.setMessage(updateMessage);
        dbMsg.add(mqMessage);
        // A single message is wrapped in a list, and null is passed as the second argument.
        mqService.sendDatabaseUpdateMsg(dbMsg, null);
    }
}
