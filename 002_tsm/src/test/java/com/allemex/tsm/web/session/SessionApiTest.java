/*
 * Exercises the session API as a client would: logging in users and components, ending sessions
 * singly, forcibly or all at once, and the signed authorization header. Clients from loggedIn hold
 * a session id and the key they sign with, while raw calls through send and login show how missing
 * or wrong credentials are answered. A PUT on /v2/session is the probe throughout: 200 while the
 * session lives, 401 once it has ended. The login log and the lock after missed passwords are
 * checked through the database and the answer's headers.
 */
package com.allemex.tsm.web.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.ServiceTestBase;
import com.allemex.tsm.service.common.Cryptography;

import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Sessions of users and components, the exclusive config-manager login, and the signature check. */
public class SessionApiTest extends ServiceTestBase {

	/**
	 * UIDs of the admin user group and of the admin user, used as parent of new users and as the
	 * user forced out.
	 */
	private static final String ADMIN_GROUP = "a0000000-0000-0000-0000-000000000001";
	private static final String ADMIN_UID = "b0000000-0000-0000-0000-000000000001";

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	public void userSessionLivesUntilLogout() throws Exception {
		// Now floored to a whole second in milliseconds (12 345 becomes 12 000), the lower bound
		// of the login rows counted.
		long start = System.currentTimeMillis() / 1000 * 1000;
		Client c = loggedIn("admin", "admin", 3);
		// the login is logged with the explanation of its system type LogIn (1001)
		String logins = "SELECT count(*) FROM ssm_log_message WHERE log_type = 1001 AND log_explanation = 'LogIn'"
				+ " AND user_id = 'admin' AND detection_time >= ?";
		// The log row may be written after login returns, so the count is polled every 100 ms for
		// up to 5 s.
		for (int i = 0; i < 50 && jdbc.queryForObject(logins, Integer.class, start) == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(jdbc.queryForObject(logins, Integer.class, start) > 0);
		assertEquals(200, c.call("PUT", "/v2/session", null).status);
		assertTrue(c.call("GET", "/v2/session/active", null).body.contains(c.sessionId));

		assertEquals(200, c.call("DELETE", "/v2/session", null).status);
		assertEquals(401, c.call("PUT", "/v2/session", null).status);
	}

	@Test
	public void componentLogsInWithItsOid() throws Exception {
		String guid = UUID.randomUUID().toString();
		// The component is registered first; its login then uses the guid as name and the oid as
		// password under service 4097.
		String server = JSON.createObjectNode().put("guid", guid).put("oid", "oid-" + guid).put("type", 4097)
				.put("name", "mg").toString();
		assertEquals(200, send("POST", "/v3/servers", server, null, null).status);

		assertEquals(401, login("/v2/session", guid, "wrong", 4097).status);
		Client mg = loggedIn(guid, "oid-" + guid, 4097);
		assertEquals(200, mg.call("PUT", "/v2/session", null).status);
		assertTrue(mg.call("GET", "/v2/session/active", null).body.contains("\"service\":4097"));
	}

	@Test
	public void exclusiveConfigManagerLoginEndsTheOtherOne() throws Exception {
		Client first = loggedIn("admin", "admin", 4);
		// A second config-manager (service 4) login through ForcedDisconnect succeeds even though
		// the first session is live.
		Answer second = login("/v2/session/ForcedDisconnect", "admin", "admin", 4);
		assertEquals(200, second.status);
		// The second argument is the signing key, here the password, as the client with key
		// "other" below shows.
		Client next = new Client(second.json().get("SessionId").asText(), "admin");

		assertEquals(401, first.call("PUT", "/v2/session", null).status);
		assertEquals(200, next.call("PUT", "/v2/session", null).status);
		// only a config-manager login may ask for it
		assertEquals(401, login("/v2/session/ForcedDisconnect", "admin", "admin", 3).status);
	}

	@Test
	public void forceLogoutTellsTheUserOnTheManagementTopic() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		// notice listens on MGMT_TOPIC for the forced-disconnect message while the DELETE runs and
		// returns it.
		String m = notice("MGMT_TOPIC", "\"mesgType\":\"MsgForcedDisconnect\"",
				() -> assertEquals(200, admin.call("DELETE", "/v2/session/forcelogout?userUid=" + ADMIN_UID, null).status));
		assertTrue(m.contains(ADMIN_UID));
		// the user's session is ended too
		assertEquals(401, admin.call("PUT", "/v2/session", null).status);
	}

	@Test
	public void logoutAllEndsEverySession() throws Exception {
		Client a = loggedIn("admin", "admin", 3);
		Client b = loggedIn("admin", "admin", 1);
		// One DELETE ends the sessions of services 3 and 1 alike.
		assertEquals(200, a.call("DELETE", "/v2/sessions", null).status);
		assertEquals(401, a.call("PUT", "/v2/session", null).status);
		assertEquals(401, b.call("PUT", "/v2/session", null).status);
	}

	@Test
	public void refusesCallsWithoutAValidSignature() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// Unix time in seconds, the form the date header takes below.
		String date = String.valueOf(System.currentTimeMillis() / 1000);

		Answer none = send("GET", "/V1/Domain", null, null, null);
		assertEquals(401, none.status);
		assertEquals("NO AUTHENTICATION_HEADER", none.json().get("Description").asText());
		// A correct signature under the Basic scheme is refused, as is a TSM header carrying only
		// the Base64 session id.
		assertEquals(401, send("GET", "/V1/Domain", null, "Basic " + c.authorization("/V1/Domain:" + date), date).status);
		assertEquals(401, send("GET", "/V1/Domain", null, "TSM " + java.util.Base64.getEncoder()
				.encodeToString(c.sessionId.getBytes("UTF-8")), date).status);
		// signed for another path, another date, or with another key
		assertEquals(401, send("GET", "/V1/Domain", null, "TSM " + c.authorization("/V1/Domainx:" + date), date).status);
		// The date header "1" differs from the signed date.
		assertEquals(401, send("GET", "/V1/Domain", null, "TSM " + c.authorization("/V1/Domain:" + date), "1").status);
		assertEquals(401, new Client(c.sessionId, "other").call("GET", "/V1/Domain", null).status);
		// rightly signed, but an hour old
		String old = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
		assertEquals(401, send("GET", "/V1/Domain", null, "TSM " + c.authorization("/V1/Domain:" + old), old).status);
		// An unknown session id is refused even when well signed.
		assertEquals(401, new Client(UUID.randomUUID().toString(), "admin").call("GET", "/V1/Domain", null).status);
		// the query is signed too, decoded
		assertEquals(200, c.call("GET", "/v2/session/active?x=a%20b", null).status);
	}

	@Test
	public void missedPasswordsLockTheUser() throws Exception {
		Client admin = loggedIn("admin", "admin", 3);
		String name = "u" + System.nanoTime();
		String user = "{\"USER\":[{\"Name\":\"" + name + "\",\"ParentUID\":\"" + ADMIN_GROUP + "\",\"Password\":\""
				+ new Cryptography().encrypt("secret") + "\",\"Permission\":2147483647,\"UserType\":0}]}";
		assertEquals(200, admin.call("POST", "/V1/Domain/UserGroup/" + ADMIN_GROUP + "/User", user).status);

		// Each miss raises MissCount by one: misses 1 and 2 give 701, miss 3 gives 704 and locks
		// the user.
		for (int miss = 1; miss <= 3; miss++) {
			Answer a = login("/v2/session", name, "wrong", 3);
			assertEquals(401, a.status);
			assertEquals(String.valueOf(miss), a.connection.getHeaderField("MissCount"));
			// LOGIN_PASSWORD_ERROR, then USER_LOCK at the third miss
			assertEquals(miss < 3 ? "TSM-ERROR-701" : "TSM-ERROR-704", a.json().get("Code").asText());
		}
		// Once locked, even the right password fails with 705 and a LockTime header.
		Answer locked = login("/v2/session", name, "secret", 3);
		assertEquals(401, locked.status);
		assertEquals("TSM-ERROR-705", locked.json().get("Code").asText());
		assertNotNull(locked.connection.getHeaderField("LockTime"));
	}
}
