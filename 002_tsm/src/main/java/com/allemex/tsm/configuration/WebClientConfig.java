/*
 * Provides the application-wide RestTemplate from Spring Boot's builder, so outgoing calls give up
 * after 5000 ms when no connection is made. No read timeout is set here.
 */
package com.allemex.tsm.configuration;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class WebClientConfig {

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder
                .setConnectTimeout(5000)
                .build();
    }

}
