/*
 * Checks which requests the signature filter lets through unsigned: check takes a path and an HTTP
 * method and answers true when no signature is needed.
 */
package com.allemex.tsm.web.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which paths and methods need no signature. */
public class SmWebServiceAuthenticationFilterTest {

	private final SmWebServiceAuthenticationFilter filter = new SmWebServiceAuthenticationFilter();

	@Test
	public void exemptsLoginAndListedPathsOnlyForTheirMethods() {
		assertTrue(filter.check("/v2/session", "POST"));
		// The login path is exempt for POST only.
		assertFalse(filter.check("/v2/session", "PUT"));
		assertTrue(filter.check("/V1/Session/ForcedDisconnect", "POST"));
		assertTrue(filter.check("/V1/Domain/User/PasswordChange", "PUT"));
		assertFalse(filter.check("/V1/Domain/User", "GET"));
		// The login exemption is tied to /v2, so /v1/session with the same method is not exempt.
		assertFalse(filter.check("/v1/session", "POST"));
	}

	@Test
	public void exemptsUnversionedPathsLogsAndApiDocs() {
		assertTrue(filter.check("/report/main", "GET"));
		assertTrue(filter.check("/v3/logs?size=10", "GET"));
		assertTrue(filter.check("/v2/api-docs", "GET"));
		assertFalse(filter.check("/V3/channels", "GET"));
	}
}
