/*
 * A Shiro PasswordService that stores passwords as given and compares them by decrypting both
 * sides with Cryptography.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.service.common.Cryptography;

import org.apache.shiro.authc.credential.PasswordService;

public class SmPasswordService implements PasswordService {

	private Cryptography crypto = new Cryptography();

	@Override
	public String encryptPassword(Object password) throws IllegalArgumentException {
	
		// The value is stored as given, so what is saved is exactly what the caller passed in; a
		// non-String argument throws ClassCastException.
		return (String) password;
	}

	@Override
	public boolean passwordsMatch(Object encryptedLogInPassword, String encryptedStoredPassword) {
		// both passwords are decrypted before they are compared
		String decryptLogInPassword = decryptPassword((char[]) encryptedLogInPassword, crypto);			
		String decryptedStoredPassword = decryptPassword(encryptedStoredPassword, crypto);

		// A null result from either decryption gives false, so a value that cannot be decrypted
		// never matches.
		return decryptLogInPassword != null && decryptedStoredPassword != null && decryptLogInPassword.equals(decryptedStoredPassword);
	}

	/**
	 * The submitted credential arrives as char[] and the stored one as String; both overloads turn
	 * it into a String before calling decrypt.
	 */
	private String decryptPassword(char[] logInEncryptedPassword, Cryptography crypto) {
		return crypto.decrypt(String.valueOf(logInEncryptedPassword));
	}

	private String decryptPassword(String logInEncryptedPassword, Cryptography crypto) {
		return crypto.decrypt(String.valueOf(logInEncryptedPassword));
	}

}
