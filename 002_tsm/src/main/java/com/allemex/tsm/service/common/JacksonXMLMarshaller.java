/*
 * Converts objects to and from XML with a static XmlMapper built once at class load, combining
 * JAXB and Jackson annotations. The two directions handle errors differently: unmarshalling writes
 * XML and returns null on failure, while marshalling reads XML and throws TSMException.
 */
package com.allemex.tsm.service.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.dataformat.xml.XmlAnnotationIntrospector;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.jaxb.XmlJaxbAnnotationIntrospector;
import com.allemex.tsm.model.exception.TSMException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonXMLMarshaller 
{
	private static final Logger logger = LoggerFactory.getLogger(JacksonXMLMarshaller.class.getName());
	private static XmlMapper xmlMapper = createXMLObjectMapper();
	
	/**
	 * A serialization error is only logged, so the caller receives null.
	 */
	public static String unmarshalling(Object obj)
	{
		String xml = null;
		try 
		{
			xml = xmlMapper.writeValueAsString(obj);
		} catch(JsonProcessingException e)
		{		
			logger.error("{}",  e.getMessage());
		}
		return xml;
	}
	
	/**
	 * Returns the parsed value as a plain Object that callers cast to type. Any IOException,
	 * including malformed XML, is wrapped in TSMException.
	 */
	public static Object marshalling(String xml, Class<?> type)
	{		
		Object obj = null;		
		try 
		{		
            obj = xmlMapper.readValue(xml, type);
		} catch (IOException e)   
		{
		   throw new TSMException(e);
		}
		
		return obj;
	}
	
	private static XmlMapper createXMLObjectMapper() 
	{
		XmlMapper xmlMapper = new XmlMapper();       		
        // The JAXB introspector comes first, so its annotations take precedence over Jackson's
        // when both describe the same member.
        AnnotationIntrospector intr = XmlAnnotationIntrospector.Pair.instance
	        (
            		new XmlJaxbAnnotationIntrospector(TypeFactory.defaultInstance()),
            		new JacksonAnnotationIntrospector()
	   	     );
        
		xmlMapper.setAnnotationIntrospector(intr);
		return xmlMapper;
	}
	
}
