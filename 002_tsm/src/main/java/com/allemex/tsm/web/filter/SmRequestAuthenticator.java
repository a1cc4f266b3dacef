/*
 * Spring MVC interceptor that admits a request either because the exemption table in
 * SmWebServiceAuthenticationFilter allows it or because it carries a valid HMAC signature bound to
 * a Shiro session. For signed requests, the Authorization header is unpacked into a session ID and
 * a signature, and the secret key is read from that session. The x-ssm-Date header must be close
 * to the current time, and an HmacSHA256 of the decoded URI, query and timestamp must match the
 * signature. The session is then touched and its details copied into request attributes. Every
 * failure throws TSMException instead of returning false, so preHandle either returns true or
 * throws.
 */
package com.allemex.tsm.web.filter;

import com.allemex.tsm.configuration.StopWatch;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.authority.SignEnDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.codec.Hex;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Authentication에 대한 필터.
 */
public class SmRequestAuthenticator extends HandlerInterceptorAdapter {

    private static final Logger logger = LoggerFactory.getLogger(SmRequestAuthenticator.class.getName());

    /**
     * Public attribute names shared by string value; session info and service type are read from
     * the Shiro session and copied under the same names onto the request, where
     * SmWebServiceInterceptor reads the service type.
     */
    public static final String ATTRIBUTE_SECRET_KEY = "secretKey";
    public static final String ATTRIBUTE_SESSION_INFO = "sessionInfo";
    public static final String ATTRIBUTE_USER_LOGIN_ID = "userLoginId";
    public static final String ATTRIBUTE_USER_LOGIN_GUID = "userLoginGuid";
    public static final String ATTRIBUTE_SHIRO_SESSION = "shiroSession";
    public static final String ATTRIBUTE_SESSION_SERVICE_TYPE = "serviceType";
    public static final String ATTRIBUTE_SESSION_EXPIRED_AFTER_SEC = "session-expired-after-sec";
    public static final String ATTRIBUTE_REMOTE_ADDRESS = "session-remote-address";
    public static final String ATTRIBUTE_IS_USER = "isUserLogin";

    /**
     * Request attribute that receives the session ID taken from the Authorization header.
     */
    private static final String SESSION_ID = "sessionId";
    private static final String SSM_TIMESTAMP_HEADER = "x-ssm-Date";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HMAC_SHA256 = "HmacSHA256";
    /**
     * Rejoins the decoded path and query when the signed string is built.
     */
    private static final String QUERY_STRING_SEPERATOR = "?";
    /**
     * A signed request is taken only while its x-ssm-Date (epoch seconds) is this close to now, so a
     * captured request cannot be sent again once that time has passed.
     */
    private static final long SSM_TIMESTAMP_WINDOW_SEC = 15 * 60;

    /**
     * Holds no state of its own here; its exemption table is static.
     */
    private final SmWebServiceAuthenticationFilter authFilter;

    public SmRequestAuthenticator() {
        super();
        this.authFilter = new SmWebServiceAuthenticationFilter();
    }

    @Override
    public boolean preHandle (HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // The watch is stopped only when the check returns normally, not when authentication
        // throws.
        StopWatch stopWatch = new StopWatch("authenticator", StopWatch.LEVEL.debug);
        // A Content-Type containing application/xml is only logged with the caller's address; the
        // request is not rejected here.
        if (request.getContentType() != null && request.getContentType().toLowerCase().contains("application/xml")) {
            logger.error("Check the Content-Type first, Content-Type = {} from {}", request.getContentType(), request.getRemoteAddr());
        }
        // Short-circuit: an exempt URL and method skip the signature check entirely.
        boolean isAuth = authFilter.check(request.getRequestURI(), request.getMethod()) || authenticateRequest(request);
        stopWatch.stop();
        return isAuth;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
    }

    /**
     * The session ID is checked before the timestamp, so an unknown or unauthenticated session
     * fails before freshness or signature are looked at; the session is then loaded a second time
     * to copy its details.
     */
    private boolean authenticateRequest(HttpServletRequest request) {
        String [] splittedHeader = validateAuthHeaderFormat(request);
        StopWatch stopWatchHashing = new StopWatch("HMAC hashing", StopWatch.LEVEL.debug);
        String secretKey = getSecretKeyValueWithSessionID(splittedHeader[0], request);
        String ssmTimeStamp = request.getHeader(SSM_TIMESTAMP_HEADER);
        // A missing x-ssm-Date header gives null, which Long.parseLong rejects, so it counts as
        // not fresh.
        if (!isFresh(ssmTimeStamp)) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, "Request date is not current." + request.getRequestURI() + " from " + request.getRemoteAddr());
        }

        // Example: URI /v2/a%20b, query k=1+2 and x-ssm-Date 500 give the signed string "/v2/a
        // b?k=1 2:500".
        if (!doCompareSignature(secretKey, getDecodedUrl(request) + ":" + ssmTimeStamp, splittedHeader[1])) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, "Request signature does not match with request signature." + request.getRequestURI() + " from " + request.getRemoteAddr());
        }
        stopWatchHashing.stop();

        StopWatch stopWatchLoadSession = new StopWatch("load session", StopWatch.LEVEL.debug);
        // The request URI goes into the parameter named queryString and is used only in the error
        // message.
        Session session = loadSessionInformation(splittedHeader[0], request.getRequestURI(), request.getRemoteAddr());

        request.setAttribute(ATTRIBUTE_SESSION_INFO, session.getAttribute(ATTRIBUTE_SESSION_INFO));
        request.setAttribute(ATTRIBUTE_SHIRO_SESSION, session);
        request.setAttribute(SESSION_ID, splittedHeader[0]);
        request.setAttribute(ATTRIBUTE_SESSION_SERVICE_TYPE, session.getAttribute(ATTRIBUTE_SESSION_SERVICE_TYPE));
        // Shiro timeouts are in milliseconds; 1800000 becomes 1800 seconds.
        request.setAttribute(ATTRIBUTE_SESSION_EXPIRED_AFTER_SEC, session.getTimeout() / 1000);
        stopWatchLoadSession.stop();
        return true;
    }

    /**
     * The decoded header must be "sessionId:signature". The split limit of 2 keeps any later
     * colons inside the signature, so "abc:12:ef" gives ["abc", "12:ef"], while a value with no
     * colon gives one element and is rejected.
     */
    private String [] validateAuthHeaderFormat(HttpServletRequest request) {
        if (request.getHeader(HEADER_AUTHORIZATION) == null) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.NO_AUTHENTICATION_HEADER, "It hasn't Server signature at " + request.getRequestURI() + " from " + request.getRemoteAddr());
        }
        String [] splittedHeader = extractAuthHeader(request.getHeader(HEADER_AUTHORIZATION), request.getRequestURI(), request.getRemoteAddr()).split(":", 2);
        if (splittedHeader.length != 2) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, "Signature doesn't have the proper seperator." + request.getRequestURI() + "from " + request.getRemoteAddr());
        }

        return splittedHeader;
    }

    /**
     * Both parts are percent-decoded before signing, so the client must sign the decoded form. The
     * query is appended only when non-null, so an empty query string still adds a trailing "?".
     */
    private String getDecodedUrl(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        String queryStr = request.getQueryString();
        try {
            requestURI = URLDecoder.decode(requestURI, "UTF-8");
            if (queryStr != null) {
                queryStr = URLDecoder.decode(queryStr, "UTF-8");
                requestURI = requestURI + QUERY_STRING_SEPERATOR + queryStr;
            }
            return requestURI;
        } catch (UnsupportedEncodingException e) {
            logger.error("[AUTHENTICATION] {}", e.getMessage());
            throw new TSMException(HttpStatus.UNAUTHORIZED, requestURI + " from " + request.getRemoteAddr());
        }
    }

    /**
     * The header must be "<scheme> <value>", with the scheme exactly one of the four names
     * (case-sensitive). The value is passed to SignEnDecoder.decodeUTF; a decode error maps to
     * 400, and a missing space or unknown scheme maps to 401.
     */
    private String extractAuthHeader(String header, String requestURI, String remoteAddr) {
        String[] splittedHeader = header.split(" ", 2);

        if (splittedHeader.length == 2) {
            if (Arrays.asList("TSMC", "TSM2", "TSM", "TSMC2").contains(splittedHeader[0])) {
                try {
                    return SignEnDecoder.decodeUTF(splittedHeader[1]);
                } catch (UnsupportedEncodingException e) {
                    throw new TSMException(HttpStatus.BAD_REQUEST, "Invalid Authentication Header[TSM,TSMC]");
                }
            }
        }
        throw new TSMException(HttpStatus.UNAUTHORIZED, "Signature doesn't have the proper seperator." + requestURI + "from " + remoteAddr);
    }

    private String getSecretKeyValueWithSessionID(String sessionID, HttpServletRequest request) {

        try {
            // Builds a Subject from the client-supplied session ID; an ID with no matching session
            // surfaces as UnknownSessionException and becomes a 401.
            Subject subject = new Subject.Builder().sessionId(sessionID).buildSubject();
            if (!subject.isAuthenticated()) {
                throw new TSMException(HttpStatus.UNAUTHORIZED, sessionID + " is unauthenticated. from " + request.getRemoteAddr() + " to " + request.getRequestURI());
            }
            Session session = subject.getSession();
            String secretAccessKey = (String) session.getAttribute(ATTRIBUTE_SECRET_KEY);

            return secretAccessKey;
        } catch (UnknownSessionException e) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, e.getMessage());
        }
    }

    private Session loadSessionInformation(String sessionID, String queryString, String remoteAddr) {
        Subject subject = new Subject.Builder().sessionId(sessionID)
                .buildSubject();
        // The session must still be authenticated and must hold session info; touch() then
        // refreshes its last-access time so an active client keeps it alive.
        if (subject.isAuthenticated() && subject.getSession().getAttribute(ATTRIBUTE_SESSION_INFO) != null) {
            Session session = subject.getSession();
            session.touch();
            return session;
        } else {
            throw new TSMException(HttpStatus.UNAUTHORIZED, "No session information of [" + sessionID + "] URI=" + queryString + " from " + remoteAddr);
        }
    }

    /**
     * The absolute difference accepts stamps both behind and ahead of now. With now at 10000 s, a
     * stamp of 9200 (800 s off) is fresh and 8000 (2000 s off) is not. Any non-numeric or null
     * value returns false.
     */
    private boolean isFresh(String ssmTimeStamp) {
        try {
            return Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ssmTimeStamp)) <= SSM_TIMESTAMP_WINDOW_SEC;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * MessageDigest.isEqual compares the full byte arrays without stopping at the first
     * difference. Because the comparison is byte for byte, the hex case sent by the client must
     * match the encoder's output exactly.
     */
    private boolean doCompareSignature (String secretAccessKey, String qString, String requestSignature) {
        String encodedSignature = encodeRequest(secretAccessKey, qString);
        return MessageDigest.isEqual(encodedSignature.getBytes(StandardCharsets.UTF_8),
                requestSignature.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The secret string's UTF-8 bytes form the HMAC key, and the 32-byte HmacSHA256 result is
     * hex-encoded into 64 characters. Each checked failure is logged and rethrown as TSMException
     * carrying only its message.
     */
    private String encodeRequest(String secretAccessKey, String data) {
        try {
            byte[] byteSecretAccessKey = secretAccessKey.getBytes("UTF-8");
            SecretKeySpec spec = new SecretKeySpec(byteSecretAccessKey, HMAC_SHA256);
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(spec);
            byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
            secretAccessKey = Hex.encodeToString(rawHmac);
            return secretAccessKey;
        } catch (NoSuchAlgorithmException e) {
            logger.error("[FAIL] No Such algorithm exception " + e.getMessage());
            throw new TSMException(e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error("[FAIL] Invalid Key Exception while authenticating signature - {}", e.getMessage());
            throw new TSMException(e.getMessage());

        } catch (IllegalStateException e) {
            logger.error("[FAIL] IllegalStateException Exception while authenticating signature - {}", e.getMessage());
            throw new TSMException(e.getMessage());

        } catch (UnsupportedEncodingException e) {
            logger.error("[FAIL] UnsupportedEncodingException Exception while authenticating signature - {}", e.getMessage());
            throw new TSMException(e.getMessage());
        }
    }
}
