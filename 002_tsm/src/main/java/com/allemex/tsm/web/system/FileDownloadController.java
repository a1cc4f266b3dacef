/*
 * Streams stored files to HTTP clients as raw bytes, finding them through FileService either by
 * numeric file index or by mapping id. The path-variable endpoint first fetches the file's
 * metadata to set name headers and an octet-stream content type, then copies the content stream.
 * The query-parameter endpoint copies the stream without setting those headers. In both endpoints
 * a missing record or stream is reported as a TSMException rather than an empty body.
 */
package com.allemex.tsm.web.system;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.system.file.FileInfo;
import com.allemex.tsm.service.file.FileService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "File")
public class FileDownloadController {
    private final FileService fileService;

    @Autowired
    public FileDownloadController(FileService fileService)
    {
        this.fileService = fileService;
    }

    /**
     * Download with file index
     * @param fileIndex    file index
     * @param response
     * @throws IOException
     */
    @RequestMapping(path = "/v1/system/filedownload/{index}", method = RequestMethod.GET)
    public void downloadWithFileInfo(@PathVariable("index") long fileIndex, HttpServletResponse response) throws IOException {

        // Metadata is looked up before the stream so the headers can be added first; once bytes
        // are copied to the output stream the response is committed, and headers can no longer
        // change.
        FileInfo fileInfo = fileService.getFileInfoByFileIndex(fileIndex);
        if ( fileInfo != null) {

            response.addHeader("FileName", fileInfo.getFileName());
            response.addHeader("FileUniqueName", fileInfo.getFileUniqueName());
            response.addHeader("Content-disposition", "attachment;filename=" + fileInfo.getFileName());

            response.setContentType("application/octet-stream");

            // The stream is requested separately by the same index, so the metadata can exist
            // while the content does not, which leads to the exception below.
            InputStream inputStream = fileService.downloadWithFileInfo(fileIndex);
            if (inputStream != null) {
                // IOUtils.copy reads until the end of the stream, and flushBuffer then commits
                // everything written to the client.
                IOUtils.copy(inputStream, response.getOutputStream());
                response.flushBuffer();
            } else {
                throw new TSMException("Cannot find the file index["+fileIndex+"]", TSMException.Code.FILE_IO_ERROR);
            }
        } else {
            throw new TSMException("Cannot find the file index["+fileIndex+"]", TSMException.Code.FILE_IO_ERROR);
        }
    }

    /**
     * Read file with file index or mapping id.
     * @param index  file index is that of database.
     * @param mappingId mapping id of the file.
     * @param response
     * @throws IOException
     */
    @RequestMapping(path = "/v1/system/filedownload", method = RequestMethod.GET)
    public void download(@RequestParam(name = "file_index",defaultValue = "0") long index,
                         @RequestParam(name = "mapping_id", required = false) String mappingId,
                         HttpServletResponse response)
            throws IOException {
        // An absent file_index defaults to 0, so 0 also means "not given":
        // ?file_index=5&mapping_id=a is rejected with 400, while ?file_index=0&mapping_id=a is
        // served by mapping id.
        if(index != 0 && mappingId != null) {
            throw new TSMException(HttpStatus.BAD_REQUEST,"Only one choice from file_index or mapping_id");
        }
        if(index != 0) { // only "file_index" request.

            // No metadata lookup happens on this path, so unlike the path-variable endpoint no
            // file name or content type headers are set.
            InputStream inputStream = fileService.downloadWithFileInfo(index);
            if (inputStream != null) {
                IOUtils.copy(inputStream, response.getOutputStream());
                response.flushBuffer();
            } else {
                throw new TSMException("Cannot find the file index["+index+"]", TSMException.Code.FILE_IO_ERROR);
            }
        } else {
            if (mappingId == null) { // There's not both "file_index" and "mapping_id" in request parameter.
                throw new TSMException(HttpStatus.BAD_REQUEST, "One of file_index or mapping_id is to be chosen");
            }

            // Reached only with index 0 and a non-null mapping id; a null stream here becomes a
            // file I/O error naming the mapping id.
            InputStream inputStream = fileService.downloadByMappingId(mappingId);
            if (inputStream != null) {
                IOUtils.copy(inputStream, response.getOutputStream());
                response.flushBuffer();
            } else {
                throw new TSMException("Cannot find the file mappingId["+mappingId+"]", TSMException.Code.FILE_IO_ERROR);
            }
        }
    }
}
