/*
 * Persists a stored file as a byte array along with its name, a recorded size, a mapping id string
 * and a revision number.
 */
package com.allemex.tsm.domain;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class SsmFile {
	@Id @GeneratedValue private long id;
	
	/**
	 * fileSize is set separately from data, so nothing here keeps it equal to data.length.
	 */
	private long fileSize;
	private String fileName;
	private String mappingId;
	private long revision;
	
	/**
	 * Lazy fetch is only a hint in JPA. When the provider honours it, the bytes load on the first
	 * getData call rather than with the row.
	 */
	@Basic(fetch=FetchType.LAZY)
	@Lob private byte[] data;

	public long getId() {
		return id;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMappingId() {
		return mappingId;
	}

	public long getRevision() {
		return revision;
	}

	public byte[] getData() {
		return data;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
