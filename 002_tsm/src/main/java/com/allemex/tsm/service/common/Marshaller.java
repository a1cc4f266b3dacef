/*
 * Contract for turning objects into text and back, where bXml chooses XML instead of JSON.
 */
package com.allemex.tsm.service.common;

import com.allemex.tsm.model.exception.TSMException;

public interface Marshaller 
{	
	String marshall(Object obj, boolean bXml ) throws TSMException;
	Object unmarshall( String data, Class<?> type, boolean bXml) throws TSMException ;

}
