/*
 * Accepts multipart uploads, stores them through FileService, and after each successful store
 * publishes a DBUpdateMsg on the DBUPDATE topic. New uploads return the stored file's metadata
 * with its index set. Re-uploads replace the content at an existing index and return nothing. An
 * IOException while reading the uploaded part becomes a SERVICE_UNAVAILABLE TSMException.
 */
package com.allemex.tsm.web.system;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.system.file.FileInfo;
import com.allemex.tsm.service.file.FileService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@Api(tags = "File")
public class FileUploadController
{
    private static final Logger logger = LoggerFactory.getLogger(FileUploadController.class.getPackage().getName());
    private final  FileService fileService;
    private final IMqService mqService;
    @Autowired
    public FileUploadController(FileService fileService, IMqService mqService)
    {
        this.mqService = mqService;
        this.fileService = fileService;
    }

    /**
     * Upload a file.
     */
    @RequestMapping(path = "/v1/system/fileupload", method = RequestMethod.POST)
    public @ResponseBody FileInfo upload(@RequestPart("file") MultipartFile file,
                                         @RequestParam(value = "mapping_id", required = false) String mapping_id)
    {
        try {
            // upload returns the new file's index, which is then used to read back the stored
            // metadata; mapping_id may be null.
            long index = fileService.upload(file.getOriginalFilename(), file.getInputStream(), mapping_id);
            FileInfo fileInfo = fileService.getFileInfoByFileIndex(index);
            if ( fileInfo != null ) {
                // The index reported by upload is set on the returned record, as the info endpoint
                // does.
                fileInfo.setIndex(index);
            }
            // The notification names the mapping id when one was given, otherwise the new index as
            // a string, and the other arguments are the same fixed values in every call; a
            // TSMException from sendMQNoti is not caught here and propagates after the file is
            // already stored.
            if(mapping_id!=null) {
                sendMQNoti(mapping_id, String.valueOf(4096L), 268435476L, 16384, String.valueOf(4096L));
            }else {
                sendMQNoti(String.valueOf(index), String.valueOf(4096L), 268435476L, 16384, String.valueOf(4096L));
            }
            return fileInfo;
        } catch (IOException e) {
            // Only the message is logged before the IOException is wrapped and rethrown as
            // SERVICE_UNAVAILABLE.
            logger.error(e.getMessage());
            throw new TSMException(HttpStatus.SERVICE_UNAVAILABLE, e);
        }
    }

    /**
     * Upload the file with file index.
     */
    @RequestMapping(path = "/v1/system/fileupload/{index}", method = RequestMethod.POST)
    public void reupload(@RequestPart("file") MultipartFile file, @PathVariable("index") long index) {
        try {
            // reUpload runs first, so a notification is sent only when replacing the stored
            // content did not throw.
            fileService.reUpload(index, file.getOriginalFilename(), file.getInputStream());
            sendMQNoti(String.valueOf(index), String.valueOf(4096L), 268435476L, 16384, String.valueOf(4096L));
        } catch (IOException e) {
            throw new TSMException(HttpStatus.SERVICE_UNAVAILABLE, e);
        }
    }

    /**
     * Puts the arguments into a DBUpdateMsg, wraps it in an MQMessage typed "DBUpdateMsg", and
     * sends it as JSON on DBUPDATE_TOPIC, passing null as the last argument to sendJSON.
     */
    private void sendMQNoti(String uid, String parentUid, long uidType, int operation, String userUid) {
        // Fails with GET_MQSERVICE_FAIL before any message is built when no MQ service is present.
        if (mqService == null) {
            throw new TSMException(TSMException.Code.GET_MQSERVICE_FAIL);
        }

        MQMessage mesg = new MQMessage();
        DBUpdateMsg dbUpdateMsg = new DBUpdateMsg();
        dbUpdateMsg.setUpdatedUnit(uid);
        dbUpdateMsg.setParentUID(parentUid);
        dbUpdateMsg.setType(uidType);
        dbUpdateMsg.setCrudOperation(operation);
        dbUpdateMsg.setFromWhere(userUid);

        mesg.setMesgType("DBUpdateMsg");
        mesg.setMessage(dbUpdateMsg);

        mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mesg, null);
    }
}
