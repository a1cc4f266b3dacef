/*
 * Holds one file's description as a mutable bean that Jackson maps to the capitalised JSON keys
 * Index, FileSize, FileName and FileUniqueName; the getters and setters only copy fields.
 */
package com.allemex.tsm.model.system.file;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * The FileInfo wrapper name applies only when the ObjectMapper has root-value wrapping enabled;
 * otherwise the fields sit at the top level.
 */
@JsonRootName("FileInfo")
public class FileInfo {
	@JsonProperty("Index")
	protected long index;
	@JsonProperty("FileSize")
	protected long fileSize;
	@JsonProperty("FileName")
	protected String fileName;
	@JsonProperty("FileUniqueName")
	protected String fileUniqueName;
	/**
	 * With no JsonProperty, Jackson reaches revision through its public getter and setter under
	 * the key revision.
	 */
	protected long revision;
	public long getIndex() {
		return index;
	}
	public long getFileSize() {
		return fileSize;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileUniqueName() {
		return fileUniqueName;
	}
	public long getRevision() {
		return revision;
	}
	public void setIndex(long index) {
		this.index = index;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileUniqueName(String fileUniqueName) {
		this.fileUniqueName = fileUniqueName;
	}
	public void setRevision(long revision) {
		this.revision = revision;
	}

}
