/*
 * Drives the sirenlight action over HTTP against a SirenLightDevice on a loopback TCP port. It
 * checks the light and sound values the device records, the DBUPDATE_TOPIC notice and the
 * alarm-out log row. It also covers a workflow that fires on a posted event and switches the
 * device, and an alarm-out request on ACTION_TOPIC for a channel that is not a siren light. The
 * answers for an unreachable device, an unknown id and missing parameters are checked too. Each
 * test saves its server, component and channel through the repositories and records them in made,
 * which the @After method deletes.
 */
package com.allemex.tsm.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.channel.NetworkInformation;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.web.rule.RuleTestBase;

import device.SirenLightDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Siren light: the device stand-in switched over TCP, and the alarm-out event the action leaves. */
public class SirenLightApiTest extends RuleTestBase {

	@Autowired
	private ServerRepository servers;
	@Autowired
	private ComponentRepositoryV2 components;
	@Autowired
	private ChannelRepositoryV2 channels;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Saved fixtures in save order; each siren call adds its server, then its component, then its
	 * channel.
	 */
	private final List<Object> made = new ArrayList<>();

	/** The fixtures go again: the service's start can't load channels into Hazelcast. */
	@After
	public void removeFixtures() {
		// Deleting in reverse removes each channel before its component and each component before
		// its server. Anything that is neither a channel nor a component is cast to Server.
		for (int i = made.size() - 1; i >= 0; i--) {
			Object o = made.get(i);
			if (o instanceof ChannelV2) {
				channels.delete((ChannelV2) o);
			} else if (o instanceof ComponentV2) {
				components.delete((ComponentV2) o);
			} else {
				servers.delete((Server) o);
			}
		}
	}

	/** A siren-light channel of a device at the given loopback port. */
	private String siren(int port) {
		Server server = new Server();
		server.setName(fresh());
		NetworkInformation network = new NetworkInformation();
		network.setAddressList(new NetworkInformation.Address());
		network.getAddressList().setTcp("127.0.0.1");
		network.setPortList(new NetworkInformation.Port());
		network.getPortList().setTcpPort(port);
		ComponentV2 device = new ComponentV2();
		device.setName(fresh());
		device.setServer(servers.save(server));
		made.add(device.getServer());
		device.setNetworkInfo(network);
		ChannelV2 channel = new ChannelV2();
		channel.setName(fresh());
		channel.setType(8194L);
		channel.setSubType(ChannelV2.CHANNEL_SUBTYPE_SIRENLIGHT);
		channel.setComponent(components.save(device));
		made.add(channel.getComponent());
		made.add(channels.save(channel));
		return channel.getGuid();
	}

	@Test
	public void sirenLightIsSwitchedAndLeavesAnAlarmOutEvent() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// Constructed with 0; the port the device really listens on is read back with getPort.
		try (SirenLightDevice device = new SirenLightDevice(0)) {
			String siren = siren(device.getPort());
			// Subscribed before the PUT so that the notice it causes is not missed.
			BlockingQueue<String> updates = subscribe("DBUPDATE_TOPIC");

			// Green and sound are read straight after the answer with no wait, so the device has
			// already been switched when the PUT returns.
			assertEquals(200, c.call("PUT", "/V1/Workflow/Action/sirenlight?id=" + siren + "&light=on&sound=sound2", null).status);
			assertEquals(2, device.getGreen());
			assertEquals(2, device.getSound());
			assertNotNull(await(updates, siren));
			int on = EventConstant.EVENT_ALARMOUT.LT_ALARMOUT_ON.getType();
			String logged = "SELECT count(*) FROM ssm_log_message WHERE source_uid = ? AND log_type = ?";
			// The log row can appear after the answer, so the count is polled up to 50 times at
			// 200 ms each, about 10 s, and must then be exactly 1.
			for (int i = 0; i < 50 && jdbc.queryForObject(logged, Integer.class, siren, on) == 0; i++) {
				Thread.sleep(200);
			}
			assertEquals(1, (int) jdbc.queryForObject(logged, Integer.class, siren, on));

			c.call("PUT", "/V1/Workflow/Action/sirenlight?id=" + siren + "&light=off&sound=off", null);
			assertEquals(0, device.getGreen());
			assertEquals(0, device.getSound());
		}
	}

	@Test
	public void workflowSwitchesTheSirenLight() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		try (SirenLightDevice device = new SirenLightDevice(0)) {
			String siren = siren(device.getPort());
			int type = eventType(c, 9000, 2);
			String source = fresh();
			// The info names the workflow and ties it to an all-day schedule. The action turns
			// alarm-out on for the siren channel.
			String info = "\"Name\":\"" + fresh() + "\",\"ScheduleID\":\"" + allDay(c) + "\"";
			String actions = "\"AlarmOutAction\":[{\"TargetUID\":\"" + siren + "\",\"bAlarmOutEnable\":1}]";
			String uid = loaded(c, info, event(source, type), actions);

			postEvent(c, type, source);

			// The workflow acts after the event is posted, so green is polled for up to 10 s (50 ×
			// 200 ms) before the check below.
			for (int i = 0; i < 50 && device.getGreen() == 0; i++) {
				Thread.sleep(200);
			}
			// the workflow goes: the workflow list can't show a siren-light action
			c.call("DELETE", "/V1/Workflow/" + uid, null);
			assertEquals(2, device.getGreen());
		}
	}

	@Test
	public void alarmOutOfAWorkflowIsRequestedOnTheActionTopic() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		// Made with port 0, then given sub-type 0, so this channel is no siren light. Its
		// alarm-out must then show up as a request on ACTION_TOPIC.
		String relay = siren(0);
		ChannelV2 channel = channels.findOne(relay);
		channel.setSubType(0L);
		channels.save(channel);
		int type = eventType(c, 9000, 2);
		String source = fresh();
		// no schedule: the workflow acts by the default one, "Always"
		String info = "\"Name\":\"" + fresh() + "\"";
		String actions = "\"AlarmOutAction\":[{\"TargetUID\":\"" + relay + "\",\"bAlarmOutEnable\":1}]";
		loaded(c, info, event(source, type), actions);
		// Subscribed after the workflow is loaded but before the event is posted.
		BlockingQueue<String> requests = subscribe("ACTION_TOPIC");

		postEvent(c, type, source);

		assertNotNull(await(requests, "MG_ALARMOUT_ON", relay));
	}

	@Test
	public void unreachableDeviceAndUnknownSiren() throws Exception {
		Client c = loggedIn("admin", "admin", 3);
		int closed;
		// The device is closed at once, so its port is expected to have no listener when the PUT
		// tries to connect.
		try (SirenLightDevice device = new SirenLightDevice(0)) {
			closed = device.getPort();
		}
		String siren = siren(closed);
		assertNotEquals(200, c.call("PUT", "/V1/Workflow/Action/sirenlight?id=" + siren + "&light=on&sound=off", null).status);
		// no such siren: nothing to switch
		assertEquals(200, c.call("PUT", "/V1/Workflow/Action/sirenlight?id=" + fresh() + "&light=on&sound=off", null).status);
		// Without light and sound the request is refused with 400.
		assertEquals(400, c.call("PUT", "/V1/Workflow/Action/sirenlight?id=" + siren, null).status);
	}
}
