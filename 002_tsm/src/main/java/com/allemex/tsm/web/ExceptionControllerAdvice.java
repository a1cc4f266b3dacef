/*
 * Turns any TSMException thrown by a controller into an HTTP response built from the exception's
 * status, headers and body, logging it as a warning first.
 */
package com.allemex.tsm.web;

import com.allemex.tsm.model.exception.TSMException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ExceptionControllerAdvice {
	private Logger messageLogger = LoggerFactory.getLogger("sm.web.exception");

	@ExceptionHandler(TSMException.class)
	public ResponseEntity<Object> tsmExceptionHandler(TSMException e) {
		messageLogger.warn("TSMException : {}, {}", e.getResponse().toString(), e.getHeader());
		// The client gets exactly the status, headers and body that the exception carries.
		return ResponseEntity.status(e.getHttpStatus()).headers(e.getHeader()).body(e.getResponse());
	}
}
