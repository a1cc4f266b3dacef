/*
 * Exercises the channel REST endpoints as the admin of DeviceTestBase, each test building its own
 * server, component and channel through the API. Create, update and delete are checked by reading
 * back and by the DBUPDATE_TOPIC message that notice returns: CRUDOperation 1 after a create, 4
 * after a delete, and the mesgType of list updates. Other tests cover entity updates, masks and
 * presets under /v2, and patrol preset groups keyed by camera id. They also cover channel mapping,
 * the permission call that shows up in /v3/logs, and reading a channel back from the Hazelcast
 * channel map.
 */
package com.allemex.tsm.web.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.HazelcastQueryService;
import com.allemex.tsm.web.component.DeviceTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Channels, their entities, masks, presets, patrol preset groups, channel mapping and the camera-control
 * permission log.
 */
public class ChannelApiTest extends DeviceTestBase {

	@Autowired
	private HazelcastQueryService hazelcastQueryService;

	@Autowired
	private ChannelRepositoryV2 channelRepository;

	@Test
	public void channelLivesFromCreateToDelete() throws Exception {
		String component = newComponent(newServer());
		// The guid is chosen here because the create answer holds none to read it from.
		String guid = UUID.randomUUID().toString();
		String body = "[{\"guid\":\"" + guid + "\",\"name\":\"c1\",\"type\":1,\"capability\":0}]";
		// all channels sent with their guid: the answer is an empty list
		String m = notice("DBUPDATE_TOPIC", guid,
				() -> assertEquals("[]", ok("POST", "/v3/components/" + component + "/channels", body)));
		assertTrue(m.contains("\"CRUDOperation\":1"));
		assertEquals(component, get("/v3/channels/" + guid).get("componentGuid").asText());
		assertTrue(ok("GET", "/v3/components/" + component + "/channels", null).contains(guid));
		assertEquals(1, get("/v3/channels?GuidList=" + guid).size());
		// With size=1 the page holds exactly one channel, whatever other channels exist.
		assertEquals(1, get("/v3/channel-lists?size=1").get("content").size());

		// The single PUT by path comes first, then the list PUT, whose notice is a DBUpdateMsgList
		// and which leaves the name c3.
		ok("PUT", "/v3/channels/" + guid, "{\"name\":\"c2\",\"type\":1,\"capability\":0}");
		m = notice("DBUPDATE_TOPIC", guid, () -> ok("PUT", "/v3/channels", "[{\"guid\":\"" + guid + "\",\"name\":\"c3\",\"type\":1,\"capability\":0}]"));
		assertTrue(m.contains("\"mesgType\":\"DBUpdateMsgList\""));
		// PATCH answers with the whole channel: c3 from the list PUT stays, and the description is
		// added.
		JsonNode patched = JSON.readTree(ok("PATCH", "/v3/channels/" + guid, "{\"description\":\"d\"}"));
		assertEquals("c3", patched.get("name").asText());
		assertEquals("d", patched.get("description").asText());

		m = notice("DBUPDATE_TOPIC", guid, () -> ok("DELETE", "/v3/channels/" + guid, null));
		assertTrue(m.contains("\"CRUDOperation\":4"));
		// A deleted channel is answered with 200 and an empty body, not with an error status.
		assertEquals("", ok("GET", "/v3/channels/" + guid, null));
		assertFalse(ok("GET", "/v3/components/" + component + "/channels", null).contains(guid));
	}

	@Test
	public void updateWithCapabilityBitZeroDropsTheChannelsMappings() throws Exception {
		String channel = newChannel(newComponent(newServer()));
		// The notice is matched on DBUpdateMsgNew, not on the guid. Going from capability 0 to 1
		// must give a delete (CRUDOperation 4) naming this channel.
		String m = notice("DBUPDATE_TOPIC", "DBUpdateMsgNew",
				() -> ok("PUT", "/v3/channels/" + channel, "{\"name\":\"c\",\"type\":1,\"capability\":1}"));
		assertTrue(m.contains(channel));
		assertTrue(m.contains("\"CRUDOperation\":4"));
	}

	@Test
	public void bareChannelIsAttachedToAComponentAndDetached() throws Exception {
		String component = newComponent(newServer());
		String guid = UUID.randomUUID().toString();
		// Created with no component, then attached through guidList and detached again, which
		// leaves the component with no channels.
		ok("POST", "/v3/channels", "{\"guid\":\"" + guid + "\",\"name\":\"bare\",\"type\":1}");

		ok("PUT", "/v3/components/" + component + "/channels?guidList=" + guid, null);
		assertTrue(ok("GET", "/v3/components/" + component + "/channels", null).contains(guid));
		ok("DELETE", "/v3/components/" + component + "/channels?guidList=" + guid, null);
		assertEquals("[]", ok("GET", "/v3/components/" + component + "/channels", null));
	}

	@Test
	public void channelEntitiesAreReadAndUpdated() throws Exception {
		String channel = newChannel(newComponent(newServer()));
		// newChannel creates one entity with oid e1, so entity 0 is that one.
		String entity = get("/v3/channels/" + channel).get("entities").get(0).get("guid").asText();
		assertEquals(1, get("/v3/channel-entities?GuidList=" + entity).size());

		ok("PUT", "/v3/channel-entities/" + entity, "{\"guid\":\"" + entity + "\",\"oid\":\"e1\",\"type\":2,\"codec\":5}");
		// a type of several bits is stored too
		ok("PUT", "/v3/channel-entities/" + entity, "{\"guid\":\"" + entity + "\",\"oid\":\"e1\",\"type\":3,\"codec\":5}");
		// PATCH touches only frameSize, so the codec 5 of the PUT is kept.
		ok("PATCH", "/v3/channel-entities/" + entity, "{\"frameSize\":7}");
		JsonNode e = get("/v3/channel-entities/" + entity);
		assertEquals(5, e.get("codec").asInt());
		assertEquals(7, e.get("frameSize").asInt());

		// The list PUT carries no codec, and afterwards the codec reads back as null, so the
		// entity is replaced as a whole.
		String m = notice("DBUPDATE_TOPIC", entity,
				() -> ok("PUT", "/v3/channel-entities", "[{\"guid\":\"" + entity + "\",\"oid\":\"e1\",\"type\":3}]"));
		assertTrue(m.contains("\"mesgType\":\"DBUpdateMsgEntityList\""));
		assertTrue(get("/v3/channel-entities/" + entity).get("codec").isNull());
	}

	@Test
	public void masksAndPresetsOfAChannel() throws Exception {
		String component = newComponent(newServer());
		String channel = newChannel(component);
		String path = "/v2/components/" + component + "/channels/" + channel;
		// Each string is split at commas when stored: "1,2" and "3" read back as three entries.
		ok("PUT", path + "/mask", "[\"1,2\",\"3\"]");
		assertEquals("[\"1\",\"2\",\"3\"]", ok("GET", path + "/mask", null));

		String m = notice("DBUPDATE_TOPIC", channel,
				() -> ok("PUT", path + "/preset", "{\"PRESET\":[{\"Index\":1,\"Name\":\"p1\",\"Pan\":1.5}]}"));
		assertTrue(m.contains("\"Type\":8192"));
		// The second preset PUT replaces the first; only index 2 remains, with this channel as
		// CameraUID.
		ok("PUT", path + "/preset", "{\"PRESET\":[{\"Index\":2,\"Name\":\"p2\",\"Pan\":2.5}]}");
		JsonNode presets = get(path + "/preset").get("PRESET");
		assertEquals(1, presets.size());
		assertEquals(channel, presets.get(0).get("CameraUID").asText());
		assertEquals(2, presets.get(0).get("Index").asInt());
		assertEquals(2.5, presets.get(0).get("Pan").asDouble(), 0);
	}

	@Test
	public void patrolPresetGroupsAreReplacedPerCamera() throws Exception {
		String cam = UUID.randomUUID().toString();
		String path = "/V1/Workflow/Action/Patrol/PresetGroup";
		// A random camera id with no channel behind it is accepted, so groups are stored by id
		// alone.
		ok("PUT", path, "{\"PresetGroup\":[{\"CamID\":\"" + cam + "\",\"PatrolInterval\":0,\"Sequence\":{\"Index\":[3,1]}}]}");
		JsonNode group = get(path + "?cam=" + cam).get("PresetGroup").get(0);
		// interval 0 and no use take their defaults
		assertEquals(10, group.get("PatrolInterval").asInt());
		assertEquals(1, group.get("Using").asInt());
		assertEquals("[3,1]", group.get("Sequence").get("Index").toString());

		// This PUT replaces the group of the camera; it has no Sequence, so the index list comes
		// back empty.
		ok("PUT", path, "{\"PresetGroup\":[{\"CamID\":\"" + cam + "\",\"PatrolInterval\":5,\"Using\":0}]}");
		group = get(path + "?cam=" + cam).get("PresetGroup").get(0);
		assertEquals(5, group.get("PatrolInterval").asInt());
		assertEquals("[]", group.get("Sequence").get("Index").toString());
		assertTrue(ok("GET", path, null).contains(cam));

		// An unknown camera gives a null PresetGroup, and a body without PresetGroup is refused
		// with 400.
		assertTrue(get(path + "?cam=" + UUID.randomUUID()).get("PresetGroup").isNull());
		assertEquals(400, admin.call("PUT", path, "{}").status);
	}

	@Test
	public void channelsAreMappedOntoAChannel() throws Exception {
		String component = newComponent(newServer());
		String target = newChannel(component);
		String mapped = newChannel(component);
		String path = "/v2/components/" + component + "/channels/" + target + "/mapping";
		// One channel is mapped onto another of the same component; reading back gives that
		// component as MappingPID.
		String body = "{\"TargetID\":\"" + target + "\",\"Mapping\":[{\"MappingID\":\"" + mapped + "\"}]}";
		String m = notice("DBUPDATE_TOPIC", target, () -> ok("POST", path, body));
		assertTrue(m.contains("\"mesgType\":\"add_mapping_msg\""));

		JsonNode mapping = get(path).get("Mapping");
		assertEquals(mapped, mapping.get(0).get("MappingID").asText());
		assertEquals(component, mapping.get(0).get("MappingPID").asText());
		// uid removes just that mapping.
		ok("DELETE", path + "?uid=" + mapped, null);
		assertEquals(0, get(path).get("Mapping").size());
		// without uid every mapping of the channel goes
		ok("POST", path, body);
		ok("DELETE", path, null);
		assertEquals(0, get(path).get("Mapping").size());
	}

	@Test
	public void cameraControlPermissionIsLoggedAsAnEvent() throws Exception {
		String channel = newChannel(newComponent(newServer()));
		// The log window runs from 5 s before the call to a minute after, in a format with a zone
		// offset. Spaces and "+" are percent-encoded so that the offset's "+" is not read as a
		// space in the query.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		String from = f.format(new Date(System.currentTimeMillis() - 5000));
		ok("POST", "/v3/channels/" + channel + "/permissions", "{\"permission\":1,\"parameter\":{\"why\":\"ptz\"}}");

		String logs = "/v3/logs?size=500&startTime=" + from.replace(" ", "%20").replace("+", "%2B") + "&endTime="
				+ f.format(new Date(System.currentTimeMillis() + 60000)).replace(" ", "%20").replace("+", "%2B");
		JsonNode logged = null;
		// The log entry can appear later, so a page of up to 500 entries is fetched up to 30
		// times, a second apart, until one has this channel as sourceUid.
		for (int i = 0; i < 30 && logged == null; i++, Thread.sleep(1000)) {
			for (JsonNode log : get(logs).get("content")) {
				if (channel.equals(log.get("sourceUid").asText())) {
					logged = log;
				}
			}
		}
		assertEquals("admin", logged.get("userId").asText());
		assertEquals("ptz", logged.get("parameter").get("why").asText());

		// A random channel id with an empty body is refused with 400.
		assertEquals(400, admin.call("POST", "/v3/channels/" + UUID.randomUUID() + "/permissions", "{}").status);
	}

	@Test
	public void channelsGoIntoTheHazelcastChannelMap() throws Exception {
		String component = newComponent(newServer());
		String channel = newChannel(component);
		// Network info and a preset are added so that the cached channel holds nested values.
		ok("PATCH", "/v3/channels/" + channel, "{\"networkInfo\":{\"addressList\":{\"http\":\"127.0.0.1\"}},\"profile\":{}}");
		ok("PUT", "/v2/components/" + component + "/channels/" + channel + "/preset", "{\"PRESET\":[{\"Index\":1}]}");

		// what the service puts there at its start
		hazelcastQueryService.channelMap().put(channel, channelRepository.findOne(channel));
		// findOne reads from the map, so the HTTP address set by the PATCH must come back through
		// the put.
		ChannelV2 cached = hazelcastQueryService.findOne(channel);
		assertEquals("127.0.0.1", cached.getNetworkInfo().getAddressList().getHttp());
	}
}
