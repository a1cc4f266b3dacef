/*
 * A Shiro username/password token that also carries a service type, a permission value and a flag
 * saying whether the login is by user name or by GUID. getPrincipal and getCredentials return the
 * username and password. getStoredEncryptedPassword uses the same principal to look up the stored
 * password. For a user login it reads the user table; otherwise it checks non-deleted servers
 * first and then non-deleted components.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;

import org.apache.shiro.authc.UsernamePasswordToken;

public class SmSessionToken extends UsernamePasswordToken {
	private static final long serialVersionUID = 5658625605767787926L;
	private final long serviceType;
	private final long permission;
	/**
	 * Chooses the lookup path in getStoredEncryptedPassword: true means the username is a user
	 * name, and false means it is a server or component GUID.
	 */
	private final boolean isUserLogin;

	private final UserRepository userRepository;
	private final ServerRepository serverRepository;
	private final ComponentRepositoryV2 componentRepository;

	public SmSessionToken(String usernameOrGuid, String password, long serviceType, long permission, boolean isUserLogin,
						  UserRepository userRepository, ServerRepository serverRepository, ComponentRepositoryV2 componentRepository) {
		super(usernameOrGuid, password);
		this.serviceType = serviceType;
		this.permission = permission;
		this.isUserLogin = isUserLogin;
		this.userRepository = userRepository;
		this.serverRepository = serverRepository;
		this.componentRepository = componentRepository;
	}

	public long getServiceType() {
		return this.serviceType;
	}

	public long getPermission() {
		return this.permission;
	}

	@Override
	public Object getPrincipal() {
		return getUsername();
	}

	@Override
	public Object getCredentials() {
		return getPassword();
	}

	/**
	 * Never returns null. A principal that is not found in any repository consulted raises
	 * LOGIN_PASSWORD_ERROR. If a GUID matches both a non-deleted server and a component, the
	 * server's password wins, because servers are checked first.
	 */
	public String getStoredEncryptedPassword() {
		if (isUserLogin) {
			UserORM userOrm = this.userRepository.findByName(getUsername());
			if (userOrm != null) {
				return userOrm.getPassword();
			}
			// User logins stop here, so a user name is never tried against servers or components.
			throw new TSMException(TSMException.Code.LOGIN_PASSWORD_ERROR);
		}

		Server serverOrm = this.serverRepository.findByGuidAndDeletedFalse(getUsername());
		if (serverOrm != null) {
			return serverOrm.getPassword();
		}

		ComponentV2 componentOrm = this.componentRepository.findByGuidAndDeletedFalse(getUsername());
		if (componentOrm != null) {
			return componentOrm.getPassword();
		}

		throw new TSMException(TSMException.Code.LOGIN_PASSWORD_ERROR);
	}

}
