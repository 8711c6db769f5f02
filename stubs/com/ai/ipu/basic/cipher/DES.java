/*
 * Stand-in for the framework base library's DES helper (com.ai.ipu.basic, not served by any
 * registry): a key from an 8-character string, strings encrypted to Base64 text and back.
 */
package com.ai.ipu.basic.cipher;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
	private static final String ALGORITHM = "DES";

	public static SecretKey getKey(String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}

	public static String encryptString(Key key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decryptString(Key key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
