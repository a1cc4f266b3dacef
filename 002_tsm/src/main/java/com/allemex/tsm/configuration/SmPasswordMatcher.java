package com.allemex.tsm.configuration;

import org.apache.shiro.authc.credential.PasswordMatcher;

/**
 * Shiro credentials matcher that compares the submitted and the stored encrypted password through
 * SmPasswordService.
 */
public class SmPasswordMatcher extends PasswordMatcher {

	public SmPasswordMatcher() {
		setPasswordService(new SmPasswordService());
	}
}
