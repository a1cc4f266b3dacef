/*
 * Audits site creation and deletion by wrapping SiteService methods with AspectJ advice and
 * publishing an EventMessage through Spring's ApplicationEventPublisher. Two named pointcuts
 * select the create* and delete* methods. The delete advice reads the site before the call runs,
 * because the row is gone afterwards. The create advice runs after a normal return and takes the
 * new UID from the result. Both build the same parameters (address, unitname, servicetype,
 * operation) with type 101 and source type 100, and differ only in the operation name.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.smdomain.Site;
import com.allemex.tsm.model.smdomain.SiteList;
import com.allemex.tsm.repository.SiteRepository;

import java.util.Date;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

@Aspect
public class AuditLogAspect {

	private static final Logger logger = LoggerFactory.getLogger(AuditLogAspect.class);

	/**
	 * Matches public methods whose names start with create, with any arguments, on a SiteService
	 * in any service package at any depth under com.allemex.tsm.domain; the delete expression
	 * below matches the same way for delete*.
	 */
	private static final String pointCutExpressionCreate = "execution(public * com.allemex.tsm.domain..service.SiteService.create*(..)) ";

	private static final String pointCutExpressionDelete = "execution(public * com.allemex.tsm.domain..service.SiteService.delete*(..)) ";

	@Autowired
	private ApplicationEventPublisher publisher;

	@Autowired
	private SiteRepository siteRepository;

	/**
	 * poincut for add site.
	 */
	@Pointcut(value = pointCutExpressionCreate)
	void createOperationCall() {
	}

	/**
	 * poincut for delete site.
	 */
	@Pointcut(value = pointCutExpressionDelete)
	void deleteOperationCall() {
	}

	/**
	 * Binding through args() narrows the match to delete methods that take exactly two arguments,
	 * a String and then a SessionInformation. The site is looked up before proceed() because
	 * afterwards it no longer exists. If proceed() throws, the exception propagates and no event
	 * is published. An unknown siteUID also yields no event.
	 */
	@Around("deleteOperationCall() && args(siteUID, sessionInfo)")
	public void beforeExecutingDeleteOperation(ProceedingJoinPoint thisJoinPoint, String siteUID,
			SessionInformation sessionInfo) throws Throwable {
		logger.info("deleteOperationCall method is called");
		SiteORM siteOrm = siteRepository.findOne(siteUID);
		thisJoinPoint.proceed();
		if (siteOrm != null) {
			UUID uuid = UUID.randomUUID();
			String logID = uuid.toString();
			EventMessage em = new EventMessage();
			em.setId(logID);
			em.addParameter("address", String.valueOf(sessionInfo.getAddress()));
			em.addParameter("unitname", String.valueOf(siteOrm.getName()));
			em.addParameter("servicetype", String.valueOf(sessionInfo.getService()));
			em.addParameter("operation", "Delete");
			em.setUserUID(sessionInfo.getUid());

			em.setUserID(sessionInfo.getLoginID());
			em.setSourceID(sessionInfo.getUid());
			em.setType(101);
			em.setSourceType(100);
			em.setRegTime(new Date());
			publisher.publishEvent(em);
		}
	}

	/**
	 * Runs only when the create method returns normally with a PostResult. The first site in the
	 * list is paired with the first returned UID, so a list of three sites produces one event
	 * naming only the first. setUid writes that UID onto the caller's Site object.
	 */
	@AfterReturning(pointcut = "createOperationCall() && args(siteList, sessionInfo)", returning = "returnObject")
	public void afterCompletingCreateOperation(JoinPoint thisJoinPoint, SiteList siteList,
			SessionInformation sessionInfo, PostResult returnObject) {
		logger.info("afterCompletingCreateOperation method is called");
		if (siteList != null && siteList.getSITE() != null) {
			Site siteInfo = siteList.getSITE().get(0);
			String uid = returnObject.getUID().get(0);
			siteInfo.setUid(uid);
			UUID uuid = UUID.randomUUID();
			String logID = uuid.toString();
			EventMessage em = new EventMessage();
			em.setId(logID);
			em.addParameter("address", String.valueOf(sessionInfo.getAddress()));
			em.addParameter("unitname", String.valueOf(siteInfo.getName()));
			em.addParameter("servicetype", String.valueOf(sessionInfo.getService()));
			em.addParameter("operation", "Create");
			em.setUserUID(sessionInfo.getUid());
			em.setUserID(sessionInfo.getLoginID());
			em.setType(101);
			em.setSourceType(100);
			em.setSourceID(sessionInfo.getUid());
			em.setRegTime(new Date());
			publisher.publishEvent(em);
		}
	}
}
