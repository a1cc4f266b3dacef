/*
 * Checks announcements through the domain REST API: their life cycle, who may read them, and the
 * Quartz job that expires old ones. Announcements are built as JSON by announcement and posted by
 * admin or by users of fresh groups. Each change is expected to raise a notice on DBUPDATE_TOPIC;
 * a Topic is opened before the call it watches and, where given a selector, only sees notices
 * meant for one group. Expiry is forced by triggering the job directly and polling until the old
 * announcement is gone.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

/** Announcements, read only by the groups they name, and their expiry job. */
public class AnnouncementApiTest extends SmDomainTestBase {

	@Autowired
	private Scheduler quartz;

	/**
	 * Groups go into AnnouncementGroup.GroupUID; with none the object has no AnnouncementGroup at
	 * all, and a null date is written as JSON null for the server to fill in.
	 */
	private static String announcement(String title, String date, String... groups) {
		ObjectNode a = JSON.createObjectNode().put("AnnouncementTitle", title).put("AnnouncementDate", date);
		for (String g : groups) {
			a.with("AnnouncementGroup").withArray("GroupUID").add(g);
		}
		a.putArray("AnnouncementObject").addObject().put("Description", "hello").put("Status", 1);
		return a.toString();
	}

	@Test
	public void announcementIsCreatedReadListedSearchedUpdatedAndDeleted() throws Exception {
		Client admin = admin();
		String title = unique("t");
		String id;
		// Opened before the POST so the notice of creation, with MsgAnnouncement and the new id,
		// is not missed.
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			id = uid(admin.call("POST", "/V1/Domain/Announcement", announcement(title, null, ADMIN_GROUP)));
			assertNotNull(t.next("MsgAnnouncement", id));
		}
		String path = "/V1/Domain/Announcement/" + id;
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Left out, the date becomes today as yyyyMMdd, and the author is the logged-in user.
		assertEquals(today, admin.call("GET", path, null).json().get("AnnouncementDate").asText());
		assertEquals("admin", admin.call("GET", path, null).json().get("InitialAuthorName").asText());

		// The list is asked for by month, the first six digits yyyyMM of today, and by a
		// millisecond timestamp; both include the new announcement.
		assertTrue(admin.call("GET", "/V1/Domain/AnnouncementList/" + today.substring(0, 6), null).body.contains(id));
		assertTrue(admin.call("GET", "/V1/Domain/AnnouncementList/" + System.currentTimeMillis(), null).body
				.contains(id));
		assertTrue(admin.call("GET", "/V1/Domain/AnnouncementList/Search/" + title, null).body.contains(id));

		// the new title is stored, the date left out keeps the stored one, the notice names the announcement
		String update = announcement(title + "x", null, ADMIN_GROUP).replace("hello", "bye");
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			assertEquals(200, admin.call("PUT", path, update).status);
			assertNotNull(t.next("MsgAnnouncement", id, today));
		}
		assertEquals("bye", admin.call("GET", path, null).json().get("AnnouncementObject").get(0)
				.get("Description").asText());
		assertEquals(title + "x", admin.call("GET", path, null).json().get("AnnouncementTitle").asText());
		assertEquals(today, admin.call("GET", path, null).json().get("AnnouncementDate").asText());

		assertEquals(200, admin.call("DELETE", path, null).status);
		// A read after deletion answers DB_SELECT_FAIL in its Description.
		assertEquals("DB_SELECT_FAIL", admin.call("GET", path, null).json().get("Description").asText());
	}

	@Test
	public void onlyTheNamedGroupsReadAndAreToldOfIt() throws Exception {
		Client admin = admin();
		String named = createGroup(admin, unique("g"), ALL), other = createGroup(admin, unique("g"), ALL);
		String reader = unique("u"), outsider = unique("u");
		createUser(admin, named, reader, "pw");
		createUser(admin, other, outsider, "pw");
		String id;
		// Each topic's selector admits only notices meant for its group.
		try (Topic toNamed = new Topic("DBUPDATE_TOPIC", selector(named));
				Topic toOther = new Topic("DBUPDATE_TOPIC", selector(other))) {
			id = uid(admin.call("POST", "/V1/Domain/Announcement", announcement(unique("t"), null, ADMIN_GROUP, named)));
			assertNotNull(toNamed.next(id));
			// null: no notice for this id reached the other group's selector within the wait.
			assertNull(toOther.next(id));
			// without AnnouncementGroup the notice goes to the author's group
			String own = uid(loggedIn(reader, "pw", 3).call("POST", "/V1/Domain/Announcement", announcement("x", null)));
			assertNotNull(toNamed.next(own));
		}
		String path = "/V1/Domain/Announcement/" + id;
		// The reader's group is named, so the read succeeds; the outsider can neither read nor
		// overwrite.
		assertEquals(200, loggedIn(reader, "pw", 3).call("GET", path, null).status);
		assertEquals("NO_AUTHORITY", loggedIn(outsider, "pw", 3).call("GET", path, null).json()
				.get("Description").asText());
		assertEquals("NO_AUTHORITY", loggedIn(outsider, "pw", 3).call("PUT", path,
				announcement("x", null, other)).json().get("Description").asText());
	}

	@Test
	public void expiryJobDeletesAnnouncementsOlderThanTheLogPeriod() throws Exception {
		Client admin = admin();
		// 20000101 lies far outside the log period, while the second announcement takes today's
		// date.
		String old = uid(admin.call("POST", "/V1/Domain/Announcement", announcement(unique("t"), "20000101", ADMIN_GROUP)));
		String recent = uid(admin.call("POST", "/V1/Domain/Announcement", announcement(unique("t"), null, ADMIN_GROUP)));

		// Fired at once rather than on its schedule; it runs in the background, so the old
		// announcement is polled every 200 ms for up to 10 s.
		quartz.triggerJob(JobKey.jobKey("announcement", "JOB_GROUP_DELETE_EXPIRED_ANNOUNCE"));
		for (int i = 0; i < 50 && admin.call("GET", "/V1/Domain/Announcement/" + old, null).status == 200; i++) {
			Thread.sleep(200);
		}
		assertEquals("DB_SELECT_FAIL", admin.call("GET", "/V1/Domain/Announcement/" + old, null).json()
				.get("Description").asText());
		assertEquals(200, admin.call("GET", "/V1/Domain/Announcement/" + recent, null).status);
	}

	/** The JMS selector of a console logged in with a user of the group. */
	private static String selector(String group) {
		// Dashes are dropped, as a JMS selector identifier cannot hold them: group 12-34 gives
		// CMS_GROUP_UID1234 IS NOT NULL.
		return "CMS_GROUP_UID" + group.replace("-", "") + " IS NOT NULL";
	}
}
