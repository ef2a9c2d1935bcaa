package com.evnevo.Tools.encrypt;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding encryption with Base64 text out. A key of 16, 24 or 32 bytes is used as
 * it is; any other is padded with zero bytes to the next of those lengths, or cut at 32.
 */
public class AesEcbEncrypt {

	private SecretKeySpec keySpec;

	public AesEcbEncrypt(byte[] key) {
		int intLength = key.length <= 16 ? 16 : (key.length <= 24 ? 24 : 32);
		keySpec = new SecretKeySpec(Arrays.copyOf(key, intLength), "AES");
	}

	public String encrypt(String strText) throws ExcryptException {
		try {
			return encrypt(strText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ExcryptException("Encryption failed: " + e.getMessage(), e);
		}
	}

	/** A charset that the platform lacks is an UnsupportedEncodingException; any other failure an ExcryptException. */
	public String encrypt(String strText, String strCharset) throws ExcryptException, UnsupportedEncodingException {
		byte[] data = strText.getBytes(strCharset);
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(data));
		} catch (Exception e) {
			throw new ExcryptException("Encryption failed: " + e.getMessage(), e);
		}
	}
}
