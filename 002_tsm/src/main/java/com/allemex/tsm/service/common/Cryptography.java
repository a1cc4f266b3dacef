package com.allemex.tsm.service.common;

import com.allemex.tsm.model.exception.TSMException;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.codec.CodecSupport;
import org.apache.shiro.codec.Hex;
import org.apache.shiro.crypto.AesCipherService;
import org.apache.shiro.util.ByteSource;
import org.springframework.http.HttpStatus;

/*
 This class uses a fixed symmetric key to do encryptions and decryption.
 Use Shiro's AesCipherService to perform encryption and decryption.
 The encrypted value is hex encoded.
 */
public class Cryptography
{
    /**
     * Shared by encrypt and decrypt on this instance.
     */
    private AesCipherService cipher = new AesCipherService();//The Shiro AES impl for encryption/decryption

	/**
	 * Stored as Base64 and decoded to raw key bytes on every call.
	 */
	private static final String key = "jC8sliO0DsqXYwm761nM7A==";

	public String encrypt(String src)
	{
		try 
		{		
			// Output is the hex text of Shiro's ciphertext bytes, which decrypt expects back.
			return Hex.encodeToString(cipher.encrypt(CodecSupport.toBytes(src), Base64.decode(key)).getBytes());
		} catch (Exception e) 
		{
		   // Any failure is reported as an unauthorized login-password error.
		   throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_PASSWORD_ERROR, "Cannot encrypt the code");
		}
	}

	public String decrypt(String src)
	{
		try 
		{
		   // Malformed hex or a mismatched key also ends up in the catch block below.
		   ByteSource bs = cipher.decrypt(Hex.decode(src), Base64.decode(key));
		   
		   if(null == bs)
			   return null;
		   else
		      return CodecSupport.toString(bs.getBytes());
		   
		} catch (Exception e) 
		{
			  throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_PASSWORD_ERROR, "Cannot Decrypt the code");
		}
	}
	
}
