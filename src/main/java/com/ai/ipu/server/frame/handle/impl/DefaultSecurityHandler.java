/*
 * Decrypts requests and encrypts responses in two layers. The RSA private key unwraps the DES key
 * sent with each request. That DES key, held per thread, decrypts the request body and later
 * encrypts the response.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.cipher.RSA;
import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.config.MobileConfig;
import com.ai.ipu.server.frame.handle.ISecurityHandler;

import java.security.interfaces.RSAPrivateKey;

import javax.crypto.SecretKey;

/**
 * 默认安全处理<br>
 * <br>
 * RSA/DES
 * 
 */
public class DefaultSecurityHandler implements ISecurityHandler {

	protected static String PRIVATE_KEY_FILE = "private_key";

	protected static RSAPrivateKey privateKey = null;
	static {
		try {
			// Loaded once, at class load, from the classpath resource private_key; a load failure
			// is passed to IpuUtility.error.
			privateKey = RSA.loadPrivateKey(RSA.class.getClassLoader().getResourceAsStream(PRIVATE_KEY_FILE));
		} catch (Exception e) {
			IpuUtility.error(e);
		}
	}
	protected final ThreadLocal<SecretKey> secretKeyThreadLocal = ThreadLocalManager.getThreadLocal(
			"secretKeyThreadLocal", SecretKey.class);

	@Override
	public String requestDecrypt(String desKey, String data) throws Exception {
		// RSA 解密
		desKey = RSA.decrypt(privateKey, desKey);
		// 根据DES密钥 解密
		SecretKey secretKey = DES.getKey(desKey);
		// 设置secretKey
		secretKeyThreadLocal.set(secretKey);
		if (data != null) {
			data = DES.decryptString(secretKey, data);
		}
		return data;
	}

	@Override
	public String responseEncrypt(String data) throws Exception {
		// Uses the key stored by requestDecrypt, so requestDecrypt must have run earlier on the
		// same thread.
		return DES.encryptString(secretKeyThreadLocal.get(), data);
	}

	@NonJavaDoc
	@Override
	public String getResKey() throws Exception {
		return MobileConfig.getValue("resKey");
	}

}
