/*
 * Uploads small files through the signed multipart helper and reads them back by file index, by
 * mapping id and by name. A new instance per test gives each test its own mapping id and .cab
 * name. Uploading to an existing index raises its revision, and a mapping id keeps only its newest
 * file.
 */
package com.allemex.tsm.web.system;

import static org.junit.Assert.assertEquals;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

/** File upload, re-upload (revision), download by index and by mapping id, file infos. */
public class FileApiTest extends ServiceTestBase {

	private final String mapping = "map-" + UUID.randomUUID();
	private final String name = "fw-" + System.nanoTime() + ".cab";
	private Client admin;

	@Before
	public void login() throws Exception {
		admin = loggedIn("admin", "admin", 3);
	}

	@Test
	public void uploadedFileIsAnnouncedRevisedAndReadBack() throws Exception {
		JsonNode[] up = new JsonNode[1];
		// A lambda cannot assign a local variable, so the answer comes out through a one-element
		// array. The upload runs inside notice, with the mapping id as the text watched for on
		// DBUPDATE_TOPIC.
		notice("DBUPDATE_TOPIC", mapping,
				() -> up[0] = upload("/v1/system/fileupload?mapping_id=" + mapping, "first").json());
		assertEquals(0, up[0].get("revision").asInt());
		long index = up[0].get("Index").asLong();

		// Uploading to the index replaces the content, which turns revision 0 into 1.
		assertEquals(200, upload("/v1/system/fileupload/" + index, "second").status);
		Answer byIndex = admin.call("GET", "/v1/system/filedownload/" + index, null);
		assertEquals("second", byIndex.body);
		assertEquals(name, byIndex.connection.getHeaderField("FileName"));
		assertEquals("second", admin.call("GET", "/v1/system/filedownload?file_index=" + index, null).body);
		assertEquals("second", admin.call("GET", "/v1/system/filedownload?mapping_id=" + mapping, null).body);

		JsonNode info = admin.call("GET", "/v1/system/fileinfos/" + index, null).json();
		assertEquals(1, info.get("revision").asInt());
		// 6 is the UTF-8 byte length of "second", so the size is that of the latest revision.
		assertEquals(6, info.get("FileSize").asInt());
		// ".cab" names are answered in JSON (WebServiceConfig)
		assertEquals(index, admin.call("GET", "/v1/system/fileinfos/name/" + name, null).json().get("Index").asLong());
	}

	@Test
	public void aMappingIdKeepsOnlyItsLastFile() throws Exception {
		upload("/v1/system/fileupload?mapping_id=" + mapping, "old");
		upload("/v1/system/fileupload?mapping_id=" + mapping, "newer");
		JsonNode files = admin.call("GET", "/v1/system/fileinfos?mapping_id=" + mapping, null).json().get("FileInfo");
		assertEquals(1, files.size());
		// 5 is the length of "newer", so the second upload replaced the first under the mapping.
		assertEquals(5, files.get(0).get("FileSize").asInt());
		assertEquals(200, admin.call("GET", "/v1/system/fileinfos", null).status);
	}

	@Test
	public void downloadNeedsExactlyOneOfIndexAndMappingId() throws Exception {
		assertEquals(400, admin.call("GET", "/v1/system/filedownload", null).status);
		// Neither parameter, or both of them, is refused with 400.
		assertEquals(400, admin.call("GET", "/v1/system/filedownload?file_index=1&mapping_id=" + mapping, null).status);
	}

	/** A signed multipart upload of one file part. */
	private Answer upload(String path, String content) throws Exception {
		return file(admin, "POST", path, name, content.getBytes(StandardCharsets.UTF_8));
	}
}
