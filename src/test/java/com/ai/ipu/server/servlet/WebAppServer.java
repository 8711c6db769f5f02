/*
 * Starts one embedded Jetty on a free port and sends form POSTs to it. The server runs the
 * project's web.xml over the test web root. start is lazy and synchronized, so every test in the
 * JVM shares that single server, which is never stopped. setConfig edits the configuration map the
 * server reads, and clientKey does what a client does to send a DES key wrapped with RSA.
 */
package com.ai.ipu.server.servlet;

import com.ai.ipu.basic.cipher.RSA;
import com.ai.ipu.server.config.MobileConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用：在内嵌Jetty中运行本项目的web.xml（web根目录为src/test/webapp），并发送HTTP请求
 */
public class WebAppServer {
	/**
	 * Null until the first start; afterwards it holds the local URL with the port Jetty picked.
	 */
	private static String baseUrl;

	public static synchronized String start() throws Exception {
		if (baseUrl == null) {
			// Port 0 lets the system choose a free port; the real port is read back from the
			// connector after start.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/");
			context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			context.setResourceBase("src/test/webapp");
			// Classes are loaded from the test class path first, so the MobileConfig that
			// setConfig edits is the same class the servlets read.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return baseUrl;
	}

	/**
	 * POST表单参数（名称、值交替），cookie可为null
	 */
	public static byte[] postBytes(String path, String cookie, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			// Only values are encoded; names are appended as they are. An odd number of params
			// throws ArrayIndexOutOfBoundsException on params[i + 1].
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// Calling start on every request starts the server on first use.
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Responses of 400 or above are read from the error stream, so tests can assert on error
		// bodies. getErrorStream can give null when there is no body, which the loop checks;
		// try-with-resources skips closing a null resource.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			byte[] buf = new byte[4096];
			int len;
			while (in != null && (len = in.read(buf)) != -1) {
				result.write(buf, 0, len);
			}
		}
		return result.toByteArray();
	}

	/**
	 * 修改server-config.xml读入的配置项
	 */
	@SuppressWarnings("unchecked")
	public static void setConfig(String name, String value) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("name", name);
		config.put("value", value);
		((Map<String, Object>) MobileConfig.getConfig()).put(name, config);
	}

	/**
	 * 客户端：用private_key的公钥加密DES密钥，作为参数key发送
	 */
	public static String clientKey(String desKey) throws Exception {
		// The public key is rebuilt from the private CRT key's modulus and public exponent, so
		// only the private_key resource is needed.
		RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) RSA.loadPrivateKey(WebAppServer.class.getResourceAsStream("/private_key"));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())));
		// The RSA ciphertext is sent as Base64 text.
		return Base64.getEncoder().encodeToString(rsa.doFinal(desKey.getBytes("UTF-8")));
	}

	public static String post(String path, String... params) throws Exception {
		return new String(postBytes(path, null, params), "UTF-8");
	}
}
