/*
 * Spring MVC configuration that registers two handler interceptors and one content-negotiation
 * mapping. Interceptors run before handlers in registration order, so the monitoring interceptor
 * sees each request before the authenticator does. The monitor service is received by constructor
 * injection and passed to that interceptor. The cab extension key is mapped to application/json.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.service.monitoring.WebApiMonitorService;
import com.allemex.tsm.web.filter.SmRequestAuthenticator;
import com.allemex.tsm.web.filter.SmWebServiceInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebServiceConfig extends WebMvcConfigurerAdapter {

	private final WebApiMonitorService webApiMonitorService;

	@Autowired
	public WebServiceConfig(WebApiMonitorService webApiMonitorService) {
		this.webApiMonitorService = webApiMonitorService;
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(new SmWebServiceInterceptor(this.webApiMonitorService));
		registry.addInterceptor(new SmRequestAuthenticator());
	}

	@Override
	public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
		configurer.mediaType("cab", MediaType.APPLICATION_JSON);
	}
}
