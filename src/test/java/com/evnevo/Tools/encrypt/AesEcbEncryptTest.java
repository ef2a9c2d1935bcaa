/*
 * Encrypts with AesEcbEncrypt and decrypts with the JDK's AES/ECB/PKCS5Padding cipher, so each
 * decryption shows which key bytes the class really used.
 */
package com.evnevo.Tools.encrypt;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Keys of a valid AES length are used as they are, others are zero-padded (or cut) to 16/24/32.
 */
public class AesEcbEncryptTest {

	private static String decrypt(String strBase64, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// The cipher text arrives as Base64, and the plain text is read back as UTF-8.
		return new String(cipher.doFinal(Base64.getDecoder().decode(strBase64)), "UTF-8");
	}

	@Test
	public void keysArePaddedToTheNextValidLength() throws Exception {
		byte[] key25 = ("YOUR_KEY_PREFIX" + "1216045000").getBytes("UTF-8");
		assertEquals(25, key25.length);
		String strEnc = new AesEcbEncrypt(key25).encrypt("token \u00e9");
		// The 25-byte key only decrypts with its copy zero-filled to 32 bytes by Arrays.copyOf.
		assertEquals("token \u00e9", decrypt(strEnc, Arrays.copyOf(key25, 32)));

		byte[] key16 = "SECRET1216045000".getBytes("UTF-8");
		// A 16-byte key is a valid AES length and is used unchanged.
		assertEquals("abc", decrypt(new AesEcbEncrypt(key16).encrypt("abc"), key16));

		byte[] key40 = "0123456789012345678901234567890123456789".getBytes("UTF-8");
		// A 40-byte key works with its first 32 bytes; this also covers the encrypt overload
		// taking an explicit charset.
		assertEquals("abc", decrypt(new AesEcbEncrypt(key40).encrypt("abc", "UTF-8"), Arrays.copyOf(key40, 32)));
	}
}
