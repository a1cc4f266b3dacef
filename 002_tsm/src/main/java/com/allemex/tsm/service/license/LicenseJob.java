/*
 * Runs as a Quartz job that reads HASP license keys, reports what it finds through LicenseService,
 * and sets the active license level in config under tsm.license.feature. execute first takes its
 * three services from the job data and calls loadLicenses to report every found feature. It then
 * tries logging in to the SI, Enterprise and Promotion features in that order and keeps the first
 * that succeeds. The previous level and a first-run flag live in the job data map, which
 * @PersistJobDataAfterExecution carries between runs. A change of level sends one DBUpdateMsg on
 * the DB update topic.
 */
package com.allemex.tsm.service.license;

import Aladdin.Hasp;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.model.component.Feature;
import com.allemex.tsm.model.component.HaspInfo;
import com.allemex.tsm.model.component.LicenseWebModel;
import com.allemex.tsm.model.component.LicenseWebModelList;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.common.JacksonXMLMarshaller;
import com.allemex.tsm.service.mq.IMqService;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PersistJobDataAfterExecution
public class LicenseJob implements Job {
	private static final Logger logger = LoggerFactory.getLogger(LicenseJob.class.getName());
	
	/**
	 * Set from the job data at the start of each execute; the private helpers rely on them being
	 * set first.
	 */
	private ConfigShareService configService;
	private IMqService mqService;
	private LicenseService licenseService;
	
	/**
	 * These values serve as HASP feature ids passed to the Hasp constructor, as the status kept in
	 * job data, and as the number written to config; feature id "100" in the key info therefore
	 * matches SI_LICENSE.
	 */
	public static final int NO_LICENSE = 0;
	public static final int SI_LICENSE = 100;
	public static final int PROMOTION_LICENSE = 101;
	public static final int ENTERPRISE_LICENSE = 102;
	/**
	 * Job data keys: LICENSE_STATUS holds the level found on the last run, and FIRST_EXECUTE stays
	 * true until the first run that gets past the early returns.
	 */
	public static final String LICENSE_STATUS = "LicenseStatus";
	public static final String FIRST_EXECUTE = "FirstExecute";
	public static final  String ACTIVE_FEATURE_ID = "tsm.license.feature";
	String VENDOR_CODE = "hdSvPWONEXeL+RRoun9uhz2lL355PAml7S3F2PY41lWps1yBoEEus81e+Ol+hLYlOa3zzWeEK2KC8vR1OkA2iqtO9vBO8bOUZxbSiQ7yZVf2LQF2svkzu/qAzFVR9bAo+w10Puv+t5AygFDfuTxejjrebdnl/M+nbv2mySSBADkwr3Fj3InBFOgJLGJBWL5+pZqBhPr8FWGEKtSCfJbQIhaa8jzVb6Rzt9hXk8sMqgOXZZezhP9bt+Imb9hP0pm8gwZrKF7Aag5mYzUOy8rto9isKvTn1RzNykqoCJfgotdRJcId/9lh4SI187xQhB6sz/nclMRY6Vp8JjqUzd/DNJJ2/YhVCeXan9RHyEvMnKu8rXMmeYaR/oZAxrJ/Hurs0bgJtvpQ4t/5Yfwz1Yhl4WF4cVlaLu2mnpOy6CbpUgLiAn2gimtbsYzsU1fiMv0i7gIlMmirqX0liH2g6+NpuEoI8DCnm6Axh/xGoCvIBDgh19oSctReMvcGxdq9+SbE2kFs1aLdXDK0MMkcnJJ/SkuTJJmVrNH6Z+eEEIRKP3WNAmIhp/bZ/Y3mQMH/O/ClNwR7HXOQzWKhB28zmRCB+wmNPelZ0cZhQ5cUz+hZDUCWAEi/o+hvLD56nnvXjByWMhBnv/t1AGPWbrDopCs+MvY+fgqpGUzHYyJyGMoBuule9SRvP8q6qnCNubsKhYRi6h7N++z9sCYQ2SQHir3K8Q5x7G+WGkdSchRJSsa9oHmYD+vhvqWGYgkjXNvveDcqdNMs4pfUK3f6ooA9gpwYlA3zMkMlmoy4PbUSLHXHxDhkEkHl7Qbwr2e4HITZBFsi+3sQXaT1LjDw5bQe0skNUs8aqTcmPnovhhEqEodhQa4L6G6pF6OzNnm4J1WOnaEvACdaoEMrdIykTwaOboIYbN9wV05uegox1m9uwsqSwQU=";
	String SCOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope/>" ;
	/**
	 * Asks getInfo for each key's id and type and the id of each feature under a hasp_info root,
	 * the shape that HaspInfo is unmarshalled from.
	 */
	String FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
			"<haspformat root=\"hasp_info\">" +
			"    <hasp>" +
			"        <attribute name=\"id\" />" +
			"        <attribute name=\"type\" />" +
			"        <feature>" +
			"            <attribute name=\"id\" />" +
			"        </feature>" +
			"    </hasp>" +
			"</haspformat>" ;
	String ACTION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><rehost><hasp id=\"123456789\" /></rehost>" ;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// The services arrive through the job data under keys defined by LicenseService.
		JobDataMap data = context.getJobDetail().getJobDataMap();
		this.configService = (ConfigShareService) data.get(LicenseService.CONFIG_SERVICE);
		this.mqService = (IMqService) data.get(LicenseService.MQ_SERVICE);
		this.licenseService = (LicenseService) data.get(LicenseService.LICENSE_SERVICE);

		// loadLicenses yields NO_LICENSE only when no Hasp object can be created at all; then the
		// level is set to none without touching job data or sending a message.
		int result  = this.loadLicenses();

		if(result == NO_LICENSE) {
			this.configService.setConfigLong(ACTIVE_FEATURE_ID, (long)NO_LICENSE);
			return ;
		}


		//SMS is force enable SI function
		boolean forcedEnableSI = configService.getConfigBoolean("forced_enable_SI_function");
		// When forced_enable_SI_function is set, the level is SI without any key check, and the
		// stored status and first-run flag stay as they were.
		if(forcedEnableSI) {
			logger.info("[LICENSE] forced_enable_SI_function = true");
			this.configService.setConfigLong(ACTIVE_FEATURE_ID, (long)SI_LICENSE);
			return;
		}

		//signal change
		logger.debug("First Execute : {}",data.getBoolean(FIRST_EXECUTE));
		
		// The flag is cleared before any check, so only the first run that gets this far counts as
		// first; the cleared value is kept in job data for the next run.
		boolean isFirst = data.getBoolean(FIRST_EXECUTE);
		data.put(FIRST_EXECUTE, false);

		// Levels are tried from SI to Enterprise to Promotion, so when both SI and Enterprise
		// logins would succeed, SI wins. A login status of 0 means success, and the session is
		// logged out at once.
		Hasp si = new Hasp(SI_LICENSE);
		si.login(VENDOR_CODE);

		int status = si.getLastError();
		logger.info("[LICENSE] SI LOGIN STATUS : {}", status);
		
		if(0 == status) {
			si.logout();

			// A message goes out when the previous level was a different license; for example,
			// stored 102 with SI now available logs the ENTERPRIZE to SI change. Among the values
			// this job stores, the else-branch log can only be reached for 102.
			if(data.getInt(LICENSE_STATUS) != NO_LICENSE  && data.getInt(LICENSE_STATUS) != SI_LICENSE) {
				this.sendLicenseChangeMsg();
				
				if(data.getInt(LICENSE_STATUS) == PROMOTION_LICENSE) logger.info("[LICENSE] LICENSE IS CHANGED FROM PROMOTION TO SI");
				else logger.info("[LICENSE] LICENSE IS CHANGED FROM ENTERPRIZE TO SI");
			} 
			
			// Going from no license to a license also sends a message, but not on the first run,
			// so startup with a key present stays silent; with stored 0, isFirst false and SI
			// available, one message is sent.
			if(!isFirst && data.getInt(LICENSE_STATUS) == NO_LICENSE) {
				this.sendLicenseChangeMsg();
			}
			
			data.put(LICENSE_STATUS, SI_LICENSE);
			this.configService.setConfigLong(ACTIVE_FEATURE_ID, (long)SI_LICENSE);
			logger.info("[LICENSE] SI LICENSE IS ACTIVATED!!");
			return ;
		}

		Hasp enterprize = new Hasp(ENTERPRISE_LICENSE);
		enterprize.login(VENDOR_CODE);

		status = enterprize.getLastError();
		logger.info("[LICENSE] ENTERPRIZE LOGIN STATUS : {}", status);
		if(0 == status) {
			enterprize.logout();
			
			if(data.getInt(LICENSE_STATUS) != NO_LICENSE && data.getInt(LICENSE_STATUS) != ENTERPRISE_LICENSE) {
				this.sendLicenseChangeMsg();
				
				if(data.getInt(LICENSE_STATUS) == SI_LICENSE) logger.info("[LICENSE] LICENSE IS CHANGED FROM SI TO ENTERPRIZ");
				else logger.info("[LICENSE] LICENSE IS CHANGED FROM PROMOTION TO ENTERPRIZ");
			}
			
			if(!isFirst && data.getInt(LICENSE_STATUS) == NO_LICENSE) {
				this.sendLicenseChangeMsg();
			}
			
			data.put(LICENSE_STATUS, ENTERPRISE_LICENSE);
			this.configService.setConfigLong(ACTIVE_FEATURE_ID, (long)ENTERPRISE_LICENSE);
			logger.info("[LICENSE] ENTERPRIZE LICENSE IS ACTIVATED!!");
			return ;
		}

		Hasp promotion = new Hasp(PROMOTION_LICENSE);
		promotion.login(VENDOR_CODE);
		status = promotion.getLastError();
		logger.info("[LICENSE] PROMOTION LOGIN STATUS : {}", status);
		if(0 == status) {
			promotion.logout();
			
			if(data.getInt(LICENSE_STATUS) != NO_LICENSE && data.getInt(LICENSE_STATUS) != PROMOTION_LICENSE) {
				this.sendLicenseChangeMsg();
				
				if(data.getInt(LICENSE_STATUS) == SI_LICENSE) logger.info("[LICENSE] LICENSE IS CHANGED FROM SI TO PROMOTION");
				else logger.info("[LICENSE] LICENSE IS CHANGED FROM ENTERPRIZE TO PROMOTION");
			}
			
			if(!isFirst && data.getInt(LICENSE_STATUS) == NO_LICENSE) {
				this.sendLicenseChangeMsg();
			}
			
			data.put(LICENSE_STATUS, PROMOTION_LICENSE);
			this.configService.setConfigLong(ACTIVE_FEATURE_ID, (long)PROMOTION_LICENSE);
			logger.info("[LICENSE] PROMOTION LICENSE IS ACTIVATED!!");
			return ;
		}

		// No login succeeded: a message is sent only if a license was held before and this is not
		// the first run.
		if(!isFirst && data.getInt(LICENSE_STATUS) != NO_LICENSE) {
			this.sendLicenseChangeMsg();
		}
		
		data.put(LICENSE_STATUS, NO_LICENSE);
		this.configService.setConfigLong(ACTIVE_FEATURE_ID, (long)NO_LICENSE);
		logger.info("[LICENSE] LICENSE IS NOT ACTIVATED!!");
	}
	
	/**
	 * Sends one DBUpdateMsg on the DB update topic, carrying the system manager uid from config
	 * with fixed numeric arguments; the same message is used for every level change.
	 */
	private void sendLicenseChangeMsg() {
		MQMessage mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");
		DBUpdateMsg updateMessage = new DBUpdateMsg(this.configService.getConfig("tsm.systemManager.uid"), null, 4096L, 2048, this.configService.getConfig("tsm.systemManager.uid"));
		mqMessage.setMessage(updateMessage);
		this.mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
	}
	
	/**
	 * Reports every licensed feature found on the keys to LicenseService and marks one as active.
	 * The return value only tells execute whether HASP could be reached, so a getInfo failure
	 * still returns 1 without any update.
	 */
	private int loadLicenses() {
		LicenseWebModelList currentLicenses = new LicenseWebModelList();

		Hasp hasp;
		// Any Throwable, including Errors, raised while creating the Hasp object is logged and
		// treated as no license.
		try {
			hasp = new Hasp(0L);	
		} catch (Throwable e) {
			logger.warn("[LICENSE] Exception Messgae : {}", e.getMessage());
			return NO_LICENSE;
		}
		
		String info = hasp.getInfo(SCOPE, FORMAT, VENDOR_CODE);  
		int status = hasp.getLastError();
		
		if(0 != status) {
			logger.info("[LICENSE] GET INFO FAIL");
		}  else {
			
			// The XML from getInfo is parsed into HaspInfo; a null result leaves the list empty,
			// yet the empty list is still passed to updateSMLicenses.
			HaspInfo hasp_info = (HaspInfo) JacksonXMLMarshaller.marshalling(info, HaspInfo.class);
			logger.debug("[LICENSE] GET INFO SUCCESS : {}", info);
			// Priority is SI over Enterprise over Promotion whatever order the features appear in:
			// with features 101, 102, 100, active goes from Promotion to Enterprise to SI.
			String active = "NONE";
			if(hasp_info != null) {
				for(com.allemex.tsm.model.component.Hasp local_license : hasp_info.getHasp()) {
					for(Feature feature : local_license.getFeature()) {
						switch(feature.getId()) {
						case "100" :
							LicenseWebModel license100 = new LicenseWebModel();
							license100.setServerName("SSM");
							license100.setProductName("SSM-SI");
							license100.setLicenseID(local_license.getId());
							license100.setActivate(1l);
							currentLicenses.addLicense(license100);
							active = "SSM-SI";
							break;
						case "101" :
							LicenseWebModel license101 = new LicenseWebModel();
							license101.setServerName("SSM");
							license101.setProductName("SSM-Promotion");
							license101.setLicenseID(local_license.getId());
							license101.setActivate(1l);
							currentLicenses.addLicense(license101);
							if(!active.equals( "SSM-SI" ) && !active.equals("SSM-Enterprise") ) {
								active = "SSM-Promotion";
							}
							break;
						case "102" :
							LicenseWebModel license102 = new LicenseWebModel();
							license102.setServerName("SSM");
							license102.setProductName("SSM-Enterprise");
							license102.setLicenseID(local_license.getId());
							license102.setActivate(1l);
							currentLicenses.addLicense(license102);
							if(!active.equals("SSM-SI")) {
								active = "SSM-Enterprise";
							} 
							break;
						}
					}
				}	
			}
			
			// Each entry keeps activate 1 only if its product name equals the chosen one, so
			// repeats of the active product from several keys all stay at 1; with active SSM-SI,
			// an SSM-Promotion entry is set to 0.
			if(currentLicenses.getLicense().size() > 0) {
				for(LicenseWebModel li : currentLicenses.getLicense()) {
					if(!li.getProductName().equals(active)) {
						li.setActivate(0l);
					}
				}
				logger.info("SM license is {}", active);
			}
			
			//add current license
			this.licenseService.updateSMLicenses(currentLicenses);
			
		}

		return 1;
	}

}
