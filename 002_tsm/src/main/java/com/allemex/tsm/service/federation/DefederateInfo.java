/*
 * Bundles a federation service, an exception and a site GUID so they can be passed as one value.
 * The fields are set only in the constructor.
 */
package com.allemex.tsm.service.federation;

public class DefederateInfo {
	
	private FederationService federationService;
	private Exception exception;
	private String siteGuid;
	
	public DefederateInfo(FederationService federationService, Exception exception, String siteGuid){
		this.exception = exception;
		this.federationService = federationService;
		this.siteGuid = siteGuid;
	}

	public FederationService getFederationService() {
		return federationService;
	}

	public Exception getException() {
		return exception;
	}

	public String getSiteGuid() {
		return siteGuid;
	}
}
