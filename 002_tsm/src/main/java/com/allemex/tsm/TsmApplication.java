/*
 * Starts the Spring Boot application with auto-configuration and component scanning from this
 * package, and with Swagger 2 API documentation enabled.
 */
package com.allemex.tsm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@SpringBootApplication
@EnableSwagger2
public class TsmApplication {

	public static void main(String[] args) {
		SpringApplication.run(TsmApplication.class, args);
	}
}
