/*
 * Runs database maintenance for a local PostgreSQL instance: it exports a pg_dump archive as a
 * zip, stages an import or a reset, and applies staged work at startup. importSchema and initDB
 * only write flags into application.properties. The constructor reads those flags on the next
 * start, then drops tables, runs pg_restore and the revision SQL files, rewrites system GUIDs and
 * blanks the flags. External tools run through executeScript, which serves exportDB,
 * importBackupFile, getSystemRevision, updateRevision and taskKill. The entry comment that
 * exportDB writes carries a hardware address, and extractFile compares it with this host to set
 * checkRemoteSystem, which importSchema turns into its result code.
 */
package com.allemex.tsm.service.mgmt;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mgmt.ImportResult;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.LogRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.site.SiteService;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component whose public methods are transactional through the class annotation. Staged
 * imports and resets run inside the constructor, so creating the bean can change the database and
 * the properties file.
 */
@Component
@Transactional
public class DatabaseService {
    
    private static final Logger logger = LoggerFactory.getLogger(DatabaseService.class.getName());
    
    private final ConfigShareService configService;
    private final ApplicationEventPublisher publisher;
    private final EventProcessor eventProcessor;
    private final EntityManagerFactory factory;
    private final ServerService serverService;
    private final SystemRepository systemRepository;
    private final DomainRepository domainRepository;
    private final SiteService siteService;
    private final UserRepository userRepository;
    private final ServerRepository serverRepository;
    private final ComponentRepositoryV2 componentRepository;
    private final ChannelRepositoryV2 channelRepository;
    private final LogRepository logRepository;
    
    /**
     * Datasource password, put into every child process as PGPASSWORD so pg_dump, pg_restore and
     * psql can connect without prompting.
     */
    private final String dbPassword;

    /**
     * Registry keys under HKEY_LOCAL_MACHINE for the PostgreSQL service and for this application's
     * settings. Both stay null unless the OS variable starts with Windows, and
     * getValueFromRegistry then returns null for them.
     */
    private String postgreSqlDataPath = null;
    private String regPath = null;

    /**
     * Reset to true at the start of importSchema and cleared by checkSystemOidByNetworkInterface
     * when the uploaded archive's stamp matches this host; importSchema reads it afterwards to
     * pick its result code.
     */
    private boolean checkRemoteSystem = true;
    /**
     * GUID the system had before a reset or import. updateSite, updateServer, updateComponent and
     * updateChannel select rows by it, so it must be assigned before updateSystemGuid runs.
     */
    private String localSystemGuid = null;

    @Autowired
    public DatabaseService(ConfigShareService configService, ApplicationEventPublisher publisher, 
            EventProcessor eventProcessor, EntityManagerFactory factory, ServerService serverService,
            SystemRepository systemRepository, SiteService siteService, UserRepository userRepository,
            ServerRepository serverRepository, ComponentRepositoryV2 componentRepository, ChannelRepositoryV2 channelRepository,
            DomainRepository domainRepository, LogRepository logRepository,
            @Value("${spring.datasource.password}") String dbPassword) {
        this.dbPassword = dbPassword;
        this.factory = factory;
        this.configService = configService;
        this.publisher = publisher;
        this.eventProcessor = eventProcessor;
        this.serverService = serverService;
        this.systemRepository = systemRepository;
        this.siteService = siteService;
        this.userRepository = userRepository;
        this.serverRepository = serverRepository;
        this.componentRepository = componentRepository;
        this.channelRepository = channelRepository;
        this.domainRepository = domainRepository;
        this.logRepository = logRepository;

        // Picks the registry layout. When PROCESSOR_ARCHITECTURE contains 64, for example AMD64,
        // the Wow6432Node paths are used; otherwise the plain SOFTWARE paths are used.
        if (System.getenv("OS") != null) {
            if (System.getenv("OS").startsWith("Windows")) {
                if (System.getenv("PROCESSOR_ARCHITECTURE").contains("64")) { // 32/64비트 구분
                    postgreSqlDataPath = "SOFTWARE\\Wow6432Node\\PostgreSQL\\Services\\postgresql-9.1";
                    regPath = "SOFTWARE\\Wow6432Node\\Samsung\\Techwin\\TSM-2100\\Mgmt";
                } else {
                    postgreSqlDataPath = "SOFTWARE\\PostgreSQL\\Services\\postgresql-9.1";
                    regPath = "SOFTWARE\\Samsung\\Techwin\\TSM-2100\\Mgmt";
                }
            }
        }
        
        // All staged flags are read before any of them changes, because later steps in this
        // constructor blank the same keys in the file.
        String serverAdminPassword = configService.getConfig("server.admin.password");
        if (serverAdminPassword != null) {
            serverAdminPassword = serverAdminPassword.trim();
        }
        boolean serverInitialize = configService.getConfigBoolean("server.initialize");
        String serverImportGuid = configService.getConfig("server.import.guid");
        boolean serverImport = configService.getConfigBoolean("server.import");
        String serverSetUserName = configService.getConfig("server.set.username");
        String serverImportFilename = configService.getConfig("server.import.filename");
        // Assigned before any helper builds a command line, since every PostgreSQL tool call
        // passes this value after -p.
        dbPort = configService.getConfigInt("tsm.db.port");
        
        logger.info("server admin password loaded");
        // Reset path staged by initDB. It reapplies the admin password saved there, blanks the
        // staging keys, and remembers the current sm_guid. It then moves site, server, component
        // and channel rows of that GUID to the value from server.import.guid, raises an event and
        // publishes RestartDBEvent.
        if (serverInitialize) {
            logger.info("server initialize true");
            updateUserPassword(serverAdminPassword);
            updateSystemConfig(); //server.initialize & server.import.guid & server.set.username & server.admin.password 제거
            // Captured before updateSystemGuid, because updateSystemGuid finishes by overwriting
            // sm_guid with the new value.
            localSystemGuid = configService.getConfig("sm_guid");
            updateSystemGuid(serverImportGuid); //system guid update
            notification(serverSetUserName, "", EventConstant.EVENT_SYSTEM.LT_SYSTEM_CONFIG_INITIALIZE); //notification
            publisher.publishEvent(new RestartDBEvent("DB_INITIALIZE"));
        }
        // Also runs after the reset block. A non-empty password replaces the admin password and is
        // then blanked in the file, so it is applied once; an empty value skips this block on
        // later starts.
        if (serverAdminPassword != null) {
            if (!serverAdminPassword.equals("")) {
                logger.info("server password is not null or not empty string");
                updateUserPassword(serverAdminPassword);
                updateAdminUserSystemConfig();
            }
        }
        // Import path staged by importSchema. Every table except ssm_log_message is dropped so
        // pg_restore can recreate the tables from the archive, which exportDB dumped without that
        // table.
        if (serverImport) {
            dropAllTableExceptLogTable();
            importBackupFile(serverImportFilename);
            updateRevision();
            // Re-read after the restore and the revision scripts rather than kept from before
            // them; updateSystemGuid selects rows by this value.
            localSystemGuid = configService.getSMGuid();
            logger.info("server import true");
            // The kept log table is emptied only when server.import.guid is non-empty and differs
            // from the GUID read after the restore.
            if (serverImportGuid != null) {
                if (!serverImportGuid.equals("")) {
                    if (!serverImportGuid.equals(localSystemGuid)) {
                        deleteAllEvent(); //system event delete
                    }
                }
            }
            // The staging keys are blanked before the GUID rewrite and the notification, so the
            // file no longer requests an import even if one of those later steps throws.
            updateImportSystemConfig(); //server.import & server.import.guid & server.import.filename & server.set.username 제거
            updateSystemGuid(serverImportGuid); //system guid update
            notification(serverSetUserName, "", EventConstant.EVENT_SYSTEM.LT_SYSTEM_CONFIG_IMPORT); //notification
        }
    }
    
    /**
     * Chunk size, in bytes or chars, for the zip copy loops and for reading tool output.
     */
    private static int BUFFER_SIZE = 1024;
    
    /**
     * PostgreSQL port from tsm.db.port; set in the constructor.
     */
    private int dbPort;

    /**
     * Uses its own EntityManager and transaction, so all the drops commit together in this method.
     * cascade also removes the views and foreign-key constraints that depend on each dropped
     * table.
     */
    private void dropAllTableExceptLogTable() {
        EntityManager em = factory.createEntityManager();
        em.getTransaction().begin();
        
        // Lists the base tables of the public schema and leaves out ssm_log_message, so event
        // history survives an import.
        List<String> tableList = em.createNativeQuery(
                "select table_name from information_schema.tables where table_schema = 'public' and table_type = 'BASE TABLE' and table_name != 'ssm_log_message'").getResultList();
        
        for (String tableName : tableList) {
            String query = String.format("drop table %s cascade", tableName);
            em.createNativeQuery(query).executeUpdate();
        }
        
        em.getTransaction().commit();
        em.close();
    }
    
    /**
     * Restores the custom-format archive into CMS_DB_BRANDNEW. The file name comes from
     * server.import.filename and is resolved in the PostgreSQL bin directory, which is where
     * importSchema extracted it. Example: the name X.backup runs pg_restore with -d
     * CMS_DB_BRANDNEW and the path bin\X.backup as its last argument.
     */
    private void importBackupFile(String fileName) {
        String[] executeInitValue = {getPostgreBinDirectory() + "\\pg_restore.exe", "-h", "localhost", "-U", "postgres",
                "-p", String.valueOf(dbPort), "-d", "CMS_DB_BRANDNEW"};
        String backupFileName = getPostgreBinDirectory() + File.separator + fileName;

        ArrayList<String> executeScript = new ArrayList<>(Arrays.asList(executeInitValue));
        executeScript.add(backupFileName);
        executeScript(executeScript.toArray(new String[executeScript.size()]));
    }

    private void updateRevision() {
        long databaseRevisionNumber =  getSystemRevision();

        if (databaseRevisionNumber != 0) {
            String[] executeVersionChange = {getPostgreBinDirectory() + "\\psql.exe", "-h",
                    "localhost","-U", "postgres", "-p", String.valueOf(dbPort), "-d", "CMS_DB_BRANDNEW", "-q", "-f"};
            String autoSqlUpdatePath = Common.getSystemManagerPath() + "\\maintenance\\updateSQL";
            List<String> getSQLFileList = getFileList();

            Iterator<String> iteratorSQLFile = getSQLFileList.iterator();
            while (iteratorSQLFile.hasNext()) {
                String revisionFileName = iteratorSQLFile.next();
                // The revision is the text before the first dot, so 102.sql gives 102. A name with
                // no dot makes substring throw, and a non-numeric prefix makes parseLong throw;
                // either exception leaves this method.
                int indexOfdot = revisionFileName.indexOf(".");
                long revision = Long.parseLong(revisionFileName.substring(0, indexOfdot));

                if (revision > databaseRevisionNumber) {
                    String updateRevisionFile = autoSqlUpdatePath + "\\" + revision + ".sql";
                    ArrayList<String> revisionExecuteScript = new ArrayList<>(Arrays.asList(executeVersionChange));
                    revisionExecuteScript.add(updateRevisionFile);
                    executeScript(revisionExecuteScript.toArray(new String[revisionExecuteScript.size()]));
                }
            }
        }
    }

    /**
     * psql runs the query with -q and -t, so it prints only the bare result, and -o writes that
     * result to a file named SystemRevision in the bin directory. The value is read back from that
     * file, because executeScript sends the process output only to the debug log.
     */
    private long getSystemRevision() {
        String[] systemRevision = {getPostgreBinDirectory() + "\\psql.exe", "-h", "localhost", "-U",
                "postgres", "-p", String.valueOf(dbPort), "-d", "CMS_DB_BRANDNEW", "-q", "-t", "-c",
                "\"select SystemRevision from SystemVersion\"", "-o",
                getPostgreBinDirectory() + File.separator + "SystemRevision"};

        executeScript(systemRevision);

        String revision = getSystemRevisionFromFile();

        if (revision == null) {
            return 0;
        } else {
            // Trimming removes the padding that psql puts around the value, so a line such as '
            // 57' gives 57.
            return Long.valueOf(revision.trim());
        }
    }

    /**
     * Keeps the last non-empty line, so blank lines that psql adds after the value are ignored. A
     * missing file raises an IOException, which is printed and leaves the result null. The lines
     * are written back unchanged.
     */
    private String getSystemRevisionFromFile() {
        String propertyFileName = getPostgreBinDirectory() + File.separator + "SystemRevision";

        File propertyFile = new File(propertyFileName);
        String version = null;

        try {

            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {

                if (!line.equals("")) {
                    version = line;
                }
            }

            FileUtils.writeLines(propertyFile, lines);

        } catch (IOException e) {

            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns the bare file names sorted as strings. The list is empty when the folder is missing
     * or the OS value does not start with Windows. Nothing filters by extension, so every entry in
     * the folder is later parsed as a revision.
     */
    private static List<String> getFileList() {
        List<String> fileList = new ArrayList<>();
        if (System.getenv("OS").startsWith("Windows")) {
            String updateSQLPath = Common.getSystemManagerPath() + "\\maintenance\\updateSQL";
            logger.info("updateSQLPath : " + updateSQLPath);

            File updateSQLfolder = new File(updateSQLPath);

            if (updateSQLfolder.exists() == true) {
                File[] arrFile = updateSQLfolder.listFiles();
                for (int i = 0; i < arrFile.length; i++) {
                    fileList.add(arrFile[i].getName());
                }
            }
        }
        Collections.sort(fileList);
        return fileList;
    }

    /**
     * Every step before setConfig reads the old GUID through localSystemGuid, and sm_guid is
     * changed last. updateDomain rewrites every row, without regard to the old GUID.
     */
    @Transactional
    private void updateSystemGuid(String systemGuid) {
        updateSystem(systemGuid);
        updateDomain(systemGuid);
        updateSite(systemGuid);
        updateServer(systemGuid);
        updateComponent(systemGuid);
        updateChannel(systemGuid);
        configService.setConfig("sm_guid", systemGuid);
    }

    /**
     * Sets guid on the ssm_system rows whose parent_guid equals the fixed constant in the query,
     * and commits in its own transaction.
     */
    private void updateSystem(String systemGuid) {
        EntityManager em = factory.createEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update ssm_system set guid = '" + systemGuid + "' where parent_guid = '" +
                "00000000-0000-0000-0000-000000000000" + "'").executeUpdate();
        em.getTransaction().commit();
        em.close();
    }

    /**
     * Rewrites system_guid on every ssm_domain row in one committed statement.
     */
    private void updateDomain(String systemGuid) {
        EntityManager em = factory.createEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("update ssm_domain set system_guid = '" + systemGuid + "'").executeUpdate();
        em.getTransaction().commit();
        em.close();
    }

    /**
     * Sites are looked up by the old GUID, and each one is updated in its own EntityManager and
     * transaction. A failure partway leaves the earlier sites already committed.
     */
    private void updateSite(String systemGuid) {
        List<SiteORM> siteList = siteService.getSiteORMBySystemGuid(localSystemGuid); //local sm_guid
        for (SiteORM site : siteList) {
            EntityManager em = factory.createEntityManager();
            em.getTransaction().begin();
            em.createNativeQuery("update ssm_site set system_guid = '" + systemGuid + "' where guid = '" +
                    site.getGuid() + "'").executeUpdate();
            em.getTransaction().commit();
            em.close();
        }
    }

    /**
     * Works like updateSite. The Spring Data derived query limits it to servers not marked
     * deleted, so deleted servers keep the old GUID.
     */
    private void updateServer(String systemGuid) {
        List<Server> serverList = serverRepository.findBySystemGuidAndDeletedFalse(localSystemGuid);
        for (Server server : serverList) {
            EntityManager em = factory.createEntityManager();
            em.getTransaction().begin();
            em.createNativeQuery("update ssm_server set system_guid = '" + systemGuid + "' where guid = '" +
                    server.getGuid() + "'").executeUpdate();
            em.getTransaction().commit();
            em.close();
        }
    }

    /**
     * Same per-row rewrite as updateServer, applied to components not marked deleted.
     */
    private void updateComponent(String systemGuid) {
        List<ComponentV2> componentList = componentRepository.findBySystemGuidAndDeletedFalse(localSystemGuid);
        for (ComponentV2 component : componentList) {
            EntityManager em = factory.createEntityManager();
            em.getTransaction().begin();
            em.createNativeQuery("update ssm_component set system_guid = '" + systemGuid + "' where guid = '" +
                    component.getGuid() + "'").executeUpdate();
            em.getTransaction().commit();
            em.close();
        }
    }

    /**
     * Same per-row rewrite as updateServer, applied to channels not marked deleted.
     */
    private void updateChannel(String systemGuid) {
        List<ChannelV2> channelList = channelRepository.findBySystemGuidAndDeletedFalse(localSystemGuid);
        for (ChannelV2 channel : channelList) {
            EntityManager em = factory.createEntityManager();
            em.getTransaction().begin();
            em.createNativeQuery("update ssm_channel set system_guid = '" + systemGuid + "' where guid = '" +
                    channel.getGuid() + "'").executeUpdate();
            em.getTransaction().commit();
            em.close();
        }
    }

    /**
     * Empties the repository behind logRepository, whose table dropAllTableExceptLogTable left in
     * place.
     */
    private void deleteAllEvent() {
        logRepository.deleteAll();
    }

    /**
     * Dumps CMS_DB_BRANDNEW in custom format (-Fc) without ssm_log_message into a file in the
     * working directory. It zips the dump with makeZipFile, deletes the raw dump and returns the
     * zip. A missing or unreadable dump throws DB_EXPORT_FAIL, and no event is raised in that
     * case.
     */
    public File exportDB(String requesterGuid, String userName, String mgIp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN);
        String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
        // Both names share one timestamp from PATTERN, so the dump and its zip can be paired by
        // name.
        String fileName =  "cms_database_" + currentDate + ".backup";
        String zipfilename = "cms_database_" + currentDate + ".zip";

        File backupFile = new File(fileName);
        File zipfile = new File(zipfilename);

        String[] makeBackup = {getPostgreBinDirectory() + "\\pg_dump.exe", "-v", "-h",
                "localhost", "-p", String.valueOf(dbPort), "-U", "postgres", "-T",
                "ssm_log_message", "-Fc", "-f", fileName, "CMS_DB_BRANDNEW"};

        executeScript(makeBackup);

        // pg_dump reports failure only through this check, because executeScript logs the tool
        // output and does not inspect it.
        if (backupFile.exists() && backupFile.canRead()) {
            makeZipFile(zipfilename, backupFile);

            if (backupFile.exists()) {
                boolean deleteResult = backupFile.delete();

                if (deleteResult == false) {
                    logger.error("delete dbdump file Fail");
                }
            }

            // Given the value that checkSingleMediaGatewayExists returned, the gateway's addresses
            // are set back after the dump has been taken.
            if (mgIp != null) {
                updateSingleMediaGatewayIpRollback(mgIp);
            }

            notification(userName, requesterGuid, EventConstant.EVENT_SYSTEM.LT_SYSTEM_CONFIG_EXPORT);

            return zipfile;
        } else {
            throw new TSMException(TSMException.Code.DB_EXPORT_FAIL);
        }

    }

    /**
     * Stores the uploaded zip in the bin directory under a timestamp name, extracts the .backup
     * file next to it and unpacks the map files. It then stages the restore by editing
     * application.properties; the restore itself runs in the constructor on the next start. Result
     * code 1 means the archive's stamp matched this host, and 2 means it did not match or could
     * not be compared.
     */
    public ImportResult importSchema(InputStream zipfileInputStream, String userName) throws IOException {

        checkRemoteSystem = true;
        long systemCurrentTime = System.currentTimeMillis();
        String dateName = new SimpleDateFormat(PATTERN).format(new Date(systemCurrentTime));

        // The zip and backup paths share dateName, and server.import.filename later stores
        // dateName plus .backup, which importBackupFile resolves in this same directory.
        String zipFileName = getPostgreBinDirectory() + File.separator + dateName + ".zip";
        String fileName = getPostgreBinDirectory() + File.separator + dateName + ".backup";

        Common.writeInternalFile(zipfileInputStream, zipFileName);

        extractFile(zipFileName, fileName);

        // Only existing lines are replaced; a key that is missing from the file is not added.
        // server.import.guid receives the current sm_guid, which the constructor compares with the
        // restored GUID.
        String propertyFileName = Common.getSystemManagerPath() + "/config/application.properties";
        logger.info("propertyFile : " + propertyFileName);

        File propertyFile = new File(propertyFileName);

        try {

            int i = 0;
            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {
                if (line.contains("server.import = ")) {
                    lines.set(i, "server.import = true");
                }
                if (line.contains("server.import.guid")) {
                    lines.set(i, "server.import.guid = " + configService.getConfig("sm_guid"));
                }
                if (line.contains("server.import.filename")) {
                    lines.set(i, "server.import.filename = " + dateName + ".backup");
                }
                if (line.contains("server.set.username")) {
                    lines.set(i, "server.set.username = " + userName);
                }
                i++;
            }

            FileUtils.writeLines(propertyFile, lines);


        } catch (IOException e) {

            e.printStackTrace();
        }
        
        ImportResult importResult = new ImportResult();

        // checkRemoteSystem was cleared only when extractFile found a .backup entry whose comment
        // matched this host.
        if (checkRemoteSystem != true) {
            importResult.setCode(1);
        } else {
            importResult.setCode(2);
        }

        // Runs even when the property edits above failed, because those edits catch and print
        // their IOException.
        baseVersionUpdate();

        return importResult;
    }

    /**
     * Stages a reset for the next start. server.initialize is set to true, and the admin password
     * read from ssm_user is saved so the constructor can reapply it after initialization. Nothing
     * in the database changes here.
     */
    public void initDB(String userName) {
        String adminPassword = getAdminUserPassword();
        String propertyFileName = Common.getSystemManagerPath() + "/config/application.properties";
        logger.info("propertyFile : " + propertyFileName);

        File propertyFile = new File(propertyFileName);

        try {

            int i = 0;

            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {
                logger.info(line);
                if (line.contains("server.initialize")) {
                    lines.set(i, "server.initialize = true");
                    logger.info("set server.initialize true");
                }
                // Lines match by substring, so any line that contains the key, including a
                // commented-out one, is replaced.
                if (line.contains("server.admin.password")) {
                    lines.set(i, "server.admin.password = " + adminPassword);
                    logger.info("set server.admin.password");
                }
                if (line.contains("server.import.guid")) {
                    lines.set(i, "server.import.guid = " + configService.getConfig("sm_guid"));
                }
                if (line.contains("server.set.username")) {
                    lines.set(i, "server.set.username = " + userName);
                    logger.info("server.set.username : " + userName);
                }
                i++;
            }

            FileUtils.writeLines(propertyFile, lines);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public String checkSingleMediaGatewayExists() {
        List<Server> serverList = serverService.getServers(Server.ServerType.valueOf("mediagateway").getType());
        String mgIp = null;

        // a media gateway registered without network information has no address to change
        if (serverList.size() == 1 && serverList.get(0).getNetworkInfo() != null) {
            Server server = serverList.get(0);
            mgIp = server.getNetworkInfo().getAddressList().getHttp();

            Enumeration<NetworkInterface> en;
            try {
                en = NetworkInterface.getNetworkInterfaces();

                if (en != null) {
                    while(en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();

                            if (!inetAddress.isLoopbackAddress() &&
                                    !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
                                // The original address is returned even when no interface matches,
                                // so exportDB still writes it back into all four fields.
                                if (mgIp.equals(inetAddress.getHostAddress().toString())) {
                                    server.getNetworkInfo().getAddressList().setHttp("127.0.0.1");
                                    server.getNetworkInfo().getAddressList().setHttps("127.0.0.1");
                                    server.getNetworkInfo().getAddressList().setRtsp("127.0.0.1");
                                    server.getNetworkInfo().getAddressList().setTcp("127.0.0.1");
                                    // Leaves only the address loop of this interface; the
                                    // remaining interfaces are still scanned.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                logger.error("get NIC information fail");
            }
        }
        return mgIp;
    }

    /**
     * Writes oldIp into all four address fields, but only when exactly one media gateway exists.
     */
    private void updateSingleMediaGatewayIpRollback(String oldIp) {
        List<Server> serverList = serverService.getServers(Server.ServerType.valueOf("mediagateway").getType());

        if (serverList.size() == 1) {
            Server server = serverList.get(0);
            server.getNetworkInfo().getAddressList().setHttp(oldIp);
            server.getNetworkInfo().getAddressList().setHttps(oldIp);
            server.getNetworkInfo().getAddressList().setRtsp(oldIp);
            server.getNetworkInfo().getAddressList().setTcp(oldIp);
        }
    }

    /**
     * The folder that holds the PGPASSFILE file is used as the PostgreSQL bin directory and as the
     * scratch folder for imports and the SystemRevision file. Example: PGPASSFILE set to
     * C:\PostgreSQL\9.1\bin\pgpass.conf gives C:\PostgreSQL\9.1\bin.
     */
    private String getPostgreBinDirectory() {
        String postgreBinDirectory = null;
        String pgpassFileName = System.getenv("PGPASSFILE");
        if (pgpassFileName == null) {
            //환경변수에 "PGPASSFILE" 항목이 없으면 기본 경로로 지정.
            postgreBinDirectory = File.separatorChar == '\\' ? "C:\\PostgreSQL\\9.1\\bin" : System.getProperty("java.io.tmpdir");
        } else {
            postgreBinDirectory = new File(pgpassFileName).getParent();
        }
        return postgreBinDirectory;
    }

    /**
     * Reads the stored password value of the user named admin in its own transaction.
     * getSingleResult throws when there is no such row or more than one.
     */
    private String getAdminUserPassword() {
        EntityManager em = factory.createEntityManager();

        em.getTransaction().begin();
        String password = (String)em.createNativeQuery("SELECT password FROM ssm_user WHERE name = 'admin'").getSingleResult();
        em.getTransaction().commit();
        em.close();

        return password;
    }

    /**
     * Stores the value exactly as given, with no change made in this method; during a reset it is
     * the string that initDB copied from ssm_user.
     */
    private void updateUserPassword(String password) {
        UserORM user = userRepository.findByName("admin");
        user.setPassword(password);
        userRepository.save(user);
    }

    /**
     * Builds a system-sourced event whose source and parent are both the current sm_guid, so at
     * startup it carries the GUID that updateSystemGuid just set. Detection time is in seconds, so
     * 5,123 ms becomes 5, and occurrence and confirm times are 0. requesterGuid is empty for
     * startup events.
     */
    private void notification(String userName,String requesterGuid,EventConstant.EVENT_SYSTEM eventSystem) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setId(UUID.randomUUID().toString());
        eventMessage.setType(eventSystem.getType());
        eventMessage.setClassification(EventConstant.EVENT_SOURCE.EST_SYSTEM.toString());
        eventMessage.setStatus(1);
        eventMessage.setSourceType(EventConstant.EVENT_SOURCE.EST_SYSTEM.getType());
        eventMessage.setUserID(userName);
        eventMessage.setUserUID(requesterGuid);
        eventMessage.setSourceID(configService.getConfig("sm_guid"));
        eventMessage.setSourceParentID(configService.getConfig("sm_guid"));
        eventMessage.setResultKeyword(eventSystem.toString());
        eventMessage.setResultDescription(eventSystem.toString());
        eventMessage.setOccurrenceTime(0);
        eventMessage.setDetectionTime(System.currentTimeMillis() / 1000);
        eventMessage.setConfirmTime(0L);
        eventProcessor.eventProcessing(eventMessage);
    }


    /**
     * Writes the single dump file as one entry named after that file, then sets the entry comment
     * to the host's hardware address. The comment still reaches the archive although it is set
     * after the data, because ZipOutputStream writes entry comments into the central directory
     * when the stream is closed. extractFile reads the comment back to check the host.
     */
    private void makeZipFile(String zipfilename, File file) {
        FileOutputStream fis = null;
        ZipOutputStream out = null;
        FileInputStream in = null;

        try {

            fis = new FileOutputStream(zipfilename);
            out = new ZipOutputStream(fis);
            in = new FileInputStream(file);
            ZipEntry zipentry = new ZipEntry(file.getName());

            out.putNextEntry(zipentry);

            int nlen = 0;
            byte[] buffers = new byte[BUFFER_SIZE];

            while ((nlen = in.read(buffers)) > 0) {
                out.write(buffers, 0, nlen);
            }
            zipentry.setComment(getMacAddress());

            out.closeEntry();
        } catch (IOException e) {
            throw new TSMException(e);
        } finally {
            // The streams close in the reverse order of wrapping; closing out also finishes the
            // archive by writing the central directory.
            try {
                in.close();
            } catch (IOException e1) {
                throw new TSMException(e1);
            }

            try {
                out.close();
            } catch (IOException e1) {
                throw new TSMException(e1);
            }

            try {
                fis.close();
            } catch (IOException e1) {
                throw new TSMException(e1);
            }
        }
    }

    /**
     * Runs one external command, rewriting the first element of the array that was passed in. The
     * child's stderr is merged into stdout and read to the end before waitFor, which keeps the
     * child from blocking on a full pipe; the output goes only to the debug log. An interruption
     * or I/O failure becomes a TSMException.
     */
    private void executeScript(String[] script) {
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            if (File.separatorChar == '/') { // not Windows: the tool of that name from PATH (Debian's postgresql-client)
                // Example: with a temp directory such as /tmp as the bin directory, /tmp\psql.exe
                // keeps the text after the last backslash and drops .exe, which gives psql.
                script[0] = script[0].substring(script[0].lastIndexOf('\\') + 1).replace(".exe", "");
            }
            ProcessBuilder pb = new ProcessBuilder(script);
            pb.environment().put("PGPASSWORD", dbPassword);
            pb.redirectErrorStream(true);
            // PGPASSWORD is set in the child's own environment and does not change this process.
            Process ps = pb.start();

            is = ps.getInputStream();
            isr = new InputStreamReader(is, "UTF-8");
            char buffer[] = new char[BUFFER_SIZE];
            int nread = 0;

            while ((nread = isr.read(buffer)) != -1) {
                logger.debug(new String(buffer, 0, nread));
            }
            isr.close();
            is.close();
            ps.waitFor();
            ps.destroy();
        } catch (InterruptedException | IOException e) {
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
     * An entry ending in .backup is checked against this host's stamp and then written to
     * filename. Any other entry is written beside the uploaded zip and unpacked by copyMapFile as
     * a map-file archive. Any exception inside the loop is logged at debug level and not rethrown,
     * and the finally block closes and deletes the uploaded zip.
     */
    private void extractFile(String zipfilename, String filename) throws SecurityException, IOException {
        File zipFile = new File(zipfilename);
        ZipFile zipName = new ZipFile(zipFile);
        InputStream is = null;
        OutputStream os = null;

        try {
            Enumeration enumEntries = zipName.entries();

            while (enumEntries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumEntries.nextElement();

                // Several .backup entries all write to the same filename, so the last one wins,
                // and each one runs the host check again.
                if (zipEntry.getName().endsWith(".backup")) {
                    String systemOid = zipEntry.getComment();
                    checkOldVersionSystemOid(systemOid);

                    is = zipName.getInputStream(zipEntry);
                    Common.writeInternalFile(is, filename);
                } else {
                    String path = zipFile.getParent() + File.separator + zipEntry.getName();
                    // Entries whose path resolves outside the zip's folder, such as ../x, are
                    // skipped before anything is written.
                    if (!isInsideDirectory(zipFile.getAbsoluteFile().getParentFile(), new File(path))) {
                        logger.error("skip zip entry outside target directory : {}", zipEntry.getName());
                        continue;
                    }
                    InputStream newIs = zipName.getInputStream(zipEntry);

                    try{
                        Common.writeInternalFile(newIs, path);
                    } finally {
                        if (newIs != null) {
                            newIs.close();
                        }
                    }

                    // The written entry is itself treated as a zip of map files; an entry that is
                    // not a zip raises an exception that the outer catch swallows.
                    copyMapFile(path);
                }
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
        } finally {
            if (is != null) {
                is.close();
            }

            if (os != null) {
                os.close();
            }

            zipName.close();

            if (zipFile.exists()) {
                boolean deleteResult = zipFile.delete();
                if (deleteResult == false) {
                    logger.error("delete zipfile Fail");
                }
            }
        }
    }

    private void checkOldVersionSystemOid(String systemOid) {
        checkSystemOidByNetworkInterface(systemOid);
    }

    /**
     * Clears checkRemoteSystem when systemOid equals the MacAddress value in the registry. When
     * that value is absent, it compares systemOid with the address of each interface, formatted as
     * getMacAddress formats it. A null stamp never matches, so the flag stays true.
     */
    private void checkSystemOidByNetworkInterface(String systemOid) {
        try {
            String oldSystemOid = getValueFromRegistry(regPath, "MacAddress");
            if (oldSystemOid == null) {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

                if (en != null) {
                    while(en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        byte[] mac = intf.getHardwareAddress();

                        if (mac != null) {
                            StringBuilder macId = new StringBuilder();

                            for (int i = 0; i < mac.length; i++) {
                                // Bytes print as two uppercase hex digits joined by colons, and
                                // negative bytes print unsigned, so the bytes 0, 26 and -1 give
                                // 00:1A:FF.
                                macId.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
                            }

                            String systemMac = macId.toString();

                            if (systemMac != null) {
                                if (systemMac.equals(systemOid)) {
                                    checkRemoteSystem = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // The registry value wins outright: when it exists, the interfaces are not
                // consulted at all.
                if (oldSystemOid.equals(systemOid)) {
                    checkRemoteSystem = false;
                }
            }
        } catch (SocketException e) {
            logger.error("[FAIL] Cannot find localhost information - {}", e.getMessage());
        }
    }

    /**
     * Formats the hardware address of the interface bound to the local host name in the same
     * colon-separated hex form as the host check. When that interface or its address cannot be
     * found, six random bytes are used instead, so such an export will not match this host's
     * interfaces except by chance.
     */
    private String getMacAddress() {
        Random random = new Random();
        NetworkInterface network = null;
        byte[] mac = null;

        try {
            network = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (network == null) {
                throw new SocketException();
            }
            mac = network.getHardwareAddress();
        } catch (UnknownHostException e) {
            logger.error("[FAIL] Cannot find localhost information - {}", e.getMessage());
        } catch (SocketException e) {
            logger.error("[FAIL] Cannot find localhost information - {}", e.getMessage());
        } finally {
            if (mac == null) {
                mac = new byte[6];
                random.nextBytes(mac);
            }
        }

        StringBuilder macId = new StringBuilder();

        // An interface that reports a zero-length address yields null, and makeZipFile then sets a
        // null comment.
        if (mac.length == 0)
            return null;

        for (int i = 0; i < mac.length; i++) {
            macId.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
        }

        return macId.toString();
    }

    /**
     * Unpacks the nested map-file zip at path into the MapFile folder under the PostgreSQL data
     * directory taken from the registry. When no registry path is set, it unpacks into the folder
     * named by the tsm.mapfile.dir system property, which defaults to MapFile. Entries that
     * resolve outside that folder are skipped.
     */
    private void copyMapFile(String path) throws IOException {
        ZipInputStream zis = null;

        try {
            // without the registry (not Windows) the setting tsm.mapfile.dir names the folder
            String mapFilePath = postgreSqlDataPath == null ? System.getProperty("tsm.mapfile.dir", "MapFile")
                    : getValueFromRegistry(postgreSqlDataPath, "Data Directory") + "\\MapFile";
            byte[] buffer = new byte[BUFFER_SIZE];
            zis = new ZipInputStream(new FileInputStream(path));
            ZipEntry ze = zis.getNextEntry();
            boolean makeResult = false;
            while (ze!=null) {
                String fileName = ze.getName();
                FileOutputStream fos = null;

                try {
                    // Entry names may contain subfolders, and those resolve under mapFilePath.
                    File newFile = new File(mapFilePath + File.separator + fileName);
                    if (!isInsideDirectory(new File(mapFilePath), newFile)) {
                        logger.error("skip map file entry outside target directory : {}", fileName);
                        ze = zis.getNextEntry();
                        continue;
                    }
                    // mkdirs returns false when the folder already exists, so creation is tried
                    // again for later entries until one call actually creates a folder.
                    if (!makeResult) {
                        makeResult = new File(newFile.getParent()).mkdirs();
                    }
                    fos = new FileOutputStream(newFile);

                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    ze = zis.getNextEntry();
                } catch (IOException e) {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            zis.closeEntry();
            zis.close();
        } finally {
            if (zis != null) {
                try {
                    zis.closeEntry();
                    zis.close();
                } catch (IOException e) {
                    //닫기 실패는 무시
                }
            }
        }
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first, and the trailing
     * separator keeps out a sibling whose name only starts the same way. Example: the base
     * /data/map accepts /data/map/a.png but rejects /data/mapx/a.png, and it also rejects
     * /data/map itself.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Blanks the reset keys first and then the admin password key; each step reads and rewrites
     * the whole properties file.
     */
    private void updateSystemConfig() {
        updateInitializeSystemConfig();
        updateAdminUserSystemConfig();
    }

    /**
     * Matching needs the exact spacing ' = ' that initDB writes, so a line written as key=value is
     * left unchanged.
     */
    private void updateInitializeSystemConfig() {
        String propertyFileName = Common.getSystemManagerPath() + "/config/application.properties";

        File propertyFile = new File(propertyFileName);

        try {

            int i = 0;

            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {
                if (line.contains("server.initialize = ")) {
                    lines.set(i, "server.initialize = false");
                }
                if (line.contains("server.import.guid = ")) {
                    lines.set(i, "server.import.guid = " );
                }
                if (line.contains("server.set.username = ")) {
                    lines.set(i, "server.set.username = " );
                }
                i++;
            }

            FileUtils.writeLines(propertyFile, lines);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Blanks only the admin password line, so the password is not left in the file after it has
     * been applied.
     */
    private void updateAdminUserSystemConfig() {
        String propertyFileName = Common.getSystemManagerPath() + "/config/application.properties";

        File propertyFile = new File(propertyFileName);

        try {

            int i = 0;

            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {
                if (line.contains("server.admin.password = ")){
                    lines.set(i, "server.admin.password = ");
                }
                i++;
            }

            FileUtils.writeLines(propertyFile, lines);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Undoes what importSchema staged. Each key needs the ' = ' spacing to match, and a missing
     * line is not added.
     */
    private void updateImportSystemConfig() {
        String propertyFileName = Common.getSystemManagerPath() + "/config/application.properties";

        File propertyFile = new File(propertyFileName);

        try {

            int i = 0;

            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {
                if (line.contains("server.import = ")) {
                    lines.set(i, "server.import = false");
                }
                if (line.contains("server.import.guid = ")) {
                    lines.set(i, "server.import.guid = ");
                }
                if (line.contains("server.import.filename = ")) {
                    lines.set(i, "server.import.filename = ");
                }
                if (line.contains("server.set.username = ")) {
                    lines.set(i, "server.set.username = ");
                }
                i++;
            }

            FileUtils.writeLines(propertyFile, lines);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sets the flyway.baseline-version line to 1.1.1, but only when the line exists with no space
     * before the equals sign.
     */
    private void baseVersionUpdate() {
        String propertyFileName = Common.getSystemManagerPath() + "/config/application.properties";

        File propertyFile = new File(propertyFileName);

        try {

            int i = 0;

            List<String> lines = FileUtils.readLines(propertyFile);

            for (String line : lines) {

                if (line.contains("flyway.baseline-version=")) {
                    lines.set(i, "flyway.baseline-version=1.1.1");
                }
                i++;
            }

            FileUtils.writeLines(propertyFile, lines);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads a string value from HKEY_LOCAL_MACHINE. A null path returns null without touching the
     * registry, and any exception, such as a missing key, is logged and yields null.
     */
    private String getValueFromRegistry(String path, String keyName) {
        String regValue = null;

        try {
            if (path != null) {
                regValue = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, path, keyName);
            }
        } catch (Exception e) {
            logger.info("No information found in registry about {}, key={}.", postgreSqlDataPath, keyName);
        }

        return regValue;
    }

    /**
     * Force-ends the named image and its child processes through taskkill with /F and /T, using
     * the Windows directory from SystemRoot.
     */
    public void taskKill(String processName) {
        String systemRoot = System.getenv("SystemRoot");
        String[] killProcess  = {systemRoot + "\\system32\\taskkill.exe", "/F", "/IM", processName, "/T"};
        executeScript(killProcess);
    }

    /**
     * SimpleDateFormat pattern for export and import file names: a four-digit year, month and day,
     * an underscore, then 24-hour hours, minutes and seconds.
     */
    private static final String PATTERN = "yyyyMMdd_HHmmss";



}
