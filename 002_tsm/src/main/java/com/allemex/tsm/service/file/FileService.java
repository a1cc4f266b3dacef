/*
 * Stores uploaded files as byte arrays in SsmFile entities through FileRepository and returns them
 * as streams or FileInfo summaries. upload first deletes files sharing the mapping id, then
 * buffers the whole input in memory and saves a new entity at revision 0. reUpload reads the input
 * the same way and sets new data, name, size and an incremented revision on the entity found by
 * index without calling save, inside the class-wide transaction. Lookups turn entities into
 * FileInfo through convert, which never returns null.
 */
package com.allemex.tsm.service.file;

import com.allemex.tsm.domain.SsmFile;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.system.file.FileInfo;
import com.allemex.tsm.model.system.file.FileInfoList;
import com.allemex.tsm.repository.FileRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class FileService {

    private static final Logger logger = LoggerFactory.getLogger(FileService.class.getName());

    private final FileRepository fileRepository;
    private final ChannelRepositoryV2 channelRepository;

    @Autowired
    public FileService(FileRepository fileRepository, ChannelRepositoryV2 channelRepository) {
        this.fileRepository = fileRepository;
        this.channelRepository = channelRepository;
    }

    /**
     * Returns the id of the saved entity; a 2500-byte stream is read as 1024, 1024 and 452 bytes,
     * giving length 2500.
     */
    public long upload(String fileName, InputStream input, String mapping_id) throws TSMException, IOException {
    	long index;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            // set first for duplicated upload with the same mapping id
            // and remove all old data.
            cleanDuplicatedFiles(fileName, mapping_id);

            int length = 0, len;
            byte[] bytes = new byte[1024];
            while ((len = input.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
                length = length + len;
            }
            // The new entity starts at revision 0 with the counted byte length as its size.
            SsmFile ssmFile = convert(fileName, length, mapping_id);
            ssmFile.setData(bos.toByteArray());
            // The id is taken from the instance save returns.
            ssmFile = fileRepository.save(ssmFile);
            index = ssmFile.getId();
        }
        return index;
    }

    /**
     * check if there is old data and remove it from DB. One mapping id has only one file.
     */
    private void cleanDuplicatedFiles(String fileName, String mapping_id) {
        // A null mapping id skips deletion, so such files are never replaced; the flush still
        // runs.
        if (mapping_id != null) {
            List<SsmFile> listOfSsmFile = fileRepository.findByMappingId(mapping_id);
            if (listOfSsmFile != null) {
                for (SsmFile ssmFile : listOfSsmFile) {
                    // convert always returns a non-null FileInfo, so removal runs once per found
                    // file, each time for the whole mapping id.
                    FileInfo fileInfo = convert(ssmFile);
                    if (fileInfo != null) {
                        fileRepository.removeByMappingId(mapping_id);
                    }
                }
            }
        }
        // Flushing applies the removals to the database before upload saves the new row.
        fileRepository.flush();
    }

    /**
     * The index must exist, since findOne's result is used without a null check; the mapping id is
     * kept, and revision 3 becomes 4.
     */
    public void reUpload(long fileIndex, String fileName, InputStream input) throws IOException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            int length = 0;
            int len = 0;
            byte[] bytes = new byte[1024];
            while ((len = input.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
                length = length + len;
            }

            SsmFile ssmFile = fileRepository.findOne(fileIndex);
            ssmFile.setRevision(ssmFile.getRevision() + 1L);
            ssmFile.setFileName(fileName);
            ssmFile.setFileSize(length);
            ssmFile.setData(bos.toByteArray());
        }
    }


    /**
     * Reading the binary data and download it.
     */
    public InputStream downloadWithFileInfo(long fileIndex) {
    	// No null check, so the index must refer to an existing file.
    	SsmFile ssmFile = fileRepository.findOne(fileIndex);
    	byte[] inputData = ssmFile.getData();
        return new ByteArrayInputStream(inputData);
    }

    public InputStream downloadByMappingId(String mapping_id) {
        List<SsmFile> listOfSsmFile = fileRepository.findByMappingId(mapping_id);
        // Only exactly one match is downloaded; zero matches also reach the exception below.
        if (listOfSsmFile != null && listOfSsmFile.size() == 1) {
            SsmFile ssmFile = listOfSsmFile.get(0);
            return new ByteArrayInputStream(ssmFile.getData());
        }

        throw new TSMException(HttpStatus.PRECONDITION_FAILED,"There are sevaral files about mapping_id. It is not possiable to download.");

    }
    

    /**
     * A missing index yields a FileInfo with no fields set rather than null.
     */
    public FileInfo getFileInfoByFileIndex(long index) throws TSMException {
    	SsmFile ssmFile = fileRepository.findOne(index);
        return convert(ssmFile);
    }
    
	private FileInfo convert(SsmFile ssmFile){
		FileInfo fileInfo = new FileInfo();

		if(ssmFile != null){
			fileInfo.setFileName(ssmFile.getFileName());
			fileInfo.setFileSize(ssmFile.getFileSize());
			fileInfo.setRevision(ssmFile.getRevision());
			// The unique name is always set to the empty string.
			fileInfo.setFileUniqueName("");
			fileInfo.setIndex(ssmFile.getId());
		}

		return fileInfo;
	}

	private SsmFile convert(String fileName, long fileSize, String mappingID){
		SsmFile ssmFile = new SsmFile();
		ssmFile.setFileName(fileName);
		ssmFile.setFileSize(fileSize);
		ssmFile.setMappingId(mappingID);
		ssmFile.setRevision(0L);
		return ssmFile;
	}

	public FileInfo getFileInfoByFileName(final String fileName) throws TSMException {
    	SsmFile ssmFile = fileRepository.findByFileName(fileName);
        return convert(ssmFile);
    }
	
	public FileInfoList getFileInfoList() throws TSMException{
    	FileInfoList fileInfoList = new FileInfoList();
    	FileInfo fileInfo;
    	List<SsmFile> listOfSsmFile = fileRepository.findAll();
    	// When the repository returns no files, the list inside the result stays null rather than
    	// empty.
    	if(listOfSsmFile != null) {
			for (SsmFile ssmFile : listOfSsmFile) {
				fileInfo = convert(ssmFile);
				if (fileInfoList.getFileInfo() == null) {
					// create new fileInfo list
					fileInfoList.setFileInfo(new ArrayList<>());
				}
				fileInfoList.getFileInfo().add(fileInfo);
			}
		}
        return fileInfoList;
    }

    public FileInfoList getFileInfoListByMappingId(String mapping_id) throws TSMException{
        FileInfoList fileInfoList = new FileInfoList();
        FileInfo fileInfo;
        List<SsmFile> listOfSsmFile = fileRepository.findByMappingId(mapping_id);
		// Unlike getFileInfoList, a null repository result is not checked before iterating.
		for (SsmFile ssmFile : listOfSsmFile) {
			fileInfo = convert(ssmFile);
			if (fileInfoList.getFileInfo() == null) {
				fileInfoList.setFileInfo(new ArrayList<>());
			}
			fileInfoList.getFileInfo().add(fileInfo);
		}
        return fileInfoList;
    }
    
    /**
     * True only when a channel with this uid exists and reports isCameara.
     */
    private boolean isCamera(String uid){
		boolean bCamera = false;
    	ChannelV2 channel = channelRepository.findOne(uid);
    	if(channel != null){
    		if(channel.isCameara()){
    			bCamera = true;
    		}
    	}
    	
    	return bCamera;
    }

}
