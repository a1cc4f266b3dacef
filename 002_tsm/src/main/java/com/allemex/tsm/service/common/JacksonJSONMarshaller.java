/*
 * Converts objects to and from JSON with one shared Jackson mapper that reads JAXB annotations
 * first and Jackson annotations second. Despite the names, unmarshalling produces JSON text and
 * marshalling parses it. Both log any failure and return null instead of throwing, so callers must
 * check for null.
 */
package com.allemex.tsm.service.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonJSONMarshaller
{

	private static final Logger logger = LoggerFactory.getLogger(JacksonJSONMarshaller.class.getName());

	/**
	 * Built once at class load and shared by all callers; Jackson's ObjectMapper may be used from
	 * many threads once it is configured.
	 */
	private static final ObjectMapper combinedObjectMapper = createCombinedObjectMapper();
	
	/**
	 * Serializes obj to JSON; if Jackson fails, the message is logged and null is returned.
	 */
	public static String unmarshalling(Object obj)
	{

		String json = null;
		
		try
		{
			json = combinedObjectMapper.writeValueAsString(obj);
			
		}  catch(JsonProcessingException e)
		{
			logger.error("{}",  e.getMessage());
		}
		
		return json;
	}

	/**
	 * Parses json into valueType. Malformed input or a mapping error is logged and yields null.
	 * Properties that valueType lacks are skipped, because unknown properties do not fail.
	 */
	public static <T> T marshalling(String json, Class<T> valueType)
	{

		T obj = null;
		
		try
		{
			obj = combinedObjectMapper.readValue(json, valueType);
			
		}  catch(IOException e)
		{
			logger.error("{}",  e.getMessage());
		}
		
		return obj;

	}
	
	
	private static ObjectMapper createCombinedObjectMapper()
	{

		// Root wrapping is off in both directions, so an object is written and read as its bare
		// fields, and a one-element array stays a JSON array.
		return new ObjectMapper()

        .disable(SerializationFeature.WRAP_ROOT_VALUE)
        .disable(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED)
        .disable(DeserializationFeature.UNWRAP_ROOT_VALUE)
		.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .setAnnotationIntrospector(createJaxbJacksonAnnotationIntrospector());

    }
	
	private static AnnotationIntrospector createJaxbJacksonAnnotationIntrospector()
	{

		AnnotationIntrospector jacksonIntrospector = new JacksonAnnotationIntrospector();
		AnnotationIntrospector jaxbIntrospector = new JaxbAnnotationIntrospector(TypeFactory.defaultInstance());

		// The JAXB introspector is primary, so where both kinds of annotation describe the same
		// member, the JAXB one wins.
		return AnnotationIntrospector.pair(jaxbIntrospector, jacksonIntrospector);

	}	
}
