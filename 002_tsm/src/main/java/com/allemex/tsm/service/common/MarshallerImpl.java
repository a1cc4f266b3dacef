/*
 * Implements Marshaller with plain Jackson mappers that have no extra annotation setup. The
 * mappers are created by activate, so it must run before either method, or the null fields cause a
 * NullPointerException.
 */
package com.allemex.tsm.service.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.allemex.tsm.model.exception.TSMException;

public class MarshallerImpl implements Marshaller 
{	
	private ObjectMapper xmlMapper  = null;
	private ObjectMapper jsonMapper = null;
	
	public void activate()
	{
		xmlMapper = new XmlMapper();
		jsonMapper = new ObjectMapper();
	}

	/**
	 * Only Jackson processing errors are caught; they become TSMException with
	 * OBJECT_MAPPING_ERROR and the Jackson message.
	 */
	public String marshall(Object obj, boolean bXml ) throws TSMException 
	{	
		try
		{
		   String output;
		   
		   if( bXml )
		   {
			   output = xmlMapper.writeValueAsString(obj);
		   }
		   else
		   {
			   output = jsonMapper.writeValueAsString(obj);
		   }
		   
		   return output;	
		} catch( JsonProcessingException e )
		{
			throw new TSMException(TSMException.Code.OBJECT_MAPPING_ERROR, e.getMessage());
		}
	}

	/**
	 * Unlike marshall, this catches any exception during parsing, not only Jackson's, and wraps it
	 * as OBJECT_MAPPING_ERROR.
	 */
	public Object unmarshall( String data, Class<?> type, boolean bXml ) throws TSMException 
	{
		Object obj = null;
		
		try 
		{	
		   if( bXml )
		   {
			   obj = xmlMapper.readValue(data, type);
		   }
		   else
		   {
			   obj = jsonMapper.readValue(data, type);
		   }		   
		} 
		catch (Exception e) 
		{
		   throw new TSMException(TSMException.Code.OBJECT_MAPPING_ERROR, e.getMessage());
		}
		
		return obj;
	}
	
}
