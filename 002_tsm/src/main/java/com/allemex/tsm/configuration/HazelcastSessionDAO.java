/*
 * Keeps Apache Shiro sessions in a Hazelcast distributed map instead of local memory. The
 * constructor starts a named Hazelcast instance from the caller's Config, adds an indexed channel
 * map, and binds both maps. The Shiro create, read, update and delete overrides then work directly
 * on the session map. The instance and channel list live in static fields, so each new
 * construction replaces what the static getters return, and destroy shuts the instance down by its
 * name.
 */
package com.allemex.tsm.configuration;

import com.hazelcast.config.Config;
import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MapIndexConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.allemex.tsm.domain.channel.ChannelV2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HazelcastSessionDAO extends AbstractSessionDAO 
{
	private static final Logger logger = LoggerFactory.getLogger("sm.hazelcast.session");
	public static final String ChannelMap = "ChannelMap";
	
	private static final String HC_MAP = "sessions";
	private IMap<Serializable, Session> map;
	private IMap<Serializable, ChannelV2> channelMap;
	public static List<ChannelV2> channels; 
	private static HazelcastInstance hazelcastInstance;
	/**
	 * Names of both maps this class opens on the instance.
	 */
	public static final String maps[] = {HC_MAP, ChannelMap};

	public static List<ChannelV2> getChannelLists()
	{
		return channels;
	}
	
	public static HazelcastInstance getHazelcastInstance()
	{
		return hazelcastInstance;
	}
	
	/**
	 * Values are stored as objects and backup copies may serve reads. Each listed field gets an
	 * ordered index because the second argument is true. Null or empty fields leave the map
	 * unindexed.
	 */
	private MapConfig createMapIndex(String mapName, String fields[])
	{	
		MapConfig mapConfig = new MapConfig();
		mapConfig.setReadBackupData(true);
		mapConfig.setInMemoryFormat(InMemoryFormat.OBJECT);
		mapConfig.setName(mapName);
		
		if(fields != null && fields.length > 0)
		{
			Arrays.stream(fields).forEach(f -> mapConfig.addMapIndexConfig(new MapIndexConfig(f, true)));
		}
		 
		return mapConfig;
	}
	  
	public HazelcastSessionDAO(Config config)
	{
		// The index must be added to the config before the instance starts, because the config is
		// read at startup.
		MapConfig mapConfig = createMapIndex(ChannelMap, new String[] { "deleted" });
		config.addMapConfig(mapConfig);
		// hcInstanceName is already set here: field initializers run before the constructor body,
		// even though the field is declared further down.
		config.setInstanceName(hcInstanceName);
		hazelcastInstance = Hazelcast.newHazelcastInstance(config);
		map = hazelcastInstance.getMap(HC_MAP);
		channelMap = hazelcastInstance.getMap(ChannelMap);
		// Starts empty; nothing in this class adds channels to it.
		channels = new ArrayList<ChannelV2>();
		logger.info("Hazelcast Shiro session persistence initialized.");
	}

	private String hcInstanceName = UUID.randomUUID().toString();
	
	@Override
	protected Serializable doCreate(Session session) {
		Serializable sessionId = generateSessionId(session);
        logger.debug("Creating a new session identified by[{}]", sessionId);
		// The id is assigned before put because the map key is read back through session.getId().
		assignSessionId(session, sessionId);
		map.put(session.getId(), session);
		return sessionId;
	}

	@Override
	protected Session doReadSession(Serializable sessionId) {
		logger.debug("Reading a session identified by[{}]", sessionId);
		// Returns null for an unknown id, which Shiro's readSession turns into
		// UnknownSessionException.
		return (Session) map.get(sessionId);
	}

	@Override
	public void update(Session session) throws UnknownSessionException {
		logger.debug("Updating a session identified by[{}]", session.getId());
		// replace writes only when the key already exists, so updating a session that was removed
		// stores nothing.
		map.replace(session.getId(), session);
	}

	@Override
	public void delete(Session session) {
		logger.debug("Deleting a session identified by[{}]", session.getId());
		map.remove(session.getId());
	}

	@Override
	public Collection<Session> getActiveSessions() {
		return map.values();
	}
	
	public Collection<Session> getSessionsByServiceType(String serviceType) {
		logger.debug("Looking up for sessions related to [{}]", serviceType);
		SessionAttributePredicate<String> predicate = new SessionAttributePredicate<>("service_type", serviceType);
        // Hazelcast applies the predicate, built from the attribute name and value, to the stored
        // sessions.
        return this.map.values(predicate);
	}
	
	public void destroy()
	{
		logger.info("Shutting down Hazelcast instance [{}]..", hcInstanceName);
		// The lookup returns null once the instance is shut down, so calling destroy again does
		// nothing.
		HazelcastInstance instance = Hazelcast.getHazelcastInstanceByName(hcInstanceName);
		if (instance != null) instance.shutdown();
	}
	
}
