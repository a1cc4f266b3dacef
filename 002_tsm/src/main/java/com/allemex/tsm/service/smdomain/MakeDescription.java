/*
 * Always returns an empty audit description; no argument affects the result.
 */
package com.allemex.tsm.service.smdomain;

public class MakeDescription {
	public static String makeAuditDescription( long auditType, String className, long classUID, Object... parameters ) {
		
		StringBuilder sb = new StringBuilder();
		
		return sb.toString();	
	}
}
