/*
 * A Shiro realm that accepts only SmSessionToken and does no password checking itself. It returns
 * the token's own username and stored encrypted password as the account data, so the
 * SmPasswordMatcher set in the constructor compares the submitted credentials with that stored
 * value. It provides no roles or permissions.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.service.common.Cryptography;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

public class SmCustomRealm extends AuthorizingRealm {
    
	private final Cryptography crypto = new Cryptography();

	public SmCustomRealm(SmPasswordMatcher passwordMatcher) {
		super(); 
		
		setCredentialsMatcher(passwordMatcher); 
	}
	
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// this realm provides no authorization info
		return null; 
	}

	@Override 
	public boolean supports(AuthenticationToken token) {
		// Shiro passes to doGetAuthenticationInfo only the tokens accepted here, so the cast there
		// never sees any other token type.
		return token instanceof SmSessionToken;
	}
	
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
		// the token carries the login id and the stored encrypted password
		SmSessionToken tsmAuthToken = (SmSessionToken) token;
		
		return new SimpleAuthenticationInfo(tsmAuthToken.getUsername(), tsmAuthToken.getStoredEncryptedPassword(), getName());
	}
}
