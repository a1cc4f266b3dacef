/*
 * Sets up Shiro over a Hazelcast session store in the Spring context. sessionDAO builds the
 * Hazelcast member config from tsm.hazelcast.port. securityManager takes that DAO bean, adds
 * SmSessionListener (given the Spring event publisher) as the only session listener, and uses a
 * realm that checks passwords with SmPasswordMatcher. It also puts the manager into SecurityUtils,
 * so static Shiro calls use the same instance.
 */
package com.allemex.tsm.configuration;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.NetworkConfig;

import java.util.Collections;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.session.SessionListener;
import org.apache.shiro.session.mgt.DefaultSessionManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Shiro's session and security managers over the Hazelcast session store. The Hazelcast member joins by TCP on
 * 127.0.0.1 at its own port only, so two services on one machine never form a cluster.
 */
@Configuration
public class ShiroConfig {

	@Bean
	public HazelcastSessionDAO sessionDAO(@Value("${tsm.hazelcast.port}") int port) {
		Config config = new Config();
		NetworkConfig network = config.getNetworkConfig();
		// With auto-increment off, the member binds exactly this port, which is also the only TCP
		// member listed below; if the port is taken, Hazelcast does not try the next one.
		network.setPort(port).setPortAutoIncrement(false);
		network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
		JoinConfig join = network.getJoin();
		join.getMulticastConfig().setEnabled(false);
		join.getTcpIpConfig().setEnabled(true).addMember("127.0.0.1:" + port);
		return new HazelcastSessionDAO(config);
	}

	@Bean
	public DefaultSecurityManager securityManager(HazelcastSessionDAO sessionDAO, ApplicationEventPublisher publisher) {
		DefaultSessionManager sessionManager = new DefaultSessionManager();
		sessionManager.setSessionDAO(sessionDAO);
		sessionManager.setSessionListeners(Collections.<SessionListener>singletonList(new SmSessionListener(publisher)));
		DefaultSecurityManager securityManager = new DefaultSecurityManager(new SmCustomRealm(new SmPasswordMatcher()));
		securityManager.setSessionManager(sessionManager);
		// This static registration is a side effect of building the bean, so it takes effect only
		// once Spring has created this bean.
		SecurityUtils.setSecurityManager(securityManager);
		return securityManager;
	}
}
