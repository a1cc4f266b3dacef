/*
 * Builds and decodes request credentials: HMAC-SHA256 signatures over "uri:time" keyed by a
 * secret, salted SHA-256 password hashes in uppercase hex, and Base64 of UTF-8 text. The instance
 * methods share the time stored by setDate(), and encrypt() uses that time when it is called
 * without one, so setDate() must run first on the same instance for that path.
 * makeAuthentication() chains encryption() and encodeingUTF() into a Base64 "userId:signature"
 * token.
 */
package com.allemex.tsm.service.authority;

import com.allemex.tsm.service.common.Cryptography;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.codec.Hex;
import org.apache.shiro.crypto.hash.SimpleHash;

public class SignEnDecoder {

	/**
	 * Created lazily by getInstance(). Callers of getInstance() share this instance and the time
	 * it stores.
	 */
	private static SignEnDecoder signEnDecoder = null;
	/**
	 * Epoch milliseconds as a decimal string, null until setDate() runs.
	 */
	private String time = null;
	public final static String SECRET_KEY = "<SECRET_KEY>";
	
	 public static SignEnDecoder getInstance(){
	  if(signEnDecoder ==null){
	   signEnDecoder = new SignEnDecoder();
	  }
	  return signEnDecoder;
	}
	
	public String getDate(){
		return this.time;
	}
	
	 public String setDate(){
		 Long now = Calendar.getInstance().getTimeInMillis();
		 this.time = now.toString();
		 System.out.println("Set DateTime = "+this.time);
		 return this.time;
	 }
	
	
	 /**
	  * Returns SECRET_KEY whatever userID is passed.
	  */
	 public String getSecretKey(String userID) throws UnsupportedEncodingException{
		 final String secret  = SECRET_KEY;
		 return secret;
	 }
	 
	 /**
	  * The signature is the HMAC-SHA256 of the UTF-8 message, written as 64 hex characters; for
	  * uri "/a" and time "100" the message is "/a:100". If time is empty and setDate() was never
	  * called, string concatenation makes the message end in "null".
	  */
	 public String encrypt(String uri, String time, String secretKey) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		 
		 final String secret = secretKey;
		 String message = "";

		 SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
		 Mac mac = Mac.getInstance("HmacSHA256");
		 mac.init(signingKey);
		 
		 // falls back to the time stored by setDate() when none is given
		 if(time!=null && !time.equals("")){
			 message = uri +":"+ time;
		 }else{
			 message = uri +":"+ this.time; 
		 }
		
		 byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
		 String signature 	= Hex.encodeToString(rawHmac);
		
		 System.out.println("HMAC encrypt["+message+"] = "+signature);
		 return signature;
	 }
	
	
	/**
	 * secretKey is the salt of a single SHA-256 pass. Each digest byte becomes two hex digits,
	 * with a leading zero for values below 0x10, so 0x0A gives "0a". The result is then
	 * uppercased, 64 characters in all.
	 */
	public String encryptSha256( String pwd,  String secretKey){
		String value ="";
		byte[] byte1 = new SimpleHash("SHA-256",pwd , secretKey).getBytes();
		
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byte1.length; i++) {
			String hex = Integer.toHexString(0xff & byte1[i]);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		value =hexString.toString().toUpperCase();
		
		return value;
	}

	 public String encodeUTF(String value) throws UnsupportedEncodingException{
		 byte[] result = value.getBytes("UTF-8");
		 String encodedResult= Base64.encodeToString(result);
		 System.out.println("FIANL : " + encodedResult);
		 
		 return encodedResult;
	 }
	 
	 

	 /**
	  * Inverse of encodeUTF: "YWI=" decodes back to "ab".
	  */
	 public static String decodeUTF(String value) throws UnsupportedEncodingException{
		return Base64.decodeToString(value.getBytes("US-ASCII"));
	 }
	 
	
	  /**
	   * Hashes with no salt, then passes the hex digest to Cryptography.encrypt and returns its
	   * result.
	   */
	  public String  encryptPwd(String pwd)  {
		  String sha2Encryted  = this.encryptSha256(pwd,null);
		  
		  Cryptography crypto = new Cryptography();
		  String enc =  crypto.encrypt(sha2Encryted);
		  System.out.println("enc value = "+enc);
		 
		  return enc;
	 }

	 public static String encodeingUTF(String value) throws UnsupportedEncodingException{
		 byte[] result = value.getBytes("UTF-8");
		 String encodedResult= Base64.encodeToString(result);
		 System.out.println("FIANL : " + encodedResult);
		 
		 return encodedResult;
	 }
	 
	 /**
	  * Static form of encrypt() without the stored-time fallback or the logging; a null time
	  * yields a message ending in ":null".
	  */
	 public static String encryption(String uri, String time, String secretKey) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		 
		 final String secret = secretKey;
		 String message = uri +":"+ time;
		 
		 SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
		 Mac mac = Mac.getInstance("HmacSHA256");
		 mac.init(signingKey);
		 
		 byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
		 String signature 	= Hex.encodeToString(rawHmac);
		 
		 return signature;
	 }
	 
	 /**
	  * userPW is used directly as the HMAC key. Any exception is printed and null is returned.
	  */
	 public static String makeAuthentication(String url, String time, String userId, String userPW) {
		 String encryptVal = null;
		 String authenticate = null;
		 
		 try {
			 encryptVal = encryption(url, time, userPW);
			 authenticate = encodeingUTF(userId + ":" + encryptVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		 return authenticate;
	 }

}
