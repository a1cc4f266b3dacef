/*
 * Serves file metadata from FileService as JSON, looked up by index or by file name, or listed in
 * full or filtered by mapping id.
 */
package com.allemex.tsm.web.system;

import com.allemex.tsm.model.system.file.FileInfo;
import com.allemex.tsm.model.system.file.FileInfoList;
import com.allemex.tsm.service.file.FileService;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "File")
public class FileInfosController
{
    private static final Logger logger = LoggerFactory.getLogger(FileInfosController.class.getPackage().getName());

    /**
     * Set by Spring through field injection after construction, so an instance built by hand has a
     * null service until this field is assigned.
     */
    @Autowired
    private FileService fileService;

    /**
     *  Get file info by File index.
     */
    @RequestMapping(path = "/v1/system/fileinfos/{index}", method = RequestMethod.GET)
    public @ResponseBody FileInfo getFileInfo(@PathVariable("index") long index)
    {
        FileInfo fileInfo = fileService.getFileInfoByFileIndex(index);
        if ( fileInfo != null ) {
            // The index from the path is copied onto the returned record, so the response carries
            // the index the client asked with; a missing record stays null.
            fileInfo.setIndex(index);
        }
        return  fileInfo;
    }

    /**
     *  Get file info by File name.
     */
    @RequestMapping(path = "/v1/system/fileinfos/name/{FileName:.+}", method = RequestMethod.GET)
    public @ResponseBody FileInfo getFileInfoByName(@PathVariable("FileName") String fName)
    {
        // The {FileName:.+} pattern keeps the whole name in the variable, so a name like
        // report.tar.gz arrives with its extension instead of losing it to Spring's suffix
        // matching.
        return  fileService.getFileInfoByFileName(fName);
    }

    /**
     * Get file list.
     * If mapping_id is specified, only the files of that mapping id are listed.
     */
    @RequestMapping(path = "/v1/system/fileinfos", method = RequestMethod.GET)
    public @ResponseBody FileInfoList  getFileListInfo(@RequestParam(value ="mapping_id",defaultValue = "") String mapping_id)
    {
        FileInfoList fileInfoList = null;
        // An absent mapping_id defaults to the empty string, which selects the full list; any
        // non-empty value filters the list by that id.
        if (!mapping_id.equals("")){
            fileInfoList = fileService.getFileInfoListByMappingId(mapping_id);
        } else {
            fileInfoList =  fileService.getFileInfoList();
        }
        return fileInfoList;
    }
}
