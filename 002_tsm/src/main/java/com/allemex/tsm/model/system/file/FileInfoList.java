/*
 * Wraps the FileInfo entries under the JSON key "FileInfo"; when that key is absent, the list is
 * null rather than empty.
 */
package com.allemex.tsm.model.system.file;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

/**
 * List of FileInfo entries.
 */
@JsonRootName("FileInfoList")
public class FileInfoList {
	@JsonProperty("FileInfo")
	protected List<FileInfo> fileInfo;
	public List<FileInfo> getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(List<FileInfo> fileInfo) {
		this.fileInfo = fileInfo;
	}

}
