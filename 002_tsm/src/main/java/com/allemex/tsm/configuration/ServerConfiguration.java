/*
 * Sets up the server at startup: it binds property values into fields and defines the web,
 * logging, scheduler and port beans. After injection, activate prepends a windll directory to
 * java.library.path and fills the static SERVER_CONFIG map with one Option per setting. It logs
 * that map sorted by key, with password values masked, and, when server.initialize is true, drops
 * and recreates a PostgreSQL database by running the client tools as child processes. The extra
 * Tomcat connector takes its port from the Windows registry and then looks for a free TCP port
 * from there. The serverHttpPort field is shared state: activate records its injected value in the
 * map, and createStandardConnector overwrites the field without updating that map entry.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.model.exception.TSMException;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.PostConstruct;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Connector;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.projection.SpelAwareProxyProjectionFactory;
import org.springframework.util.SocketUtils;
import org.springframework.web.filter.AbstractRequestLoggingFilter;

@Configuration
public class ServerConfiguration {
	/**
	 * Used for the startup property dump and for connector port errors; request logging uses the
	 * separate webLogger.
	 */
	private static final Logger logger = LoggerFactory.getLogger("sm.config");
	
	@Value("${server.port}")
	private int serverPort;
	
	/**
	 * Recorded in SERVER_CONFIG under "server.port" by activate, then replaced by the
	 * registry-derived port in createStandardConnector.
	 */
	@Value("${server.http.port}")
	private int serverHttpPort;

	@Value("${server.release}")
	private String serverRelease;

	@Value("${tsm.server.version}")
	private String serverVersion;

	@Value("${tsm.version.check}")
	private boolean versionCheck;

	@Value("${tsm.db.type}")
	private String dbType;

	@Value("${tsm.db.version}")
	private String dbVersion;

	@Value("${tsm.db.port}")
	private String dbPort;
	
	@Value("${tsm.job.syncinterval}")
	private int jobSyncinterval;

	@Value("${tsm.addsitejob.interval}")
	private int addsitejobInterval;
	
	@Value("${tsm.mq.port}")
	private int mqPort;
	
	@Value("${tsm.mq.brokerurl}")
	private String mqBrokerurl;
	
	@Value("${tsm.mq.initialreconnectdelay}")
	private int mqInitialreconnectdelay;
	
	@Value("${tsm.mq.maxreconnectdelay}")
	private int mqMaxreconnectdelay;
	
	@Value("${tsm.redis.pool.maxactive}")
	private int redisPoolMaxactive;
	
	@Value("${tsm.redis.pool.maxidle}")
	private int redisPoolMaxidle;
	
	@Value("${tsm.redis.pool.maxwait}")
	private int redisPoolMaxwait;
	
	@Value("${tsm.redis.ip}")
	private String redisServerIp;
	
	@Value("${tsm.redis.port}")
	private int redisServerPort;
	
	@Value("${tsm.redis.password}")
	private String redisServerPassword;
	
	@Value("${tsm.redis.use}")
	private boolean redisUse;
	
	@Value("${tsm.ws.heartbeat.interval}")
	private int heartbeatInterval;
	
	@Value("${tsm.system.resource}")
	private int systemResource;
	
	@Value("${tsm.system.replication}")
	private int systemReplication;
	
	@Value("${tsm.component.ha.use}")
	private int componentHaUse;
	
	@Value("${tsm.component.svm.use}")
	private int componentSvmUse;
	
	@Value("${forced_enable_SI_function}")
	private boolean enableSiFunction = false;
	
	@Value("${server.initialize}")
	private boolean serverInitialize;
	
	@Value("${server.admin.password}")
	private String serverAdminPassword;
	
	@Value("${server.import}")
	private boolean serverImport;
	
	@Value("${server.import.guid}")
	private String serverImportGuid;
	
	@Value("${server.import.filename}")
	private String serverImportFilename;
	
	@Value("${server.set.username}")
	private String resetUserName;

	/**
	 * Not put into SERVER_CONFIG, so it never appears in the property dump; executeScript hands it
	 * to the PostgreSQL tools through the PGPASSWORD environment variable.
	 */
	@Value("${spring.datasource.password}")
	private String dbPassword;
	
	/**
	 * Static and package-visible, so every instance and every class in this package shares one map
	 * keyed by property name; activate fills it, and a second put with the same key replaces the
	 * earlier entry.
	 */
	static HashMap<String, Option> SERVER_CONFIG = new HashMap<>();

	/**
	 * Runs once after field injection; the map must be filled before the dump loop, and the
	 * database reset comes last so it uses the injected dbPort and dbPassword.
	 */
	@PostConstruct
	public void activate() {
		
		//WIN_DLL Path를 java.library.path에 추가하도록 처리
        File file = new File("./src/dist/windll");
        // The candidates are tried in order: ./src/dist/windll, then ./windll, then ../windll. If
        // none is an existing directory, ../windll is still used, and only its absolute path in
        // the log shows it.
        if (!file.exists() || !file.isDirectory()) {
            file = new File("./windll");
        }
        if (!file.exists() || !file.isDirectory()) {
            file = new File("../windll");
        }
		logger.info("WinDLL path = " + file.getAbsolutePath());
        String path = System.getProperty("java.library.path");
		// Prepending with ';' (the Windows path separator) puts the windll directory ahead of the
		// existing entries, so it is searched first.
		System.setProperty("java.library.path", file.getAbsolutePath() + ";" + path);
		logger.info("Update java.library.path={}", System.getProperty("java.library.path"));
		
		//SERVER_PORT
		SERVER_CONFIG.put("server.port", new Option("server.port", 
				Integer.class, "web service http port", 9999, serverHttpPort));
       
		//SERVER_RELEASE
		SERVER_CONFIG.put("server.release", new Option("server.release",
				String.class, "SSM System Manager release type", "RELEASE", serverRelease));
      
		//SERVER_VERSION
		SERVER_CONFIG.put("tsm.server.version", new Option("tsm.server.version",
				String.class, "SSM System Manager version", "1.40", serverVersion));

		//VERSION_CHECK
		SERVER_CONFIG.put("tsm.version.check", new Option("tsm.version.check",
				Boolean.class, "Check SSM version of web request", false, versionCheck));
		
		//FORCED ENABLE SI FUNCTION
		SERVER_CONFIG.put("forced_enable_SI_function", new Option("forced_enable_SI_function",
				Boolean.class, "forced_enable_SI_function", false, enableSiFunction));

		//SYSTEM_HEART_BEAT_INTERVAL
		SERVER_CONFIG.put("tsm.ws.heartbeat.interval", new Option("tsm.ws.heartbeat.interval",
				Integer.class, "Heart Beat Interval", 20, heartbeatInterval));

		//SYSTEM_REPLICATION
		SERVER_CONFIG.put("tsm.system.replication", new Option("tsm.system.replication",
				Integer.class, "System Manager replication", 0, systemReplication));
		
		//SERVER_ADMIN_PASSWORD
		SERVER_CONFIG.put("server.admin.password", new Option("server.admin.password",
				String.class, "Server admin password", "", serverAdminPassword));
		
		//SERVER_INITIALIZE
		SERVER_CONFIG.put("server.initialize", new Option("server.initialize",
				Boolean.class, "Check Server Initialize", false, serverInitialize));
		
		//SERVER_IMPORT
		SERVER_CONFIG.put("server.import", new Option("server.import",
				Boolean.class, "Check Server Import", false, serverImport));
		
		//SERVER_IMPORT_GUID		
		SERVER_CONFIG.put("server.import.guid", new Option("server.import.guid",
				String.class, "Check Server Import guid", false, serverImportGuid));
		
		//SERVER_IMPORT_FILENAME
		SERVER_CONFIG.put("server.import.filename", new Option("server.import.filename",
			String.class, "Check Server Import filename", false, serverImportFilename));
		
		//SERVER_SET_USERNAME
		SERVER_CONFIG.put("server.set.username", new Option("server.set.username",
			String.class, "Check Server Initialize/Import userName", false, resetUserName));
				
		//MQ_PORT
		SERVER_CONFIG.put("tsm.mq.port", new Option("tsm.mq.port",
				Integer.class, " Server mq port ", 61616, mqPort));
		
		//MQ_BROKERURL
		SERVER_CONFIG.put("tsm.mq.brokerurl", new Option("tsm.mq.brokerurl",
				String.class, "ip address of broker", "localhost:61616", mqBrokerurl));
		
		//MQ_INITIAL_RECONNECT_DELAY
		SERVER_CONFIG.put("tsm.mq.initialreconnectdelay", new Option("tsm.mq.initialreconnectdelay",
			    Integer.class, "Initial Reconnect delay for mq broker", 2000, mqInitialreconnectdelay));
		
		//MQ_MAXIMUM_RECONNECT_DELAY
		SERVER_CONFIG.put("tsm.mq.maxreconnectdelay", new Option("tsm.mq.maxreconnectdelay",
			    String.class, "Maximum reconnect delay", 2000, mqMaxreconnectdelay));
				
		//MQ_CONSUMER_THREADPOOL_SIZE
		SERVER_CONFIG.put("mq.consumer.threadpool.size", new Option("mq.consumer.threadpool.size",
				Integer.class, "number of mq consumer threads", 5, 5));
		
	   //DB_TYPE
		SERVER_CONFIG.put("tsm.db.type", new Option("tsm.db.type", 
				String.class, "database (ex) POSTGRESQL", "POSTGRESQL", dbType));

	   //DB_PORT
		SERVER_CONFIG.put("tsm.db.port", new Option("tsm.db.port", 
				String.class, "database (ex) POSTGRESQL Port", "port", dbPort));

	   //DB_VERSION
		SERVER_CONFIG.put("tsm.db.version", new Option("tsm.db.version", 
				String.class, "DBVersion in table Version", "1.4.0", dbVersion));

		//DB_REVISION
		SERVER_CONFIG.put("tsm.db.revision", new Option("tsm.db.revision", 
				String.class, "last date of DB update script", "sm_db_revision_unabletoread", "sm_db_revision_unabletoread"));
		
		//FEDERATION_SYNC_INTERVAL
		SERVER_CONFIG.put("tsm.job.syncinterval", new Option("tsm.job.syncinterval", 
				Long.class, "Federation Sync interval time", 30, jobSyncinterval));

		//FEDERATION_ADDSITE_INTERVAL
		SERVER_CONFIG.put("tsm.addsitejob.interval", new Option("tsm.addsitejob.interval", 
				Long.class, "Federation Add site job interval ", 30, addsitejobInterval));
			  
	   //DB_TYPE_ORACLE_USE
		SERVER_CONFIG.put("oracle.use", new Option("oracle.use", 
				Integer.class, "ORACLE USE", 0, 0));

	   //DB_TYPE_ORACLE_URL
		SERVER_CONFIG.put("oracle.db.url", new Option("oracle.db.url", 
				String.class, "ORACLE DB URL", "", ""));

	   //DB_TYPE_ORACLE_ID
		SERVER_CONFIG.put("oracle.db.userid", new Option("oracle.db.userid", 
				String.class, "ORACLE DB USER ID", "", ""));

	   //DB_TYPE_ORACLE_PW
		SERVER_CONFIG.put("oracle.db.userpw", new Option("oracle.db.userpw", 
				String.class, "ORACLE DB USER PW", "", ""));
		
		//Redis : Redis Pool max active
		SERVER_CONFIG.put("tsm.redis.pool.maxactive", new Option("tsm.redis.pool.maxactive",
				Integer.class, "System Manager Redis Pool Max Active", 100, redisPoolMaxactive));
		
		//Redis : Redis Pool Idle		
		SERVER_CONFIG.put("tsm.redis.pool.maxidle", new Option("tsm.redis.pool.maxidle",
				Integer.class, "System Manager Redis Pool Idle", 10, redisPoolMaxidle));
		
		//Redis : Redis Pool Wait		
		SERVER_CONFIG.put("tsm.redis.pool.maxwait", new Option("tsm.redis.pool.maxwait",
				Integer.class, "System Manager Redis Pool Wait", 1000, redisPoolMaxwait));
		
		//Redis : Redis Server IP		
		SERVER_CONFIG.put("tsm.redis.ip", new Option("tsm.redis.ip",
				String.class, "System Manager Redis Server IP", "localhost", redisServerIp));
		
		//Redis : Redis Server PORT		
		SERVER_CONFIG.put("tsm.redis.port", new Option("tsm.redis.port",
				Integer.class, "System Manager Redis Server Port", 10001, redisServerPort));
		
		//Redis : Redis Server Password		
		SERVER_CONFIG.put("tsm.redis.password", new Option("tsm.redis.password",
				String.class, "System Manager Redis Server Password", "<redis-password>", redisServerPassword));
		
		//Redis : Redis Server Use		
		SERVER_CONFIG.put("tsm.redis.use", new Option("tsm.redis.use",
				String.class, "System Manager Redis Server Use", "true", redisUse));
		
		//UTIL
		logger.info("================= Application Properties =================");
		// HashMap iteration order is unspecified, so the keys are copied into a TreeSet to log
		// them in alphabetical order, e.g. "forced_enable_SI_function" before
		// "mq.consumer.threadpool.size".
		SortedSet<String> keySet = new TreeSet<>();
		keySet.addAll(SERVER_CONFIG.keySet());
		
		for (String key : keySet) {
		
		Option option = SERVER_CONFIG.get(key);
			// password values are masked in the log
			Object value = (key.contains("password") || key.endsWith("pw")) ? "******" : option.getValue();
			// %20s right-aligns the key in 20 characters and does not truncate longer ones, so
			// "tsm.mq.port" (11 characters) is printed with 9 leading spaces.
			logger.info(String.format(": name : %20s = %11s :", key, value));
			logger.info(String.format(": desc : %36s :", option.getDescription()));
			logger.info(":.............................................:");
		}
		
		logger.info("================= Application Properties =================");
		
		// Replaces the entry logged above under the same key; later readers of SERVER_CONFIG see
		// the description "Enable SI options" with the same injected value.
		SERVER_CONFIG.put("forced_enable_SI_function", new Option("forced_enable_SI_function",
				Boolean.class, "Enable SI options", false, enableSiFunction));
		
		// When the flag is set, the database is reset on every start. The drop must come first
		// because createdb fails if the database already exists.
		if (serverInitialize == true) {
			dropSchema();
			createSchema();
		}
	}
	
	/**
	 * If PGPASSFILE is set, the directory that holds that file is taken as the tool directory,
	 * e.g. C:\pg\bin\pgpass.conf gives C:\pg\bin; otherwise a fixed install path is used.
	 */
	private String getPostgreBinDirectory() {
		String pgpassFileName = System.getenv("PGPASSFILE");

		String postgreBinDirectory = null;
		if (pgpassFileName == null) {
			postgreBinDirectory = "C:\\PostgreSQL\\9.1\\bin";
		} else {
			postgreBinDirectory = new File(pgpassFileName).getParent();
		}

		return postgreBinDirectory;
	}
	
	private void dropSchema() {
		String postgreBinDirectory = getPostgreBinDirectory();

		// PostgreSQL refuses to drop a database that still has connections, so other sessions on
		// it are ended first. The -w flag stops the tools from prompting, which leaves the
		// password to PGPASSWORD.
		String[] removeConnection = new String[] {postgreBinDirectory + "\\psql.exe", "-h", "localhost", 
				"-U", "postgres", "-p", dbPort, "-w", "-c","select pg_terminate_backend(pid) from pg_stat_activity where datname='CMS_DB_BRANDNEW'"};
		String[] dropDatabaseSchema = new String[] {postgreBinDirectory + "\\dropdb.exe", 
				"-h", "localhost", "-U", "postgres", "-p", dbPort, "CMS_DB_BRANDNEW"};
		
		executeScript(removeConnection);
		executeScript(dropDatabaseSchema);
	}
	
	private void createSchema() {
		String postgreBinDirectory = getPostgreBinDirectory();

		String[] createDatabaseSchema = new String[] {postgreBinDirectory + "\\createdb.exe", 
				"-h", "localhost", "-U", "postgres", "-p", dbPort, "CMS_DB_BRANDNEW"};
		executeScript(createDatabaseSchema);
	}
	
	/**
	 * Runs one external command to completion and logs everything it prints at debug level. The
	 * output has to be read to the end before waitFor, or the child can block on a full pipe.
	 * IOException and InterruptedException are rethrown wrapped in TSMException, which escapes
	 * activate undeclared.
	 */
	private void executeScript(String[] script) {
		InputStream is = null;
		InputStreamReader isr = null;
		try {
			if (File.separatorChar == '/') { // not Windows: the tool of that name from PATH (Debian's postgresql-client)
				// On systems with '/' as separator, the Windows path is cut to the bare tool name
				// found on PATH, e.g. "C:\PostgreSQL\9.1\bin\psql.exe" becomes "psql". This
				// changes the caller's array in place.
				script[0] = script[0].substring(script[0].lastIndexOf('\\') + 1).replace(".exe", "");
			}
			ProcessBuilder pb = new ProcessBuilder(script);
			pb.environment().put("PGPASSWORD", dbPassword);

			// Merging stderr into stdout lets a single read loop drain both streams, so tool error
			// messages also reach the debug log.
			pb.redirectErrorStream(true);
			Process ps = pb.start();
			is = ps.getInputStream();
			isr = new InputStreamReader(is, "UTF-8");

			char[] buffer = new char[1024];
			int nread;

			// Reads in chunks of up to 1024 characters; a long line can be split across several
			// debug entries.
			while ((nread = isr.read(buffer)) != -1) {
				logger.debug(new String(buffer, 0, nread));
			}

			isr.close();
			is.close();

			ps.waitFor();
			ps.destroy();
		} catch (InterruptedException e) {
			throw new TSMException(e);
		} catch (IOException e) {
			throw new TSMException(e);
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					throw new TSMException(e);
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new TSMException(e);
				}
			}
		}	
	}
	
	/**
	 * TOMCAT Config 
	 * @return {@link org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory}
	 */
	@Bean(name="default")
	public EmbeddedServletContainerFactory servletContainer() {
		// The factory keeps its normal main connector, and one more HTTP connector is added; the
		// logged port is the factory's main port, not that of the added connector.
		TomcatEmbeddedServletContainerFactory tomcat = new TomcatEmbeddedServletContainerFactory();
		
		tomcat.addAdditionalTomcatConnectors(new Connector[] { createStandardConnector() });
		logger.info("Tomcat Server works in port " + tomcat.getPort());
		return tomcat;
	}
	
	/**
	 * Used when a registry value cannot be read, and also written back to the registry in that
	 * case.
	 */
	public static int DEFALUT_HTTP_PORT = 9999;
	public static int DEFALUT_HTTPS_PORT = 9991;
	public static String WIN_REG_KEY_SM_HTTP_PORT = "SMPort";
	public static String WIN_REG_KEY_SM_HTTPS_PORT = "SMSSLPort";

	/**
	 * On 64-bit Windows (PROCESSOR_ARCHITECTURE x64 or AMD64) the key under Wow6432Node is used,
	 * which is where 32-bit installers write. Both ports are read, which may create missing
	 * values, but only the HTTP port is returned. Where the variable is unset, getenv returns null
	 * and equals throws NullPointerException, which createStandardConnector catches.
	 */
	private int readRegistry() {
		String registry = null;
		
		int httpPort = DEFALUT_HTTP_PORT;
		int httpsPort = DEFALUT_HTTPS_PORT;
		
		if (System.getenv("PROCESSOR_ARCHITECTURE").equals("x64")
				|| System.getenv("PROCESSOR_ARCHITECTURE").equals("AMD64")) {
			registry = String.format("SOFTWARE\\Wow6432Node\\Samsung\\Techwin\\TSM-2100\\Mgmt");
		} else {
			registry = String.format("SOFTWARE\\Samsung\\Techwin\\TSM-2100\\Mgmt");
		}
		httpPort = getPortFromWinReg(registry, WIN_REG_KEY_SM_HTTP_PORT, DEFALUT_HTTP_PORT);
		httpsPort = getPortFromWinReg(registry, WIN_REG_KEY_SM_HTTPS_PORT, DEFALUT_HTTPS_PORT);
	   
		return httpPort;
	}

	/**
	 * Reads an integer under HKEY_LOCAL_MACHINE. If reading fails for any reason, defaultPort is
	 * returned and an attempt is made to store it, so a later start finds the value. A failed
	 * write is only reported on stderr.
	 */
	private int getPortFromWinReg(String registry, String name, int defaultPort) {
		int port = defaultPort;
		
		try { 
			port = Advapi32Util.registryGetIntValue(WinReg.HKEY_LOCAL_MACHINE, registry, name);
		} catch (Exception e) {
			System.err.println("Registry(" + name + ") read error - " + e.getMessage());
			port = defaultPort;
			
			try { 
		        Advapi32Util.registrySetIntValue(WinReg.HKEY_LOCAL_MACHINE, registry, name, port);
			} catch (Exception e1) {
				System.err.println("Cannot set registry(" + name + ") the port=" + port + " : " + e1.getMessage());
			}

			System.err.println("Automatically set Registry(" + name + ") the port=" + port);
		}
		return port;
	}

	/**
	 * TOMCAT HTTP Port를 설정한다.
	 * @return listen http port info {@link org.apache.catalina.connector.Connector}
	 */
	private Connector createStandardConnector() {
		// Uses Tomcat's NIO HTTP/1.1 protocol handler.
		Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
		
		try {
			//SM_PORT (Registry)
			serverHttpPort = readRegistry();
			serverHttpPort = SocketUtils.findAvailableTcpPort(serverHttpPort, 10000);
		} catch (Exception e) {
			logger.error("Can't use port {}:{}", serverHttpPort, e.getMessage());
		}
		
		connector.setPort(serverHttpPort);
		
		return connector;
	}
	
	@Bean
	public SpelAwareProxyProjectionFactory projectionFactory() {
		return new SpelAwareProxyProjectionFactory();
	
	}
	
	@Bean
	public Integer port() {
		// Picks a random free port from Spring's default range 1024 to 65535, checked only when
		// the bean is created.
		return SocketUtils.findAvailableTcpPort();
	}

	
	/**
	 * Kept apart from "sm.config" so request logging can be switched on or off separately.
	 */
	private static final Logger webLogger = LoggerFactory.getLogger("sm.web.logging");
	
	@Bean
	public Filter loggingFilter(){
	    // Both hooks log at debug with the HTTP method, using an empty string when it is null,
	    // followed by the message the base class builds from the options set below.
	    AbstractRequestLoggingFilter f = new AbstractRequestLoggingFilter() {

			@Override
			protected void beforeRequest(HttpServletRequest request, String message) {
				StopWatch stopWatch = null;
				stopWatch = new StopWatch("WebLogFilter-before", StopWatch.LEVEL.debug);
				webLogger.debug("method={}, {}", (request.getMethod() != null) ? request.getMethod() : "", message);
				stopWatch.stop();
			}

			@Override
			protected void afterRequest(HttpServletRequest request, String message) {
				StopWatch stopWatch = null;
				stopWatch = new StopWatch("WebLogFilter-after", StopWatch.LEVEL.debug);
				webLogger.debug("method={}, {}", (request.getMethod() != null) ? request.getMethod() : "", message);
				stopWatch.stop();
			}
	    };
	    
	    // The request body is included only up to 10000 characters. Spring's base filter can show
	    // it only in the after message, once the body has been read.
	    f.setIncludeClientInfo(true);
	    f.setIncludePayload(true);
	    f.setIncludeQueryString(true);
	    f.setMaxPayloadLength(10000);
	    f.setBeforeMessagePrefix("Before Request [");
	    f.setAfterMessagePrefix("After Request [");
	    f.setAfterMessageSuffix("]");
	    return f;
	}
	
	@Bean
	public Scheduler getNewScheduler() throws SchedulerException{
		// Returns Quartz's default scheduler, configured from quartz.properties or Quartz's
		// built-in defaults. It is not started here.
		return StdSchedulerFactory.getDefaultScheduler();
	}

}
