/*
 * Stand-in for the framework base library's RSA helper (com.ai.ipu.basic, not served by any
 * registry): loads a PKCS#8 private key (PEM text or Base64) and decrypts Base64 text with it.
 */
package com.ai.ipu.basic.cipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSA {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public static RSAPrivateKey loadPrivateKey(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		String text = new String(out.toByteArray(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "");
		byte[] der = Base64.getMimeDecoder().decode(text.trim());
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	public static String decrypt(RSAPrivateKey key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
