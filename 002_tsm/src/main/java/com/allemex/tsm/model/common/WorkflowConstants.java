package com.allemex.tsm.model.common;

/**
 * Maps an event status code to a display name.
 */
public class WorkflowConstants implements Constants {
	public static String getEventStatusName( long status ) {
		// The cast keeps only the low 32 bits, so a status of 4294967297 becomes 1 and returns
		// "New User Event".
		switch ( (int) status ) {
			case 1:
				return "New User Event";
			case 2:
				return "New Device Event";
			case 4:
				return "Transfer Event";
			case 16:
				return "Confirm Event";
			case 32:
				return "Close Event";
			default:
				break;
		}
		return "";
	}
}
