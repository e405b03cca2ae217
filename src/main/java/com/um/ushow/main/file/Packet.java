/*
 * Base for request descriptions that HttpTask turns into a real request through createRequest.
 */
package com.um.ushow.main.file;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 一个Packet可能是一条指令
 */
abstract class Packet {
	
	/**
	 * The field initializer runs before this body, so a new packet reports 30000.
	 */
	public Packet(){
		this.timeout = 30000;
	}
	
	/**
	 * 使用该Packet构建真正的请求
	 * 
	 * @return
	 */
	abstract HttpUriRequest createRequest();

	/**
	 * 设置提交的内容是否加密
	 * 
	 * @param encrypted
	 *            使用的字符串是否是密文
	 */
	public abstract void setEncrypted(boolean encrypted);
	
	private int timeout = 0;
	
	public int getTimeout() {
		return timeout;
	}
	
}
