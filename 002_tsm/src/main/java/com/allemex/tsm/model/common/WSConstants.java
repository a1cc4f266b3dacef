/*
 * Holds the set of client agent strings the code accepts, each made of a name and a version such
 * as "CMS/1.60".
 */
package com.allemex.tsm.model.common;

import java.util.HashSet;
import java.util.Set;

public class WSConstants {

	public enum SupportedClientAgents {
		CMS("CMS/1.60"), //	CMS/1.60
		CFG("CFG/1.60"),  //	CFG/1.60
		VMD("VMD/1.60"),
		SCB("SCB/1.60"), 
		VMG("VMG/1.60"), 
		VMM("VMM/1.60"), 
		MG("MG/1.60"); //	MG/1.60
		
		String agent = null;
		private static final Set<String> lookupMap = new HashSet<>();
		
		static {
			// An enum's static block runs after all constants exist, so values() is complete here.
			for ( SupportedClientAgents sca : SupportedClientAgents.values() ) {
				lookupMap.add( sca.getAgent() );
			}
		}
		
		SupportedClientAgents( String id ) {
			agent = id;
		}

		public String getAgent() {
			return agent;
		}

		/**
		 * Matches the whole agent string exactly and is case-sensitive, so "cms/1.60" or "CMS/1.6"
		 * returns false.
		 */
		public static boolean isExist( String s ) {
			return lookupMap.contains( s );
		} 
		
		@Override
		public String toString() {
			return agent;
		}
	}
}
