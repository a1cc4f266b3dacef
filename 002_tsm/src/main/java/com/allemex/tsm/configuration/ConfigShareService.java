/*
 * Holds the server's runtime settings in a static map of Option objects that is shared with
 * ServerConfiguration.SERVER_CONFIG, and persists a subset to a per-user properties file. At
 * startup activate() layers the settings: built-in defaults first, then entries from
 * ~/.systemanager/sm.properties, then the local system GUID from the database and the host IP
 * address, so later layers replace earlier ones that have the same key. The typed getters read the
 * map and the setters change only the map. writeProperty and deleteProperty rewrite the properties
 * file without touching the map. On Windows it also reads and writes string values under a fixed
 * HKEY_LOCAL_MACHINE path.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.web.TSMResponse;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class ConfigShareService {

	private static final Logger logger = LoggerFactory.getLogger("sm.config");

	public static final String LOCAL_SM_PGUID = "00000000-0000-0000-0000-000000000000";

	public static final String LOCAL_SM_GUID = "sm_guid";
	public static final String LOCAL_SM_HTTPS_PORT = "SMSSLPort";
	public static final String LOCAL_SM_IP = "server.ip";
	public static final String LOCAL_SM_HTTP_PORT = "server.port";

	/**
	 * Registry key path under HKEY_LOCAL_MACHINE, which stays null off Windows;
	 * getValueFromRegistry and deleteKeyFromRegistry skip the registry call while it is null.
	 */
	public String regPath = null;

	private final SystemRepository systemRepository;

	@Value("${tsm.db.type}")
	private String dbType;

	@Autowired
	public ConfigShareService(SystemRepository systemRepository) {
		this.systemRepository = systemRepository;
	}

	/**
	 * In-memory copy of sm.properties. writeProperty and deleteProperty store this whole object
	 * back to disk, so it must hold every key the file should keep.
	 */
	private Properties localProp = new Properties();

	/**
	 * Same map object as ServerConfiguration.SERVER_CONFIG, assigned in the static initializer, so
	 * every put here is visible through that field and across all instances.
	 */
	private static HashMap<String, Option> CONFIGURATION;

	/**
	 * Stays null if the ~/.systemanager directory neither exists nor can be created.
	 */
	private File localConfigFile;

	static {
		CONFIGURATION = ServerConfiguration.SERVER_CONFIG;
	}

	@PostConstruct
	public void activate() throws IOException {
		// Defaults are put before the properties file is read, so a file entry with the same key
		// replaces them. For example, tsm.log.expire.period=120 in the file replaces the default
		// of 90, and getConfigLong then parses the string and returns 120.
		CONFIGURATION.put("tsm.log.expire.period", new Option("tsm.log.expire.period", Long.class,
				"Expiring period for log(days)", 90, 90));

		CONFIGURATION.put("tsm.event.search.limitation", new Option("tsm.event.search.limitation", Integer.class,
				"Maximum number of Event search", 10000, 10000));
        CONFIGURATION.put("tsm.event.filtering", new Option("tsm.event.filtering", Boolean.class,
                "is using Event/Action filtering", false, false));

		CONFIGURATION.put("tsm.log.file.expire.period", new Option("tsm.log.file.expire.period", Long.class,
				"Expiring period for log file(in ms)", 20000, 20000));

		CONFIGURATION.put("tsm.event.keepDevice",
				new Option("tsm.event.keepDevice", Long.class, "Keep device setting for event", 1, 1));

		CONFIGURATION.put("tsm.user.password.misscount",
				new Option("tsm.user.password.misscount", Integer.class, "User PasswordMissCount(count)", 3, 3));
		CONFIGURATION.put("tsm.user.password.changeperiod",
				new Option("tsm.user.password.changeperiod", Integer.class, "Passchange Period(day)", 30, 30));
		CONFIGURATION.put("tsm.user.lock.time",
				new Option("tsm.user.lock.time", Integer.class, "User Lock Period(sec)", 30, 30));

        CONFIGURATION.put("tsm.system.replication.oid", new Option("tsm.system.replication.oid", String.class,"System Manager replication OID", "", ""));

	    CONFIGURATION.put("tsm.license.feature", new Option("tsm.license.feature", Integer.class,"License Feature", 0, 0));
        CONFIGURATION.put("tsm.license.capability", new Option("tsm.license.capability", String.class,"License Capability", "0", "0"));

        CONFIGURATION.put("ldap.sync.status", new Option("ldap.sync.status", Boolean.class,"ldap.sync.status", true, true));

		// System.getenv returns null where the variable is not set, hence the null check. A 64-bit
		// architecture value such as AMD64 selects the Wow6432Node view that 32-bit applications
		// see.
		if(System.getenv("OS") != null ) {
			if(System.getenv("OS").startsWith("Windows")) {
				if (System.getenv("PROCESSOR_ARCHITECTURE").contains("64")) {
					regPath = "SOFTWARE\\Wow6432Node\\Samsung\\Techwin\\TSM-2100\\Mgmt";
				} else {
					regPath = "SOFTWARE\\Samsung\\Techwin\\TSM-2100\\Mgmt";
				}
			}
		}

		String userFolder = System.getProperty("user.home");
		File localDirectory = new File(userFolder + "/.systemanager");
		// mkdirs is tried only when the directory is missing. If it fails, no file is read or
		// created and localConfigFile stays null.
		if (localDirectory.exists() || localDirectory.mkdirs()) {
			localConfigFile = new File(userFolder + "/.systemanager/sm.properties");

			if (localConfigFile.exists()) {
				try (InputStream in = FileUtils.openInputStream(localConfigFile)) {
					localProp.load(in);
				}

				// Every file entry becomes a String-typed option named and described by its key,
				// overwriting any default under that key.
				for (Map.Entry<Object, Object> entry : localProp.entrySet()) {
					CONFIGURATION.put(entry.getKey().toString(), new Option(entry.getKey().toString(), String.class,
							entry.getKey().toString(), entry.getValue(), entry.getValue()));
				}
			} else {
				// An empty file is created so that later writeProperty calls have a target.
				FileUtils.writeStringToFile(localConfigFile, "");
			}
		}

		// Put after the file is merged, so an sm_guid key in sm.properties is overridden by the
		// database value.
		CONFIGURATION.put(LOCAL_SM_GUID, new Option (LOCAL_SM_GUID, String.class, "Guid of local system manager", "", getSMGuid()));

		setSmIPFromNetworkcard();

		logger.info("================= System Static Configurations =================");
		for (Map.Entry<String, Option> entry : CONFIGURATION.entrySet()) {
			String name = entry.getKey();
			Option option = entry.getValue();

			logger.info(String.format(": name : %20s = %11s :", name, option.getValue()));
			logger.info(String.format(": desc : %36s :", option.getDescription()));
			logger.info(":.............................................:");
		}
		logger.info("================= System Static Configurations =================");
	}

	@SuppressWarnings("unused")
	private String getEnableFromWinReg(String registry, String name, String defaultValue) {
		String enable = defaultValue;

		try {
			enable = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, registry, name);
		} catch (Exception e) {
			System.err.println("Registry(" + name + ") read error - " + e.getMessage());
		}

		return enable;
	}

	/**
	 * Takes the first SsmSystem whose parent GUID equals LOCAL_SM_PGUID; get(0) assumes the query
	 * returns at least one match.
	 */
	public String getSMGuid() {
		SsmSystem system = systemRepository.findByParentGuid(LOCAL_SM_PGUID).get(0);

		return system.getGuid();
	}

	/**
	 * The finally block covers the UnknownHostException path, where ipAddress is still null, by
	 * substituting 127.0.0.1. On success the option gets localhost and the detected address as its
	 * last two arguments.
	 */
	private void setSmIPFromNetworkcard() {
		Option systemManagerIP = null;
		String ipAddress = null;

		try {
			ipAddress = InetAddress.getLocalHost().getHostAddress();

			systemManagerIP = new Option(LOCAL_SM_IP, String.class, "server IP address",
					"localhost", ipAddress);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} finally {
			if(ipAddress == null) {
				systemManagerIP = new Option(LOCAL_SM_IP, String.class, "server IP address",
					"127.0.0.1", "127.0.0.1");
			}
		}

		CONFIGURATION.put(LOCAL_SM_IP, systemManagerIP);
	}

	public String getConfig(final String name) {
		Option option = CONFIGURATION.get(name);
		if (option != null && option.getValue() != null) {
			return option.getValue().toString();
		} else {
			return null;
		}
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so a missing key and a
	 * value such as "yes" both give false.
	 */
	public boolean getConfigBoolean(final String name) {
		Option option = CONFIGURATION.get(name);
		if (option != null && option.getValue() != null) {
			return Boolean.parseBoolean(option.getValue().toString());
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Returns Integer.MIN_VALUE to mark a missing key or null value. A present but non-numeric
	 * value, such as "abc" from the properties file, makes parseInt throw NumberFormatException.
	 */
	public int getConfigInt(final String name) {
		Option option = CONFIGURATION.get(name);
		if (option != null && option.getValue() != null) {
			return Integer.parseInt(option.getValue().toString());
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Same pattern as getConfigInt, with Long.MIN_VALUE as the missing-key marker.
	 */
	public long getConfigLong(final String name) {
		Option option = CONFIGURATION.get(name);
		if (option != null && option.getValue() != null) {
			return Long.parseLong(option.getValue().toString());
		} else {
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Changes only the in-memory option, creating a Long-typed one with an empty description for a
	 * new key. Nothing is written to sm.properties, so activate() rebuilds the map without this
	 * value on the next start.
	 */
	public void setConfigLong(String name, long value) {
		Option option = CONFIGURATION.get(name);
		if (option == null) {
			option = new Option(name, Long.class, "");
		}
		option.setValue(value);
		CONFIGURATION.put(name, option);
	}

	public void setConfigBoolean(String name, boolean value) {
		Option option = CONFIGURATION.get(name);
		if (option == null) {
			option = new Option(name, Boolean.class, "");
		}
		option.setValue(value);
		CONFIGURATION.put(name, option);
	}

	/**
	 * Like setConfigLong but String-typed, and likewise not persisted.
	 */
	public void setConfig(String name, String value) {
		Option option = CONFIGURATION.get(name);
		if (option == null) {
			option = new Option(name, String.class, "Expiring Period for Log");
		}
		option.setValue(value);
		CONFIGURATION.put(name, option);
	}

	/**
	 * Reads the file copy rather than CONFIGURATION, so values set through setConfig are not seen
	 * here.
	 */
	public String loadProperty(String keyName) {
		return localProp.getProperty(keyName);
	}

	/**
	 * Returns null when regPath is null or the read fails for any reason, such as a missing value;
	 * failures are logged at info level, not thrown.
	 */
	public String getValueFromRegistry(String keyName) {
		String regValue = null;
		try {
			if(regPath != null)
				regValue = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, regPath, keyName);
		} catch (Exception e) {
			logger.info("No information found in registry about {}, key={}.", regPath, keyName);
		}
		return regValue;
	}

	/**
	 * Failures are logged and swallowed, so callers cannot tell whether the value was written.
	 */
	public void setRegisteryValue(String regName, String value) {
		try {
			Advapi32Util.registrySetStringValue(WinReg.HKEY_LOCAL_MACHINE, regPath, regName, value);
		} catch (Exception e) {
			logger.info("Cannot set windows registry about {}.{} = {}", regPath, regName, value);
		}
	}

	public void deleteKeyFromRegistry(String keyName) {
		try {
			if (regPath != null) {
				Advapi32Util.registryDeleteValue(WinReg.HKEY_LOCAL_MACHINE, regPath, keyName);
			}
		} catch (Exception e) {
			logger.info("[FAIL] delete registry about {}, key={}", regPath, keyName);
		}
	}

	/**
	 * Rewrites the whole file from localProp, with the current time as the header comment. The key
	 * is added to localProp before the write, so on IOException it stays in memory while the
	 * caller gets a TSMException with HTTP 500.
	 */
	public void writeProperty(String regName, String value) {
		localProp.put(regName, value);
		try {
			Date now = new Date();
			try (OutputStream out = FileUtils.openOutputStream(localConfigFile)) {
				localProp.store(out, now.toString());
			}
		} catch (IOException e) {
			logger.error("[LOCAL-PROPERTY] can't write the local property file[{}]", localConfigFile.getAbsolutePath());
			TSMResponse response = new TSMResponse("TSM-ERROR-000", "can't write the local property file",
					"Check the Server Property File");
			throw new TSMException(HttpStatus.INTERNAL_SERVER_ERROR, response);
		}
	}

	/**
	 * Same full rewrite as writeProperty; the key is already gone from localProp if the write
	 * fails.
	 */
	public void deleteProperty(String keyName) {
		localProp.remove(keyName);
		try {
			try (OutputStream out = FileUtils.openOutputStream(localConfigFile)) {
				localProp.store(out, new Date().toString());
			}
		} catch (IOException e) {
			logger.error("[LOCAL-PROPERTY] can't write the local property file[{}]", localConfigFile.getAbsolutePath());
			TSMResponse response = new TSMResponse("TSM-ERROR-000", "can't write the local property file",
					"Check the Server Property File");
			throw new TSMException(HttpStatus.INTERNAL_SERVER_ERROR, response);
		}
	}
}
