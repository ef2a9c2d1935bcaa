package com.evnevo.Tools.encrypt;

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
		return encrypt(strText, "UTF-8");
	}

	public String encrypt(String strText, String strCharset) throws ExcryptException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(strText.getBytes(strCharset)));
		} catch (Exception e) {
			throw new ExcryptException("Encryption failed: " + e.getMessage(), e);
		}
	}
}
