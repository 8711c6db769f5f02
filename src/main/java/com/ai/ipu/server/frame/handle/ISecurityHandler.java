package com.ai.ipu.server.frame.handle;

/**
 * 安全处理器
 * 
 */
public interface ISecurityHandler {
	/**
	 * 解密请求数据
	 * 
	 * @param desKey 加密后的密钥
	 * @param data 加密的请求数据
	 */
	String requestDecrypt(String desKey, String data) throws Exception;

	/**
	 * 加密返回数据
	 */
	String responseEncrypt(String data) throws Exception;

	/**
	 * 资源密钥
	 */
	String getResKey() throws Exception;
}
