/*
 * Listens for DefederateInfo events through Spring's event mechanism and passes the failed site's
 * GUID and its exception to the FederationService carried in the event. A TSMException goes to
 * handleException and any other exception to handleUnexpectedException.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.model.exception.TSMException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SyncErrorHandler {

	private static final Logger logger = LoggerFactory.getLogger(SyncErrorHandler.class.getName());
	private FederationService federationService;
	private Exception exception;
	private String siteGuid;

	public SyncErrorHandler() {
	}

	/**
	 * Overwrites the shared fields on every call, so with one component instance each event
	 * replaces the previous event's values.
	 */
	public void setParameter(FederationService federationService, Exception exception, String siteGuid) {
		this.exception = exception;
		this.federationService = federationService;
		this.siteGuid = siteGuid;
	}

	@EventListener
	public void run(DefederateInfo info) {
		// The dispatch below reads its values from the event itself, not from the fields set here.
		setParameter(info.getFederationService(), info.getException(), info.getSiteGuid());
		FederationService federationService = info.getFederationService();
		Exception exception = info.getException();
		String siteGuid = info.getSiteGuid();
		logger.info("[SyncErrorHandler] execute defederating [{}]", siteGuid);
		if (exception instanceof TSMException) {
			federationService.handleException(siteGuid, (TSMException) exception);
		} else {
			federationService.handleUnexpectedException(siteGuid, exception);
		}
	}
}
