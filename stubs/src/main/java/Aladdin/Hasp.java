/*
 * Stand-in for the HASP licence-dongle SDK, which no package registry serves. There is no dongle
 * here: every login and every key query fails with "key not found", so no licence is ever granted.
 */
package Aladdin;

public class Hasp {

	/** The status for "no key found"; 0 would be success. */
	private static final int KEY_NOT_FOUND = 7;

	private int lastError;

	public Hasp(long feature) {
	}

	public boolean login(String vendorCode) {
		lastError = KEY_NOT_FOUND;
		return false;
	}

	public boolean logout() {
		lastError = KEY_NOT_FOUND;
		return false;
	}

	public String getInfo(String scope, String format, String vendorCode) {
		lastError = KEY_NOT_FOUND;
		return null;
	}

	public int getLastError() {
		return lastError;
	}
}
