package com.allemex.tsm.web.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.allemex.tsm.ServiceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.UUID;

import org.junit.Test;

/**
 * Health intake and reads by type, component reports by session type, RAID storage, the web-API timing tree,
 * and the self-monitoring and ageing jobs.
 */
public class MonitoringApiTest extends ServiceTestBase {

	private Client admin;

	@Test
	public void deviceHealthIsReadByTypeAndAgesOutWhenSilent() throws Exception {
		String uid = UUID.randomUUID().toString();
		JsonNode device = null;
		// the intake runs in the background
		for (int i = 0; i < 20 && device == null; i++) {
			admin().call("POST", "/V1/monitoring/status", "{\"HealthMonitoring\":[{\"Uid\":\"" + uid
					+ "\",\"Name\":\"dev\",\"Status\":0,\"ProcessorUsage\":12.5}]}");
			Thread.sleep(300);
			device = entry(4, "Uid", uid);
		}
		assertNotNull(device);
		assertEquals(12.5, device.get("ProcessorUsage").asDouble(), 0);

		// the monitoring job drops a device that has been silent for 30 s and is no component or channel
		for (int i = 0; i < 40 && device != null; i++) {
			Thread.sleep(2000);
			device = entry(4, "Uid", uid);
		}
		assertNull(device);
	}

	@Test
	public void componentReportIsFiledBySessionType() throws Exception {
		Client console = loggedIn("admin", "admin", 1);
		String machine = "\"Machine\":{\"MemoryTotalBytes\":2048,\"NetworkBytesPerSec\":7,\"LogicalDiskFreePercentage\":50,"
				+ "\"LogicalDiskTotalMBytes\":100,\"LogicalDiskFreeMBytes\":50}";
		assertEquals(200, console.call("POST", "/V1/monitoring/status/component",
				"{" + machine + ",\"Application\":{\"ProcessorUsage\":150,\"MemoryUsage\":256}}").status);
		// a user session with service 1 is filed as type 1; processor usage is capped at 100
		JsonNode report = entry(1, "MemoryUsage", "12.5");
		assertEquals("admin", report.get("Name").asText());
		assertEquals(100, report.get("ProcessorUsage").asDouble(), 0);

		Answer noMachine = console.call("POST", "/V1/monitoring/status/component", "{\"Application\":{\"ProcessorUsage\":1}}");
		assertEquals("MONITORING_COMPONENT_MODEL_NULL", noMachine.json().get("Description").asText());
	}

	@Test
	public void storageReportIsReadBackByUid() throws Exception {
		String uid = UUID.randomUUID().toString();
		assertEquals(200, admin().call("POST", "/V1/monitoring/status/storage", "{\"Uid\":\"" + uid + "\",\"Status\":0,"
				+ "\"RaidControllerList\":{\"RaidController\":[{\"DriveGroupInfoList\":{\"DriveGroupInfo\":[{\"VirtualDiskList\":"
				+ "{\"VirtualDiskInfo\":[{\"Status\":2}]}}]}}]}}").status);
		JsonNode raid = admin().call("GET", "/V1/monitoring/status/storage/" + uid, null).json();
		assertEquals(2, raid.findValue("VirtualDiskInfo").get(0).get("Status").asInt());
		assertTrue(admin().call("GET", "/V1/monitoring/status/storage", null).body.contains(uid));
	}

	@Test
	public void webApiTimesFormATreeByPath() throws Exception {
		admin().call("GET", "/V1/Domain", null);
		JsonNode domain = admin().call("GET", "/v2/monitoring/api/V1/Domain", null).json();
		assertEquals("api.V1.Domain.GET", domain.get("children").get("GET").get("fullName").asText());
		assertEquals("", admin().call("GET", "/v2/monitoring/api/nowhere" + UUID.randomUUID(), null).body);
	}

	@Test
	public void selfMonitoringReadsThisMachine() throws Exception {
		// Sigar's native library is there for Linux x86_64 (amd64), not for aarch64
		assumeTrue("amd64".equals(System.getProperty("os.arch")));
		JsonNode self = null;
		for (int i = 0; i < 30 && (self == null || self.get("MemoryUsage").asDouble() <= 0); i++) {
			Thread.sleep(1000);
			self = entry(0, "Name", "LOCAL SYSTEM");
		}
		assertTrue(self.get("MemoryUsage").asDouble() > 0);
		assertTrue(self.get("DiskTotalSize").asLong() > 0);
	}

	private Client admin() throws Exception {
		return admin != null ? admin : (admin = loggedIn("admin", "admin", 3));
	}

	/** The entry of the given type whose field has the value, or null. */
	private JsonNode entry(int type, String field, String value) throws Exception {
		Answer a = admin().call("GET", "/V1/monitoring/status/" + type, null);
		if (a.status == 200 && a.json().get("HealthMonitoring").isArray()) {
			for (JsonNode e : a.json().get("HealthMonitoring")) {
				if (e.get(field).asText().startsWith(value)) {
					return e;
				}
			}
		}
		return null;
	}
}
