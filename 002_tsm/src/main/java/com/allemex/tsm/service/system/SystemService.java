/*
 * Spring component that starts the auto-scan reply thread once the bean is built, with the
 * configured server.port as the port put in replies. It stops the thread when the context shuts
 * down.
 */
package com.allemex.tsm.service.system;

import com.allemex.tsm.configuration.ConfigShareService;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class SystemService {
	
	private static final Logger logger = LoggerFactory.getLogger(SystemService.class.getName());
	
	private final ConfigShareService configService;
	
	private ReplySMServerNetworkInfoSSMAutoScan replyServerNetworkInfo;  
	
	@Autowired
	public SystemService(ConfigShareService configService) {
		this.configService = configService;
	}
	
	@PostConstruct
	public void activate() throws SocketException, UnknownHostException {
		// A socket that cannot be bound makes the constructor throw, which fails bean
		// initialization.
		replyServerNetworkInfo = new ReplySMServerNetworkInfoSSMAutoScan(configService.getConfigInt("server.port"));
		replyServerNetworkInfo.start();
	}
	
	@PreDestroy
	public void deactivate() {
		try {
			replyServerNetworkInfo.setRunnable(false);
			replyServerNetworkInfo.interrupt();
			// join waits at most 500 ms; closeSocket then makes a still-blocked receive fail, so
			// the loop sees runnable false and exits.
			replyServerNetworkInfo.join(500);
			replyServerNetworkInfo.closeSocket();
		} catch (Exception e) {
			logger.error("[ZERO-CONF] error - {}", e.getMessage());
		}
	}
}
