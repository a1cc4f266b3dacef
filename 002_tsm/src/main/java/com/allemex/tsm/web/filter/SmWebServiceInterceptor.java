/*
 * Times each request and records the result. preHandle stores the start time in milliseconds as a
 * request attribute. postHandle computes the elapsed time and logs it with the service name looked
 * up from the service type that SmRequestAuthenticator put on the request. It then passes the path
 * segments and the elapsed time to WebApiMonitorService. Spring calls postHandle only after the
 * handler completes without throwing, so failed requests are not recorded here.
 */
package com.allemex.tsm.web.filter;

import com.allemex.tsm.configuration.StopWatch;
import com.allemex.tsm.service.monitoring.WebApiMonitorService;
import com.allemex.tsm.service.session.SessionService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * REST API 모니터링 관련 필터
 */
public class SmWebServiceInterceptor extends HandlerInterceptorAdapter {

    private static final Logger logger = LoggerFactory.getLogger("sm.web.monitor");
    private final String KEY_REQUEST_TIMESTAMP = "request_timestamp";
    private final WebApiMonitorService webApiMonitorService;

    public SmWebServiceInterceptor(WebApiMonitorService webApiMonitorService) {
        this.webApiMonitorService = webApiMonitorService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        request.setAttribute(KEY_REQUEST_TIMESTAMP, System.currentTimeMillis());
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        StopWatch stopWatch = new StopWatch("web post handler", StopWatch.LEVEL.debug);

        // Relies on this interceptor's preHandle having set the attribute for the same request.
        long reqTimestamp = (Long)request.getAttribute(KEY_REQUEST_TIMESTAMP);
        long responseMilliTime = System.currentTimeMillis() - reqTimestamp;

        logger.info("[MONITOR] {}.{}, query = {} from {}({}) Response Time : {}ms",
                request.getRequestURL(), request.getMethod(),
                request.getQueryString() != null ? request.getQueryString() : "none",
                request.getRemoteAddr(),
                request.getAttribute(SmRequestAuthenticator.ATTRIBUTE_SESSION_SERVICE_TYPE) == null ? "none" : SessionService.SERVICE_NAME.get(request.getAttribute(SmRequestAuthenticator.ATTRIBUTE_SESSION_SERVICE_TYPE)),
                responseMilliTime);

        // Example: servlet path /v2/events with POST becomes "v2/events/POST", split into ["v2",
        // "events", "POST"].
        String uriString = request.getServletPath().substring(1) + "/" + request.getMethod();
        String [] path = uriString.split("/");
        webApiMonitorService.save(path, responseMilliTime);
        stopWatch.stop();
        // Strictly above 5000 ms; the slow call has already been saved before it is logged.
        if (responseMilliTime > 5000) {
            logger.error("Too long response time detected {} {}", path, responseMilliTime);
        }
    }
}
