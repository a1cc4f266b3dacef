/*
 * Covers the user API with the admin client and the login endpoint. The tests create users in
 * fresh groups, then check reads, updates and deletion, the password change rules, locking after
 * failed logins and unlocking, and the digest check of rights. They also cover the counts by group
 * and by status, the per-user details, and favorites. passwordChange and md5 build the encrypted
 * and digested values that the server compares.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.service.common.Cryptography;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

/** Users of a group, their passwords, lock, rights, counts and favorites. */
public class UserApiTest extends SmDomainTestBase {

	/**
	 * One instance encrypts all the passwords sent in this class.
	 */
	private final Cryptography crypto = new Cryptography();

	@Test
	public void userIsCreatedReadUpdatedAndDeleted() throws Exception {
		Client admin = admin();
		String group = createGroup(admin, unique("g"), ALL);
		String name = unique("u");
		String user;
		try (Topic t = new Topic("DBUPDATE_TOPIC", null)) {
			user = createUser(admin, group, name, "secret");
			assertNotNull(t.next("\"UpdatedUnit\":\"" + user + "\"", "\"CRUDOperation\":1"));
		}
		JsonNode read = admin.call("GET", "/V1/Domain/User/" + user, null).json().get("USER").get(0);
		assertEquals(name, read.get("Name").asText());
		assertTrue(admin.call("GET", "/V1/Domain/UserGroup/" + group + "/User", null).body.contains(user));

		ObjectNode changed = ((ObjectNode) read).put("Email", "a@b.c");
		assertEquals(200, admin.call("PUT", "/V1/Domain/User/" + user, wrap("USER", changed)).status);
		assertEquals("a@b.c", admin.call("GET", "/V1/Domain/User/" + user, null).json().get("USER").get(0)
				.get("Email").asText());

		assertEquals(200, admin.call("DELETE", "/V1/Domain/User/" + user, null).status);
		// A read after deletion gives an empty USER array, not an error status.
		assertEquals(0, admin.call("GET", "/V1/Domain/User/" + user, null).json().get("USER").size());
		assertEquals(401, login("/v2/session", name, "secret", 3).status);
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAMatchingConfirmationAndComplexity() throws Exception {
		Client admin = admin();
		String name = unique("u");
		createUser(admin, createGroup(admin, unique("g"), ALL), name, "secret");

		// Each failed call breaks a single rule; here only the old password is wrong.
		assertEquals("LOGIN_PASSWORD_ERROR", passwordChange(admin, name, "wrong", "n3w!pass", "n3w!pass"));
		assertEquals("DIFFERENT_PARAMETER", passwordChange(admin, name, "secret", "n3w!pass", "n3w!pasx"));
		// "newpass1" is refused for complexity, while "n3w!pass" is accepted below.
		assertEquals("NEED_PASSWORD_COMPLEXITY", passwordChange(admin, name, "secret", "newpass1", "newpass1"));
		assertEquals(null, passwordChange(admin, name, "secret", "n3w!pass", "n3w!pass"));

		// The refused changes left "secret" in place, so only the last call changed the password.
		assertEquals(401, login("/v2/session", name, "secret", 3).status);
		assertEquals(200, login("/v2/session", name, "n3w!pass", 3).status);
	}

	@Test
	public void unlockLetsALockedUserLogInAgain() throws Exception {
		Client admin = admin();
		String name = unique("u");
		String user = createUser(admin, createGroup(admin, unique("g"), ALL), name, "secret");
		// Three wrong passwords in a row lock the user.
		for (int miss = 0; miss < 3; miss++) {
			login("/v2/session", name, "wrong", 3);
		}
		// Once locked, even the right password is refused, with this error code.
		assertEquals("TSM-ERROR-705", login("/v2/session", name, "secret", 3).json().get("Code").asText());

		assertEquals(200, admin.call("PUT", "/V1/Domain/User/unlock?uid=" + user, null).status);
		// Unlocking also resets the miss counter to 0.
		assertEquals(0, admin.call("GET", "/V1/Domain/User/" + user, null).json().get("USER").get(0)
				.get("Misscount").asInt());
		assertEquals(200, login("/v2/session", name, "secret", 3).status);
	}

	@Test
	public void rightCheckAcceptsOnlyTheDigestOfTheUsersPassword() throws Exception {
		Client admin = admin();
		String name = unique("u");
		createUser(admin, ADMIN_GROUP, name, "secret");
		// Digest form without qop: HA1 = md5(user:realm:password), HA2 = md5(method:uri), and
		// Response = md5(HA1:nonce:HA2).
		String ha1 = md5(name + ":tsm:secret"), ha2 = md5("GET:/stream");
		ObjectNode right = JSON.createObjectNode().put("User", name);
		right.putObject("Authentication").put("Uri", "/stream").put("Command", "GET").put("Realm", "tsm")
				.put("Nonce", "n1").put("Response", md5(ha1 + ":n1:" + ha2));
		assertEquals(200, admin.call("POST", "/V1/Domain/User/Right", right.toString()).status);

		((ObjectNode) right.get("Authentication")).put("Nonce", "n2");
		assertEquals("NO_AUTHORITY", admin.call("POST", "/V1/Domain/User/Right", right.toString()).json()
				.get("Description").asText());
	}

	@Test
	public void countsAndDetails() throws Exception {
		Client admin = admin();
		String group = unique("g"), online = unique("u"), locked = unique("u");
		String groupUid = createGroup(admin, group, ALL);
		String onlineUid = createUser(admin, groupUid, online, "secret");
		String lockedUid = createUser(admin, groupUid, locked, "secret");
		String byGroup = admin.call("GET", "/V1/Domain/User/count?criteria=usergroup", null).body;
		assertTrue(byGroup.contains("{\"Key\":\"Administrator\""));
		// Counts come as Key and Value pairs with Value as a string; the new group holds the two
		// users made above.
		assertTrue(byGroup, byGroup.contains("{\"Key\":\"" + group + "\",\"Value\":\"2\"}"));

		// Other users exist, so counts are compared as differences from this snapshot.
		JsonNode before = admin.call("GET", "/V1/Domain/User/count?criteria=status", null).json();
		assertEquals(200, login("/v2/session", online, "secret", 3).status);
		for (int miss = 0; miss < 3; miss++) {
			login("/v2/session", locked, "wrong", 3);
		}
		JsonNode byStatus = admin.call("GET", "/V1/Domain/User/count?criteria=status", null).json();
		assertEquals("Online", byStatus.get(0).get("Key").asText());
		assertEquals("Locked", byStatus.get(2).get("Key").asText());
		for (int i = 0; i < 3; i++) { // one user more Online, one more Locked, two fewer Offline
			// For example, Online 3, Offline 10 and Locked 0 before would give 4, 8 and 1 after.
			assertEquals(before.get(i).get("Value").asInt() + (i == 1 ? -2 : 1), byStatus.get(i).get("Value").asInt());
		}
		// An unknown criteria value is refused with 406.
		assertEquals(406, admin.call("GET", "/V1/Domain/User/count?criteria=other", null).status);
		// An unknown UID yields the literal empty array "[]".
		assertEquals("[]", admin.call("GET", "/V1/Domain/User/details?UserUID=" + unique("u"), null).body);
		// Created after the counts were taken and never logged in, so it must report Offline.
		String offlineUid = createUser(admin, ADMIN_GROUP, unique("u"), "secret");
		// Each row holds a UID, the expected name (null skips the name check) and the expected
		// status.
		String[][] details = { { onlineUid, online, "Online" }, { lockedUid, locked, "Locked" }, { offlineUid, null, "Offline" } };
		for (String[] user : details) {
			JsonNode view = admin.call("GET", "/V1/Domain/User/details?UserUID=" + user[0], null).json();
			assertEquals(1, view.size());
			assertEquals(user[0], view.get(0).get("UID").asText());
			assertEquals(user[2], view.get(0).get("Status").asText());
			if (user[1] != null) {
				assertEquals(user[1], view.get(0).get("Name").asText());
			}
		}
	}

	@Test
	public void favoritesAreCreatedReadUpdatedAndDeleted() throws Exception {
		Client admin = admin();
		String user = createUser(admin, ADMIN_GROUP, unique("u"), "secret");
		String path = "/V1/Domain/User/" + user + "/Favorite";
		String favorite = uid(admin.call("POST", path, favorites(null, "f1", "cam1")));
		assertTrue(admin.call("GET", path, null).body.contains("\"CamUID\":\"cam1\""));

		assertEquals(200, admin.call("PUT", path + "/" + favorite, favorites(favorite, "f2", "cam2")).status);
		JsonNode read = admin.call("GET", path, null).json().get("Favorite");
		// The update replaces the favorite, so there is still just one.
		assertEquals(1, read.size());
		assertEquals("f2", read.get(0).get("Name").asText());
		assertEquals("cam2", read.get(0).get("FavoriteChannel").get(0).get("CamUID").asText());

		assertEquals(200, admin.call("DELETE", path + "/" + favorite, null).status);
		assertEquals(0, admin.call("GET", path, null).json().get("Favorite").size());
	}

	private String favorites(String uid, String name, String camera) {
		// A null uid is sent as JSON null for a create; the favorite holds one channel entry with
		// the given camera.
		ObjectNode f = JSON.createObjectNode().put("UID", uid).put("Name", name).put("Pattern", 4).put("Type", 3);
		f.putArray("FavoriteChannel").addObject().put("Channel", 0).put("CamUID", camera);
		return wrap("Favorite", f);
	}

	/** The error name of a password change, or null when it succeeds. */
	private String passwordChange(Client admin, String name, String old, String pw, String confirm) throws Exception {
		String body = JSON.createObjectNode().put("UserID", name).put("OldPassword", crypto.encrypt(old))
				.put("NewPassword", crypto.encrypt(pw)).put("ConfirmPassword", crypto.encrypt(confirm)).toString();
		Answer a = admin.call("PUT", "/V1/Domain/User/PasswordChange", body);
		// A 200 gives null; any other status gives the server's Description text.
		return a.status == 200 ? null : a.json().get("Description").asText();
	}

	private static String md5(String s) throws Exception {
		// Digests the ISO_8859_1 bytes of the string.
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
		// BigInteger(1, d) reads the digest as positive, and %032x pads it with leading zeros. A
		// digest that starts with a 0x00 byte still gives 32 hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
