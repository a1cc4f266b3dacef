/*
 * A runtime exception that carries everything an HTTP error reply needs: an HTTP status, a
 * TSMResponse body, extra headers and a Code from the nested enum. Each constructor fills the body
 * from its arguments. The status, code and headers keep their defaults unless the constructor or a
 * setter replaces them. Code to be handled elsewhere reads the parts back through the getters. The
 * Code enum gives every error a number inside a band, and each constant builds its status string
 * as "TSM-ERROR-" plus that number.
 */
package com.allemex.tsm.model.exception;

import com.allemex.tsm.web.TSMResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class TSMException extends RuntimeException {

    /**
     * Defaults to 500. Constructors that take no HttpStatus argument leave it there unless
     * setHttpStatus is called later.
     */
    private HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    /**
     * Every constructor assigns this. The two constructors that take a TSMResponse store the
     * caller's object as given, so it may be null.
     */
    private TSMResponse response;
    /**
     * Starts as an empty, per-instance header set, so putHeader works right after any constructor.
     */
    private HttpHeaders header = new HttpHeaders();
    /**
     * Only constructors that take a Code change this. All others report COMMON even though their
     * body status is the literal "TSM-ERROR-000" and not COMMON's "TSM-ERROR-600".
     */
    private Code code = Code.COMMON;

    /**
     * super() is not called with a message here, so getMessage() on this exception returns null.
     * The error text lives only in the supplied response.
     */
    public TSMException(TSMResponse response) {

        this.response = response;
        this.httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    }

    /**
     * The message goes both to Throwable, for logs and getMessage(), and into the second slot of
     * the body.
     */
    public TSMException(String message) {

        super(message);

        this.response = new TSMResponse("TSM-ERROR-000", message, "Check the server status");
    }

    /**
     * The third body slot gets the enum constant name, e.g. HttpStatus.NOT_FOUND yields
     * "NOT_FOUND".
     */
    public TSMException(HttpStatus httpStatus) {

        this.httpStatus = httpStatus;
        response = new TSMResponse("TSM-ERROR-000", "Server Error", httpStatus.name());
    }

    /**
     * The body status comes from the code, e.g. Code.NO_AUTHORITY (600 + 13) gives
     * "TSM-ERROR-613". The fixed text goes second and the description third. The Code-only
     * constructor below places these two the other way round.
     */
    public TSMException(HttpStatus httpStatus, TSMException.Code code) {

        this.httpStatus = httpStatus;
        this.code = code;
        response = new TSMResponse(code.getStatus(), "Client check this Error", code.getDescription());
    }

    /**
     * Same as the constructor above, but the caller's message fills the second slot in place of
     * the fixed text.
     */
    public TSMException(HttpStatus httpStatus, TSMException.Code code, String message) {

        this.httpStatus = httpStatus;
        this.code = code;
        response = new TSMResponse(code.getStatus(), message, code.getDescription());
    }

    public TSMException(HttpStatus httpStatus, TSMResponse response) {

        this.response = response;
        this.httpStatus = httpStatus;
    }

    /**
     * Example: BAD_REQUEST with "bad id" builds ("TSM-ERROR-000", "bad id", "BAD_REQUEST").
     * getMessage() stays null because super is not given the message.
     */
    public TSMException(HttpStatus httpStatus, String message) {

        this.httpStatus = httpStatus;
        this.response = new TSMResponse("TSM-ERROR-000", message, httpStatus.name());
    }

    /**
     * initCause succeeds because the no-argument super constructor leaves the cause unset. e must
     * not be null, since e.getMessage() is read for the body.
     */
    public TSMException(HttpStatus httpStatus, Exception e) {

        this.initCause(e);
        this.httpStatus = httpStatus;
        this.response = new TSMResponse("TSM-ERROR-000", e.getMessage(), "Check the server status");
    }

    /**
     * Same as the previous constructor, but the status stays at the 500 default.
     */
    public TSMException(Exception e) {

        this.initCause(e);
        this.response = new TSMResponse("TSM-ERROR-000", e.getMessage(), "Check the server status");
    }

    /**
     * The caller's message becomes this exception's message and the third body slot. The wrapped
     * exception's own message goes in the second slot.
     */
    public TSMException(Exception e, String message) {

        super(message);

        this.initCause(e);

        this.response = new TSMResponse("TSM-ERROR-000", e.getMessage(), message);
    }

    /**
     * The description becomes both the Throwable message and the second body slot, e.g.
     * Code.FILE_NOT_FOUND gives status "TSM-ERROR-862".
     */
    public TSMException(TSMException.Code code) {

        super(code.getDescription());
        this.code = code;
        this.response = new TSMResponse(code.getStatus(), code.getDescription(), "Client check this Error");
    }

    public TSMException(TSMException.Code code, String message) {

        super(message);
        this.code = code;
        this.response = new TSMResponse(code.getStatus(), message, code.getDescription());
    }

    /**
     * Produces exactly the same state as the (Code, String) constructor. Only the parameter order
     * differs.
     */
    public TSMException(String message, TSMException.Code code) {

        super(message);
        this.code = code;
        this.response = new TSMResponse(code.getStatus(), message, code.getDescription());
    }

    /**
     * super(e) sets the cause directly, so initCause is not needed. By Throwable's rules,
     * getMessage() then returns e.toString(), while the body uses e.getMessage().
     */
    public TSMException(Exception e, TSMException.Code code) {

        super(e);
        this.code = code;
        this.response = new TSMResponse(code.getStatus(), e.getMessage(),code.getDescription());
    }

    /**
     * add appends rather than replaces, so calling twice with the same key keeps both values.
     */
    public void putHeader(String key, String value){
        this.header.add(key, value);
    }

    public HttpStatus getHttpStatus() {
        return this.httpStatus;
    }

    public TSMResponse getResponse() {
        return this.response;
    }

    /**
     * Returns the live object, so changes the caller makes to it show up in this exception.
     */
    public HttpHeaders getHeader() {
        return this.header;
    }

    public TSMException.Code getCode() {
        return this.code;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setResponse(TSMResponse response) {
        this.response = response;
    }

    /**
     * Replaces the whole header set. Passing null makes any later putHeader call throw a
     * NullPointerException.
     */
    public void setHeader(HttpHeaders header) {
        this.header = header;
    }

    public void setCode(TSMException.Code code) {
        this.code = code;
    }

    /**
     * Constants reference earlier constants' getCode(), which works only because enum constants
     * are created in declaration order. A band's base constant must be declared before its
     * members. Each base constant shares its number with the first member that adds nothing to it.
     */
    public enum Code {
       // * TSM-ERROR-구간: 번호 대역별 설정
       // * 컴포넌트/모듈 구분하여 할당
        
        COMMON("COMMON", 600),

        /**
         * Equals COMMON's 600, so both constants report "TSM-ERROR-600". Code numbers are not
         * unique per constant, so callers must compare constants rather than numbers or status
         * strings.
         */
        SESSION_CREATE_FAIL("SESSION_CREATE_FAIL", COMMON.getCode()),
        SESSION_CHECK_FAIL("SESSION_CHECK_FAIL", COMMON.getCode() + 1),

        DB_SELECT_FAIL("DB_SELECT_FAIL", COMMON.getCode() + 2),
        DB_INSERT_FAIL("DB_INSERT_FAIL", COMMON.getCode() + 3),
        DB_UPDATE_FAIL("DB_UPDATE_FAIL", COMMON.getCode() + 4),
        DB_DELETE_FAIL("DB_DELETE_FAIL", COMMON.getCode() + 5),
        DB_IMPORT_FAIL("DB_IMPORT_FAIL", COMMON.getCode() + 6),
        DB_INIT_FAIL("DB_INIT_FAIL", COMMON.getCode() + 7),
        DB_EXPORT_FAIL("DB_EXPORT_FAIL", COMMON.getCode() + 8),
        DB_HAS_NO_THAT_DATA("DB_HAS_NO_THAT_DATA" , COMMON.getCode() + 9),

        DATABASE_CONNECTION_FAIL("DATABASE_CONNECTION_FAIL", COMMON.getCode() + 10),
        FRAMEWORK_ERROR("FRAMEWORK_ERROR", COMMON.getCode() + 11),
        SESSION_DESTROY_FAIL("SESSION_DESTROY_FAIL", COMMON.getCode() + 12),

        NO_AUTHORITY("NO_AUTHORITY", COMMON.getCode() + 13),

        ALARM_REGISTER_ERROR("ALARM_REGISTER_ERROR", COMMON.getCode() + 14),

        LOG_CONFIRM_NOTI_ERROR("LOG_CONFIRM_NOTI_ERROR", COMMON.getCode() + 15),
        ALARM_TRANSFER_NOTI_ERROR("ALARM_TRANSFER_NOTI_ERROR", COMMON.getCode() + 16),
        OFS_CLOSE_NOTI_ERROR("OFS_CLOSE_NOTI_ERROR", COMMON.getCode() + 17),

        GET_MQSERVICE_FAIL("GET_MQSERVICE_FAIL", COMMON.getCode() + 18),
        SEND_EMAIL_FAIL("SEND_EMAIL_FAIL", COMMON.getCode() + 19),
        DUPLICATE_NAME("DUPLICATE_NAME", COMMON.getCode() + 20),

        SEND_MQ_NOTI_ERROR("SEND_MQ_NOTI_ERROR", COMMON.getCode() + 21),

        /**
         * The numbers jump from +21 to +30, so 622 to 629 are unassigned. The next group starts at
         * +50 (650).
         */
        DB_SERVICE_UNAVAILABLE("DB_SERVICE_UNAVAILABLE",COMMON.getCode() + 30),
        SESSION_SERVICE_UNAVAILABLE("SESSION_SERVICE_UNAVAILABLE", COMMON.getCode() + 31),
        SESSION_INFO_UNAVAILABLE("SESSION_INFO_UNAVAILABLE", COMMON.getCode() + 32),
        
        SQL_ERROR("SQL_ERROR", COMMON.getCode() + 50),
        /**
         * Some descriptions are prose rather than the constant name. getDescription() returns this
         * text, e.g. "fail to encoding" for status "TSM-ERROR-651".
         */
        ENCODING_ERROR("fail to encoding", COMMON.getCode() + 51),
        SQL_UPDATED_NOTHING("Updated Nothing", COMMON.getCode() + 52),
        INVALID_UNIT("INVALID_UNIT", COMMON.getCode() + 53),
        READ_REGISTRY_ERROR("READ_REGISTRY_ERROR", COMMON.getCode() + 54),
        SQL_CONSTRAINT_ERROR("SQL_CONSTRAINT_ERROR",COMMON.getCode() + 55),
        NO_AUTHENTICATION_HEADER("NO AUTHENTICATION_HEADER",COMMON.getCode() + 56),

        /**
         * Second band at 700. LOGIN_ID_ERROR shares 700 with it, and the members run through 711.
         */
        USER("USER", 700),

        LOGIN_ID_ERROR("LOGIN_ID_ERROR", USER.getCode()),
        LOGIN_PASSWORD_ERROR("LOGIN_PASSWORD_ERROR", USER.getCode() + 1),
        DUPLICATE_LOGIN("DUPLICATE_LOGIN", USER.getCode() + 2),
        NOT_EXIST_UID_INFO("NOT_EXIST_UID_INFO", USER.getCode() + 3),
        USER_LOCK("USER_LOCK", USER.getCode() + 4),
        USER_ALREADY_LOCKED("USER_ALREADY_LOCKED", USER.getCode() + 5),
        NEED_PASSWORD_UPDATE("NEED_PASSWORD_UPDATE", USER.getCode() + 6),
        DIFFERENT_PARAMETER("DIFFERENT_PARAMETER", USER.getCode() + 7),
        NEED_PASSWORD_COMPLEXITY("NEED_PASSWORD_COMPLEXITY", USER.getCode() + 8),
        DUPLICATE_CONFIGMANAGER_LOGIN("DUPLICATE_CONFIGMANAGER_LOGIN", USER.getCode() + 9),
        ADMINISTRATOR_USE_CONFIGMANAGER("ADMINISTRATOR_USE_CONFIGMANAGER", USER.getCode() + 10),
        CONCURRENT_USER_LIMIT("CONCURRENT_USER_LIMIT", USER.getCode() + 11),
        
        
        /**
         * Members use +0 to +5 and then +7, so 806 is unassigned. The band ends at 807, below the
         * DDNS base of 850.
         */
        COMPONENT("COMPONENT", 800),
        COMPONENT_NOT_ACTIVE("COMPONENT_NOT_ACTIVE", COMPONENT.getCode()),
        COMPONENT_INSERT_DUPLICATE_DEVICE("COMPONENT_INSERT_DUPLICATE_DEVICE", COMPONENT.getCode()+1),

        COMPONENT_ALREADY_RELEASED("COMPONENT_ALREADY_RELEASED", COMPONENT.getCode()+2),
        COMPONENT_ALREADY_AUTHENTICATION("COMPONENT_ALREADY_AUTHENTICATION", COMPONENT.getCode()+3),
        COMPONENT_CERIFY_FAIL("COMPONENT_CERIFY_FAIL", COMPONENT.getCode()+4),
        COMPONENT_NOT_CERTIFY("COMPONENT_NOT_CERTIFY", COMPONENT.getCode()+5),
        COMPONENT_CONNECT_ERROR("COMPONENT_CONNECT_ERROR", COMPONENT.getCode() + 7),

        /**
         * DDNS sits between COMPONENT (807 highest) and FILE (860), so it has room for ten
         * numbers, 850 to 859.
         */
        DDNS("DDNS", 850),
        DDNS_ALREADY_ACTIVATE("DDNS_ALREADY_ACTIVATE", DDNS.getCode()),
        DDNS_REGISTER_FAIL("DDNS_REGISTER_FAIL", DDNS.getCode()+1),

        FILE("FILE", 860),
        FILE_NOT_SUPPORT_TYPE("FILE_NOT_SUPPORT_TYPE", FILE.getCode()),
        FILE_IO_ERROR("FILE_IO_ERROR", FILE.getCode()+1),
        FILE_NOT_FOUND("FILE_NOT_FOUND", FILE.getCode()+2),
  
        /**
         * Unlike the other bands, its first member starts at +1, giving 901, so no member shares
         * the base number.
         */
        MOBILEWEB("MOBILEWEB", 900),
        MOBILEWEB_MAX_CONNECTION("MOBILEWEB_MAX_CONNECTION", MOBILEWEB.getCode()+1),

        /**
         * Members run from 951 to 980 (+30). They must stay below +50 to avoid reaching
         * MONITORING's 1000.
         */
        FEDERATION_MANAGER("FEDERATION_MANAGER",950),
        FEDERATION_ALREADY_FEDERATED("FEDERATION_ALREADY_FEDERATED",FEDERATION_MANAGER.getCode()+1),
        FEDERATION_JOB_CREATION_FAILED("FEDERATION_JOB_CREATION_FAILED", FEDERATION_MANAGER.getCode()+2),
        FEDERATION_JOB_DUPLICATE("FEDERATION_JOB_DUPLICATE",FEDERATION_MANAGER.getCode()+3),
        FEDERATION_JOB_MODIFICATION_FAILED("FEDERATION_JOB_MODIFICATION_FAILED",FEDERATION_MANAGER.getCode()+4),
        FEDERATION_DATA_PARSING_ERROR("FEDERATION_DATA_PARSING_ERROR",FEDERATION_MANAGER.getCode()+5),
        FEDERATION_SYNC_FAILED("FEDERATION_SYNC_FAILED",FEDERATION_MANAGER.getCode()+6),
        FEDERATION_SYNC_JOB_RUNNING("FEDERATION_SYNC_JOB_RUNNING",FEDERATION_MANAGER.getCode()+7),
        FEDERATION_JOB_DELETION_FAILED("FEDERATION_JOB_DELETION_FAILED",FEDERATION_MANAGER.getCode()+8),
        FEDERATION_JOB_FETCH_FAILED("FEDERATION_JOB_FETCH_FAILED",FEDERATION_MANAGER.getCode()+9),
        FEDERATION_NO_SITE_INFO_AVAILABLE("FEDERATION_NO_SITE_INFO_AVAILABLE",FEDERATION_MANAGER.getCode()+10),
        FEDERATION_INVALID_SYNC_RESPONSE("FEDERATION_INVALID_SYNC_RESPONSE",FEDERATION_MANAGER.getCode()+11),
        FEDERATION_DATA_SAVE_FAILED("FEDERATION_DATA_SAVE_FAILED",FEDERATION_MANAGER.getCode()+12),
        FEDERATION_ADD_SITE_FAILED("FEDERATION_ADD_SITE_FAILED",FEDERATION_MANAGER.getCode()+13),
        FEDERATION_UPDATE_SITE_FAILED("FEDERATION_UPDATE_SITE_FAILED",FEDERATION_MANAGER.getCode()+14),
        FEDERATION_DELETE_SITE_FAILED("FEDERATION_DELETE_SITE_FAILED",FEDERATION_MANAGER.getCode()+15),
        FEDERATION_CYCLIC_DEPENDENCY("FEDERATION_CYCLIC_DEPENDENCY",FEDERATION_MANAGER.getCode()+16),
        FEDERATION_DUPLICATE_SITE("FEDERATION_DUPLICATE_SITE",FEDERATION_MANAGER.getCode()+17),
        FEDERATION_NOT_DIRECTLY_FEDERATED("FEDERATION_NOT_DIRECTLY_FEDERATED",FEDERATION_MANAGER.getCode()+18),
        FEDERATION_CURRENT_SYSTEM_IP("FEDERATION_CURRENT_SYSTEM_IP",FEDERATION_MANAGER.getCode()+19),
        FEDERATION_SYNC_JOB_ALREADY_ENABLED("FEDERATION_SYNC_JOB_ALREADY_ENABLED",FEDERATION_MANAGER.getCode()+20),
        FEDERATION_SYNC_JOB_ALREADY_PAUSED("FEDERATION_SYNC_JOB_ALREADY_PAUSED",FEDERATION_MANAGER.getCode()+21),
        FEDERATION_ADDCONSUMER_FAILED("FEDERATION_ADDCONSUMER_FAILED",FEDERATION_MANAGER.getCode()+22),
        FEDERATION_SYNC_JOB_IN_PROGRESS("FEDERATION_SYNC_JOB_IN_PROGRESS",FEDERATION_MANAGER.getCode()+23),
        FEDERATION_INVALID_RESPONSE_FED_SITE("FEDERATION_INVALID_FEDERATED_SITE_RESPONSE",FEDERATION_MANAGER.getCode()+24),
        FEDERATION_SYSTEM_OID_UPDATED_FAILED("FEDERATION_SYSTEM_OID_UPDATED_FAILED",FEDERATION_MANAGER.getCode()+25),
        FEDERATION_CONNECTION_HOST_FAIL("FEDERATION_CONNECTION_HOST_FAIL",FEDERATION_MANAGER.getCode()+26),
        FEDERATION_EVENT_CONFIG_FAIL("FEDERATION_EVENT_CONFIG_FAIL",FEDERATION_MANAGER.getCode()+27),
        FEDERATION_INVALID_CHILD_UPADTE("FEDERATION_INVALID_CHILD_UPADTE",FEDERATION_MANAGER.getCode()+28),
        FEDERATION_JOB_ADDITION_FAILED("FEDERATION_JOB_ADDITION_FAILED", FEDERATION_MANAGER.getCode()+29),
        FEDERATION_SITE_ID_DIFFERENT("FEDERATION_SITE_ID_DIFFERENT", FEDERATION_MANAGER.getCode()+30),
        
        MONITORING("MONITORING", 1000),
        MONITORING_REQUEST_NULL("MONITORING_REQUEST_NULL", MONITORING.getCode()+1),
        MONITORING_SESSION_TYPE_NULL("MONITORING_SESSION_TYPE_NULL", MONITORING.getCode()+2),
        MONITORING_COMPONENT_MODEL_NULL("MONITORING_COMPONENT_MODEL_NULL", MONITORING.getCode()+3),

        /**
         * The description "WEB_SERVICE_ERROR" differs from the constant name. Members cover 1101
         * to 1109.
         */
        WEBSERVICE("WEB_SERVICE_ERROR", 1100),
        NOT_EXIST_PARENT_UNIT("NOT_EXIST_PARENT_UNIT", WEBSERVICE.getCode()+1),
        INVALID_VALUE("INVALID_VALUE", WEBSERVICE.getCode()+2),
        NOT_PROPER_PARENT_TYPE("NOT_PROPER_PARENT_TYPE", WEBSERVICE.getCode()+3),
        DUPLICATED_MAPPING_ID("DUPLICATED_MAPPING_ID", WEBSERVICE.getCode()+4),
        NOT_EXIST_EVENT_CODE("NOT_EXIST_EVENT_CODE", WEBSERVICE.getCode()+5),
        NOT_EXIST_SENDER_ID("NOT_EXIST_SENDER_ID", WEBSERVICE.getCode()+6),
        WRONG_UNIT_TYPE("WRONG_UNIT_TYPE", WEBSERVICE.getCode()+7),
		OBJECT_MAPPING_ERROR("OBJECT_MAPPING_ERROR", WEBSERVICE.getCode()+8),
		MULTI_FILE_EXIST_ERROR("MULTI_FILE_EXIST_ERROR", WEBSERVICE.getCode()+9),


        /**
         * Members 2001 to 2009 use sentence descriptions, which is what getDescription() returns
         * for them.
         */
        WORKFLOW("WORKFLOW", 2000),
        WORKFLOW_ILLEGAL_CRON_EXPRESSION("ILLEGAL_CRON_EXPRESSION", WORKFLOW.getCode()+1),
        WORKFLOW_NON_EXIST_JOB("NON_EXIST_JOB", WORKFLOW.getCode()+2),
        WORKFLOW_NOT_EXIST_INFO("Not exist meta-information", WORKFLOW.getCode()+3),
        WORKFLOW_CANNOT_CONNECT_MG("Cannot connect to mediagateway", WORKFLOW.getCode()+4),
        WORKFLOW_CANNOT_PARSING("Cannot parsing the message", WORKFLOW.getCode()+5),
        WORKFLOW_CANNOT_SEND_TO_MG("Cannot send the message to mediagateway", WORKFLOW.getCode()+6),
        WORKFLOW_NOT_REGISTERED("Workflow is not registered", WORKFLOW.getCode()+7),
        WORKFLOW_ACTION_EXTERNAL_CONNECTION_ERROR("Action, External device connection error", WORKFLOW.getCode()+8),
        WORKFLOW_ACTION_FAIL("Action, fail to action", WORKFLOW.getCode()+9),

        EVENT("EVENT", 2200),
        EVENT_REGISTERED("EVENT_REGISTERED", EVENT.getCode()+1),
        EVENT_NOT_REGISTERED("EVENT_NOT_REGISTERED", EVENT.getCode()+2),
        EVENT_ACTION_RULE_ENGINE_DB_CONNECTION("Rule engine setting failed by DB connection error", EVENT.getCode()+3),
        EVENT_ACTION_RULE_ENGINE_MQ_SERVICE("Rule engine setting failed by MQ service isn't ready error", EVENT.getCode()+4),

        /**
         * Its description is "EVENT", the same text as EVENT's, so only the status
         * ("TSM-ERROR-2300" vs "TSM-ERROR-2200") tells them apart.
         */
        EXTERNAL("EVENT", 2300),
        EXTERNAL_CHANNEL_REGISTERED("EXTERNAL_CHANNEL_REGISTERED", EXTERNAL.getCode()+1),
        
        /**
         * Declared before the 2500 band, so values() order and ordinal() do not follow numeric
         * order.
         */
        SYSTEM_MANAGER("SYSTEM_MANAGER",3000),
        /**
         * Shares the description "SYSTEM_MANAGER" with its base. Its status "TSM-ERROR-3001" is
         * what sets it apart.
         */
        SYSTEM_MANAGER_GUID("SYSTEM_MANAGER", SYSTEM_MANAGER.getCode()+1),
        SYSTEM_MANAGER_EVENT_ADMIN_FAIL("Event Admin is not working", SYSTEM_MANAGER.getCode()+2),
        
        /**
         * Members SYSTEM_SSL_UPDATE_FAIL to SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE map to 2501 to
         * 2504.
         */
        SYSTEM_SSL_UPDATE("SYSTEM_SSL_UPDATE" , 2500),
        SYSTEM_SSL_UPDATE_FAIL("SYSTEM_SSL_UPDATE_FAIL" , SYSTEM_SSL_UPDATE.getCode() + 1),
        SYSTEM_SSL_GET_FAIL("SYSTEM_SSL_GET_FAIL" , SYSTEM_SSL_UPDATE.getCode() + 2),
        SYSTEM_SSL_GET_CERT_FAIL("SYSTEM_SSL_GET_CERT_FAIL" , SYSTEM_SSL_UPDATE.getCode() + 3),
        SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE("SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE",SYSTEM_SSL_UPDATE.getCode() + 4);


        /**
         * The text passed as the first constructor argument. It is not always equal to name().
         */
        private final String errorDescription;
        /**
         * Built once in the constructor from the number, so it always matches getCode().
         */
        private final String status;
        private final int code;

        /**
         * The number is appended without padding, e.g. 613 becomes "TSM-ERROR-613" and 2001
         * becomes "TSM-ERROR-2001".
         */
        Code(String description, int code) {
            this.errorDescription = description;
            this.code = code;
            this.status = "TSM-ERROR-"+code;
        }

        public String getDescription() {
            return this.errorDescription;
        }

        public String getStatus() {
            return this.status;
        }
        
        /**
         * Later constants read this during enum initialisation to derive their offsets from their
         * band's base.
         */
        public int getCode() {
            return this.code;
        }
    }

}
