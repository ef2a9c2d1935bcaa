/*
 * Part of the replacement server (see StubServer): reads the app's AES tokens. The app encrypts
 * with AES/ECB/PKCS5Padding under prefix + tm (yyMMddHHmm), the key zero-padded to 16, 24 or 32
 * bytes, and sends Base64 text.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

	static final String PASSPORT_PREFIX = "YOUR_KEY_PREFIX";
	static final String PUSH_PREFIX = "SECRET";
	static final String THREE_PREFIX = "YOUR_THREE_KEY";

	static String decrypt(String prefix, String tm, String base64) {
		if (base64 == null || tm == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key((prefix + tm).getBytes(StandardCharsets.UTF_8)), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String encrypt(String prefix, String tm, String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key((prefix + tm).getBytes(StandardCharsets.UTF_8)), "AES"));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] key(byte[] raw) {
		int len = raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32;
		return Arrays.copyOf(raw, len);
	}
}
