/*
 * Checks the LDAP settings API against an UnboundID in-memory directory that listens on a loopback
 * port. The class setup starts the server once, and the helpers add people and organisational
 * units below BASE. syncNow stores a settings record, starts a sync and polls until the sync has
 * run. The tests then check the synchronised group and user, a login that the directory decides, a
 * refused bind, and the Quartz job that auto sync registers.
 */
package com.allemex.tsm.web.smdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.service.common.Cryptography;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * LDAP settings, synchronisation of users and groups from an Active Directory, and the login of its
 * users. UnboundID's in-memory server stands in for the directory on a loopback port.
 */
public class LdapApiTest extends SmDomainTestBase {

	/**
	 * Root of the naming context: every entry the tests add lies below it, and the bind
	 * interceptor searches from it.
	 */
	private static final String BASE = "DC=example,DC=com";
	/**
	 * Static, because the class setup, the teardown and the bind interceptor all reach the one
	 * server.
	 */
	private static InMemoryDirectoryServer directory;

	/**
	 * The application's scheduler, read directly to see the trigger that auto sync settings
	 * register.
	 */
	@Autowired
	private Scheduler quartz;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// A null schema turns off schema checking, so entries can carry objectCategory,
		// userPrincipalName and distinguishedName without any attribute definitions.
		config.setSchema(null);
		// Port 0 lets the system choose a free port; settings() reads it back through
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0,
				null));
		// Active Directory takes the userPrincipalName as bind name
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest r) throws LDAPException {
				// The bind name arrives as a UPN, so the interceptor looks it up across the
				// subtree. On a match the request is rebuilt with the entry's DN and the same
				// password, and the server's own password check then decides. With no match the
				// request goes on unchanged.
				SearchResultEntry e = directory.searchForEntry(BASE, SearchScope.SUB,
						Filter.createEqualityFilter("userPrincipalName", r.getRequest().getBindDN()));
				if (e != null) {
					r.setRequest(new SimpleBindRequest(e.getDN(), r.getRequest().getPassword().getValue()));
				}
			}
		});
		directory = new InMemoryDirectoryServer(config);
		// The root entry must exist before person() and ou() can add entries below it.
		directory.add("dn: " + BASE, "objectClass: domain", "dc: example");
		directory.startListening();
	}

	@AfterClass
	public static void stopDirectory() {
		// true also closes the client connections that are still open.
		directory.shutDown(true);
	}

	/** An AD person; its UPN is returned. */
	private static String person(String parent, String name, String password) throws Exception {
		// The DN is also stored as a distinguishedName attribute, and userPassword is the plain
		// value that the bind is checked against.
		String dn = "CN=" + name + "," + parent;
		directory.add("dn: " + dn, "objectClass: user", "objectCategory: person", "cn: " + name,
				"userPrincipalName: " + name + "@example.com", "distinguishedName: " + dn, "userPassword: " + password);
		return name + "@example.com";
	}

	private static String ou(String name) throws Exception {
		String dn = "OU=" + name + "," + BASE;
		directory.add("dn: " + dn, "objectClass: organizationalUnit", "objectCategory: organizationalUnit",
				"ou: " + name, "distinguishedName: " + dn);
		return dn;
	}

	private ObjectNode settings(String account, String password, String base) {
		// The name is unique on each call, the port is the one the listener got, and the password
		// is encrypted with Cryptography before it is sent. UserInfo carries the search base.
		ObjectNode l = JSON.createObjectNode().put("Name", unique("ad")).put("Enable", true).put("Host", "127.0.0.1")
				.put("Port", directory.getListenPort()).put("UserName", account)
				.put("Password", new Cryptography().encrypt(password));
		l.putArray("UserInfo").add(base);
		return l;
	}

	/** Stores the settings, runs a sync now and gives back the settings after it. */
	private JsonNode syncNow(Client admin, ObjectNode settings) throws Exception {
		String uid = uid(admin.call("POST", "/v2/domain/ldap", settings.toString()));
		assertEquals(200, admin.call("PUT", "/v2/domain/ldap/" + uid + "/sync", null).status);
		JsonNode read = null;
		// Polls up to 50 times with 200 ms pauses (about 10 s) until LastSyncTime is no longer 0.
		// read is assigned inside the condition, so at least one GET runs and read is never null.
		// On timeout the last read still shows 0, and the later assertions fail.
		for (int i = 0; i < 50 && (read = admin.call("GET", "/v2/domain/ldap/" + uid, null).json())
				.get("LastSyncTime").asLong() == 0; i++) {
			Thread.sleep(200);
		}
		return read;
	}

	@Test
	public void syncBringsTheDirectoryUsersWhoThenLogInWithTheirDirectoryPassword() throws Exception {
		Client admin = admin();
		String unit = unique("Sales"), base = ou(unit);
		String alice = person(base, unique("alice"), "alicepw");
		String account = person(BASE, unique("svc"), "svcpw");
		JsonNode ldap = syncNow(admin, settings(account, "svcpw", base));
		try {
			assertEquals("Sync Success", ldap.get("SyncDescription").asText());
			JsonNode group = null;
			for (JsonNode g : admin.call("GET", "/V1/Domain/UserGroup", null).json().get("USERGROUP")) {
				// The last group whose name equals the OU name wins; with no match, group stays
				// null.
				group = unit.equals(g.get("Name").asText()) ? g : group;
			}
			assertEquals(2, group.get("GroupType").asInt());
			JsonNode user = admin.call("GET", "/V1/Domain/UserGroup/" + group.get("UID").asText() + "/User", null)
					.json().get("USER").get(0);
			assertEquals(alice, user.get("Name").asText());
			assertEquals(2, user.get("UserType").asInt());

			// the group gets its rights here; the password is checked by the directory
			admin.call("PUT", "/V1/Domain/UserGroup/" + group.get("UID").asText(),
					wrap("USERGROUP", ((ObjectNode) group).put("Permission", ALL)));
			// The wrong password gives 401, because the directory refuses the rewritten bind.
			assertEquals(401, login("/v2/session", alice, "wrong", 3).status);
			assertEquals(200, loggedIn(alice, "alicepw", 3).call("GET", "/V1/Domain", null).status);
		} finally {
			// Done in finally, so the settings are removed even when an assertion fails.
			admin.call("DELETE", "/v2/domain/ldap/" + ldap.get("UID").asText(), null);
		}
		// deleting the settings removes the synchronised users
		assertEquals(401, login("/v2/session", alice, "alicepw", 3).status);
	}

	@Test
	public void aRefusedBindIsReportedAsTheSyncResult() throws Exception {
		Client admin = admin();
		String base = ou(unique("Ops"));
		// The service account is given the wrong password, so the sync's own bind is refused.
		JsonNode ldap = syncNow(admin, settings(person(BASE, unique("svc"), "svcpw"), "wrong", base));
		admin.call("DELETE", "/v2/domain/ldap/" + ldap.get("UID").asText(), null);
		// The description is expected to carry the LDAP result code 49; on failure it also serves
		// as the assertion message.
		assertTrue(ldap.get("SyncDescription").asText(), ldap.get("SyncDescription").asText().contains("49"));
	}

	@Test
	public void autoSyncIsScheduledAtTheGivenTimeUntilTurnedOff() throws Exception {
		Client admin = admin();
		ObjectNode settings = settings("svc@example.com", "pw", ou(unique("Dev"))).put("EnableAutoSync", true)
				.put("AutoSyncHour", "3").put("AutoSyncMinute", "30");
		String uid = uid(admin.call("POST", "/v2/domain/ldap", settings.toString()));
		JobKey job = JobKey.jobKey(uid, "JOB_GROUP_SYNC_LDAP");
		try {
			// Quartz cron fields are seconds, minutes, hours, day of month, month and day of week.
			// AutoSyncHour 3 and AutoSyncMinute 30 therefore give "0 30 3 * * ?", which fires
			// daily at 03:30:00. The job is keyed by the settings UID.
			assertEquals("0 30 3 * * ?", ((CronTrigger) quartz.getTriggersOfJob(job).get(0)).getCronExpression());
			assertTrue(admin.call("GET", "/v2/domain/ldap", null).body.contains(uid));

			// An update goes to the collection path, with the UID in the body; the new hour
			// replaces the trigger.
			settings.put("UID", uid).put("AutoSyncHour", "4");
			assertEquals(200, admin.call("PUT", "/v2/domain/ldap", settings.toString()).status);
			assertEquals("0 30 4 * * ?", ((CronTrigger) quartz.getTriggersOfJob(job).get(0)).getCronExpression());
			assertEquals("4", admin.call("GET", "/v2/domain/ldap/" + uid, null).json().get("AutoSyncHour").asText());

			assertEquals(200, admin.call("PUT", "/v2/domain/ldap", settings.put("EnableAutoSync", false).toString())
					.status);
			// Turning auto sync off removes the job itself, not just its trigger.
			assertEquals(false, quartz.checkExists(job));
		} finally {
			admin.call("DELETE", "/v2/domain/ldap/" + uid, null);
		}
		// Once deleted, a read answers with NOT_EXIST_UID_INFO in Description instead of a record.
		assertEquals("NOT_EXIST_UID_INFO", admin.call("GET", "/v2/domain/ldap/" + uid, null).json()
				.get("Description").asText());
	}
}
