/*
 * Reads and changes the Windows Time service's NTP settings. Stored values go through JNA registry
 * calls, while service control and peer setup run the net, sc and w32tm programs through
 * cmdProcessor. In updateNtpInfo, the entry point, each setter first compares with the current
 * registry value and returns true only when it wrote something. The results are OR-ed, so the
 * service is restarted once at the end. Each w32tm call except the status query in getLastSyncTime
 * is preceded by waitStartService, and every cmdService call first switches a disabled service to
 * automatic start.
 */
package com.allemex.tsm.service.system;

import static com.sun.jna.platform.win32.WinReg.HKEY_LOCAL_MACHINE;

import com.google.common.collect.Lists;
import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.model.exception.TSMException;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg.HKEY;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/***************************************************************
 * 본 서비스는 NTP 설정값 변경을 지원하는 Class입니다.
 * 
 * NTP 설정값은 레지스트리에 저장되기 때문에 조회할 경우 레지스트리에서 조회합니다.
 *
 ***************************************************************/
@Component
public class NTPService {
	
	private static final Logger log = LoggerFactory.getLogger("sm.ntpservice");
	
	/**
	 * The poll interval and the client Enabled flag live under the same NtpClient key, so both
	 * reads come back null together when that key is missing.
	 */
	private static final String REG_PATH_INTERVAL = "system\\currentcontrolset\\services\\w32time\\TimeProviders\\NtpClient";
	private static final String REG_PATH_SERVER_ENABLED = "system\\currentcontrolset\\services\\w32time\\TimeProviders\\NtpServer";
	private static final String REG_PATH_CLIENT_ENABLED = "system\\currentcontrolset\\services\\w32time\\TimeProviders\\NtpClient";
	private static final String REG_PATH_CONFIG = "system\\currentcontrolset\\services\\w32time\\Config";
	private static final String REG_PATH_PARAMETERS = "system\\currentcontrolset\\services\\w32time\\Parameters";
	private static final String REG_PATH_W32TIME = "system\\currentcontrolset\\services\\w32time";

	private static final String VALUE_SPECAILPOLLINTERVAL = "SpecialPollInterval";
	private static final String VALUE_SERVER_ENABLED = "Enabled";
	private static final String VALUE_CLIENT_ENABLED = "Enabled";
	private static final String VALUE_ANNOUNCE_FLAGS = "AnnounceFlags";
	private static final String VALUE_NTP_SERVER = "NtpServer";

	private static final String VALUE_START = "Start";
	
	public static final String SERVICE_NAME_W32TIME = "W32Time";
	
	/**
	 * Absolute paths keep these launches independent of the PATH variable.
	 */
	private static final String FILE_NAME_W32TIME = "C:\\Windows\\System32\\w32tm.exe";
	private static final String FILE_NAME_SC = "C:\\Windows\\System32\\sc.exe";
	private static final String FILE_NAME_NET = "C:\\Windows\\System32\\net.exe";

	/**
	 * Appended to the host before it is compared with the stored NtpServer value and passed to
	 * w32tm; the ,0x01 flag on a peer makes W32Time poll it at SpecialPollInterval, the value
	 * setSyncInterval writes.
	 */
	private static final String SUFFIX_USE_SPECAILPOLLING = ",0x01";
	
	/*
	 ****************************************
	 * NTP Service Control
	 ****************************************
	 */
	
	public void restartService() {
		// Stop runs unconditionally; the following start only launches net start when sc query no
		// longer reports RUNNING.
		cmdService("stop");
		cmdService("start");
	}
	
	public boolean updateNTPServer(String ntpHostName, int intervalSec) {
		boolean restartFlag  = false;
		// Both updates always run, because the flag starts false and |= does not short-circuit;
		// for example an unchanged host with a new interval still returns true.
		restartFlag  = restartFlag  || updateNTPServer(ntpHostName + SUFFIX_USE_SPECAILPOLLING);
		restartFlag  |= setSyncInterval(intervalSec);					
		return restartFlag ;
	}
	
	public void stopNtpService() {
		if(checkServiceRunning(SERVICE_NAME_W32TIME)) {
			cmdService("stop");
		}else {
			log.debug("[NTP] Already stopped the {} service", SERVICE_NAME_W32TIME);
		}
	}
	
	/**
	 * net command로 Windows Time service를 제어한다.
	 * @param cmd command - start | stop
	 */
	public void cmdService(String cmd) {
		// Runs before either command, so a service whose start type is disabled can still be
		// started.
		checkServiceStartType(SERVICE_NAME_W32TIME);
		// Only the exact strings start/START and stop/STOP are acted on; any other casing, such as
		// Start, just logs a warning. Stop is sent without checking whether the service runs.
		if ("start".equals(cmd) || "START".equals(cmd)) {
			if (!this.checkServiceRunning(SERVICE_NAME_W32TIME)) {
				String result = cmdProcessor(Lists.newArrayList(FILE_NAME_NET, cmd, SERVICE_NAME_W32TIME));
				log.info("[NTP] Windows Time Service {}\n{}", cmd, result);
			} else {
				log.debug("[NTP] Already started the {} service", SERVICE_NAME_W32TIME);
			}
		} else if ("stop".equals(cmd) || "STOP".equals(cmd)) {
			String result = cmdProcessor(Lists.newArrayList(FILE_NAME_NET, cmd, SERVICE_NAME_W32TIME));
			log.info("[NTP] Windows Time Service {}\n{}", cmd, result);
		} else {
			log.warn("[NTP] Invaild command string ({})", cmd);
		}
	}
	
	/**
	 * 서비스 시작 유형이 사용 안 함(4)이면 자동 시작으로 변경한다.
	 * @param serviceNameW32time
	 */
	private void checkServiceStartType(String serviceNameW32time) {
		Integer status = getRegistry(HKEY_LOCAL_MACHINE, REG_PATH_W32TIME, VALUE_START);
		if(status != null) {
			// A Start value of 4 switches the service to automatic start through sc config; a
			// missing key yields null and nothing is changed.
			if(status == 4) {
				cmdProcessor(Lists.newArrayList(FILE_NAME_SC, "config", SERVICE_NAME_W32TIME, "start=", "auto"));
			}
		}
	}
	
	/**
	 * Performs the same two writes as setUseNTPServer(false), but without comparing first and
	 * without reporting whether anything changed.
	 */
	public void setNTPServerDisabled() {
		setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_SERVER_ENABLED, VALUE_SERVER_ENABLED, 0);
		setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_CONFIG, VALUE_ANNOUNCE_FLAGS, 0b1010);
		log.info("[NTP] Using NTP Server disabled({})", getServerEnabled());
	}
	
	public boolean setUseNTPServer(boolean value) {
		// getServerEnabled counts a missing key or any value other than 1 as false, so asking for
		// false in that state writes nothing and returns false.
		if(value == getServerEnabled()) {
			log.debug("[NTP] Do not need to update using NTP Server. value is ({})", value);
			return false;
		}
		if(value) {
			setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_SERVER_ENABLED, VALUE_SERVER_ENABLED, 1);	
			setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_CONFIG, VALUE_ANNOUNCE_FLAGS, 0b0101);
			log.info("[NTP] Using NTP Server enabled(value : {})", getServerEnabled());
		} else {
			setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_SERVER_ENABLED, VALUE_SERVER_ENABLED, 0);	
			setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_CONFIG, VALUE_ANNOUNCE_FLAGS, 0b1010);
			log.info("[NTP] Using NTP Server disabled(value : {})", getServerEnabled());
		}
		return true;
	}
	
	public boolean setUseNTPClient(boolean value) {
		// Same compare-then-write pattern as setUseNTPServer, but only the NtpClient Enabled value
		// is written.
		if(value == getClientEnabled()) {
			log.debug("[NTP] Do not need to update using NTP Client. value is ({})", value);
			return false;
		}
		if(value) {
			setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_CLIENT_ENABLED, VALUE_CLIENT_ENABLED, 1);
			log.info("[NTP] Using NTP Client enabled(value : {})", getClientEnabled());
		} else {
			setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_CLIENT_ENABLED, VALUE_CLIENT_ENABLED, 0);
			log.info("[NTP] Using NTP Client disabled(value : {})", getClientEnabled());
		}
		return true;
	}
	
	public void updateNtpInfo(DomainORM domain) {
		boolean serviceRestart = false;
		// Server and client flags are always synchronized; host and interval are only pushed when
		// the client is enabled.
		serviceRestart |= setUseNTPServer(domain.isNtpServerEnabled());
		serviceRestart |= setUseNTPClient(domain.isNtpEnabled());
		if(domain.isNtpEnabled()) {
			// The domain interval is in minutes and the registry value is in seconds, so 15
			// becomes 900.
			serviceRestart |= updateNTPServer(domain.getNtpHostName(), domain.getNtpSyncInterval() * 60);
		}
		if(serviceRestart) {
			restartService();
		}
	}
	
	
	/*
	 ****************************************
	 * NTP status Get
	 ****************************************
	 */
	
	public Integer getSyncInterval() {
		return getRegistry(HKEY_LOCAL_MACHINE, REG_PATH_INTERVAL, VALUE_SPECAILPOLLINTERVAL);
	}
	
	private boolean setSyncInterval(Integer intervalSec) {
	    // When the key is missing, getSyncInterval returns null, equals fails and the method
	    // reports a change.
	    if(intervalSec.equals(getSyncInterval())) {
	    	log.debug("[NTP] Do not need to update NTP polling interval. value is ({}sec)", intervalSec);
	    	return false;
	    }
		setRegistry(HKEY_LOCAL_MACHINE, REG_PATH_INTERVAL, VALUE_SPECAILPOLLINTERVAL, intervalSec);
		return true;
	}
	
	public boolean getServerEnabled() {
		Integer result = getRegistry(HKEY_LOCAL_MACHINE, REG_PATH_SERVER_ENABLED, VALUE_SERVER_ENABLED);
		return result != null && result == 1;
	}
	
	public boolean getClientEnabled() {
		Integer result = getRegistry(HKEY_LOCAL_MACHINE, REG_PATH_CLIENT_ENABLED, VALUE_CLIENT_ENABLED);
		return result != null && result == 1;
	}
	
	public String getNtpServerHostName() {
		return getRegistrySZ(HKEY_LOCAL_MACHINE, REG_PATH_PARAMETERS, VALUE_NTP_SERVER);
	}
	
	private boolean updateNTPServer(String ntpHostName) {
		// The compared string already carries the ,0x01 suffix, so it matches only a registry
		// value stored with that same suffix.
		if(ntpHostName.equals(getNtpServerHostName())) {
			log.debug("[NTP] Do not need to update NTP hostname. value is ({})", ntpHostName);
			return false;
		}
		waitStartService();
		// /syncfromflags:manual makes the service sync from the peer list given here, and /update
		// makes the running service reload its configuration.
		String result = cmdProcessor(Lists.newArrayList(FILE_NAME_W32TIME, "/config", "/syncfromflags:manual", "/manualpeerlist:" + ntpHostName, "/update"));
		log.info("[NTP] Update NTP Server information. Host : {}\n{}", ntpHostName, result);
		return true;
	}
	
	public void resync() {
		waitStartService();
		String result = cmdProcessor(Lists.newArrayList(FILE_NAME_W32TIME, "/resync"));
		log.info("[NTP] Try to resync\n{}", result);
	}
	
	/**
	 * After asking for a start it polls sc query every 200 ms; ten failed polls, about 2 seconds
	 * of sleeping, end in a TSMException with REQUEST_TIMEOUT, while an interrupt ends the wait
	 * and the method returns normally.
	 */
	private void waitStartService() {
		cmdService("start");	
			int count  = 0;
			try {
				while(!checkServiceRunning(SERVICE_NAME_W32TIME)) {
					if(count == 10) {
						throw new TSMException(HttpStatus.REQUEST_TIMEOUT,"Fail to start W32Time service");
					}
					Thread.sleep(200);
					count++;
					log.info("[NTP] Wait start Windows Time service. Thread.sleep(200)");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	
	public boolean checkServiceRunning(String serviceName) {
		String result = cmdProcessor(Lists.newArrayList(FILE_NAME_SC, "query", serviceName));
		boolean r = false;
		// A plain substring test on the sc query output; empty output from a failed launch counts
		// as not running.
		if(result.contains("RUNNING")) {
			r = true;
		}
		log.debug("[NTP] Check {} service RUNNING status is {}", serviceName, r);
		return r;
	}
	
	public String getLastSyncTime() {
		waitStartService();
		String result = cmdProcessor(Lists.newArrayList("w32tm", "/query", "/status"));
		if(result != null) {
			// Takes the seventh output line (index 6) and the text after its first colon-space. It
			// parses that as a date, an AM/PM marker and a 12-hour time in the default locale, so
			// a PM marker with 03:15:00 is returned as 15:15:00. A parse failure falls through to
			// the empty string.
			String syncTimeLine = result.split("\n")[6];
			String lastSyncTime = syncTimeLine.split(": ")[1];
			
			SimpleDateFormat receiveFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
			
			SimpleDateFormat sendFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				String returnValue = sendFormat.format(receiveFormat.parse(lastSyncTime));
				log.info("[NTP] Get lastSyncTime. Receive [{}], Send [{}]", lastSyncTime, returnValue );
				return returnValue;
			} catch (ParseException e) {
				log.info("[NTP] LastSyncTime parse error [{}]", lastSyncTime);
		    }
		}
		return "";
	}
	
	/*
	 ****************************************
	 * Registry processes (method)
	 ****************************************
	 */
	
	private Integer getRegistry(HKEY root, String key, String value) {
		// Returns null only when the key itself is missing; callers treat null as not set.
		Integer result = null;
		if(Advapi32Util.registryKeyExists(root, key)) {
			result = Advapi32Util.registryGetIntValue(root, key, value);
			log.debug("[NTP] Success to get registry. Path : {},{} Result : {}", key, value, result);
		} else {
			log.warn("[NTP] Can't find registry key ({})", key);
		}
		return result;
	}
	
	private String getRegistrySZ(HKEY root, String key, String value) {
		String result = null;
		if(Advapi32Util.registryKeyExists(root, key)) {
			result = Advapi32Util.registryGetStringValue(root, key, value);
			log.debug("[NTP] Success to get registry. Path : {},{} Result : {}", key, value, result);
		} else {
			log.warn("[NTP] Can't find registry key ({})", key);
		}
		return result;
	}
	
	private void setRegistry(HKEY root, String keyPath, String name, Integer value) {
		// A null value or a missing key logs a warning and writes nothing; no key is created and
		// no exception reaches the caller.
		if(value != null) {
			if(Advapi32Util.registryKeyExists(root, keyPath)) {
				Advapi32Util.registrySetIntValue(root, keyPath, name, value);
				log.debug("[NTP] Success to set registry. Path : {},{} Value : {}", keyPath, name, value);
			} else {
				log.warn("[NTP] Can't find registry key ({})", "system\\currentcontrolset\\services\\w32time\\TimeProviders\\NtpClient");
			}
		} else {
			log.warn("[NTP] invaild value, value ({})", value);
		}
	}
	
	/*
	 ****************************************
	 * Values of NTP settings commnad
	 ****************************************
	 */
	
	/**
	 * 주어진 명령을 실행하고 출력 내용을 반환한다.
	 * 
	 * ex) cmdProcessor(Lists.newArrayList("command", "option1", "option2"))
	 * @param parameter 실행할 명렁
	 * @return 결과 출력 내용
	 */
	private String cmdProcessor(List<String> parameter) {
		Process process = null;
		StringBuffer scOutput =  new StringBuffer();
		BufferedReader br = null;
		try {
			process = new  ProcessBuilder(parameter).start();
			// The child's input and error streams are closed at once, so only standard output is
			// captured and nothing is written to the program.
			process.getOutputStream().close();
			process.getErrorStream().close();
			// Decodes the output with the charset named by the sun.jnu.encoding system property.
			br =  new  BufferedReader( new  InputStreamReader(process.getInputStream(), System.getProperty("sun.jnu.encoding") ));
			String line;
			while ((line = br.readLine()) !=  null ) {
				// Every line, including the last, ends with \n, which is what getLastSyncTime
				// splits on.
				scOutput.append(line+"\n");  
			}
		} catch (IOException e) {
			// On an IOException, whatever was read so far, possibly an empty string, is returned;
			// callers never receive null.
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				// The process is destroyed once its output is drained, without waiting for or
				// checking an exit code.
				process.destroy();
			}
		}
		return scOutput.toString();
	}
}
