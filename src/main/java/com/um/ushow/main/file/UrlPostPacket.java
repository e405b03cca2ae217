/*
 * Turns a server path into an HttpPost against host UShow.tagText on UShow.defaultPort, with the
 * body taken from createEntity, which subclasses override. Encryption is on by default, and
 * subclasses read the flag through isEncrypted.
 */
package com.um.ushow.main.file;

import com.um.ushow.main.UShow;
import com.um.ushow.main.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 通过HttpPost发送的URL请求
 * 
 * 
 * 
 */
public class UrlPostPacket extends Packet {

	/** 默认对传递内容加密 */
	private boolean encrypted = true;
	private URL url;
	private HttpEntity entity;

	/**
	 * 指向任务服务器的地址
	 * 
	 * @param url
	 * @param requestParam
	 */
	private UrlPostPacket(String url, HttpEntity requestParam) {
		try {
			// The path becomes the URL's file part; if the URL is malformed, url stays null and
			// createRequest later fails inside its try.
			this.url = new URL("http", UShow.tagText, UShow.defaultPort, url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.entity = requestParam;
	}

	public UrlPostPacket(String url) {
		this(url, null);
	}

	/**
	 * 根据传入的url和requestParams组成真正用于网络请求的request
	 * 
	 * @return
	 */
	@Override
	final HttpUriRequest createRequest() {
		HttpUriRequest resultRequest = null;
		try {
			// On any exception this returns null, or the post without a body if createEntity
			// threw.
			HttpPost httpMethodEngine = new HttpPost(url.toString());
			resultRequest = httpMethodEngine;
			Logger.log("PostPacket", url.toString());
			httpMethodEngine.setHeader("Accept-Charset", "GB2312,utf-8,UTF-8;q=0.7,*;q=0.7");
			httpMethodEngine.setHeader("Connection", "close");
			// gzip is requested here, which is why HttpTask checks the first two bytes of the
			// response.
			httpMethodEngine.setHeader("Accept-Encoding", "gzip,deflate");
			HttpEntity rParams = createEntity();

			httpMethodEngine.setEntity(rParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultRequest;
	}

	/**
	 * 由子类实现的用于创建真实实体的方法
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected HttpEntity createEntity() throws UnsupportedEncodingException {
		return entity;
	}

	@Override
	public final void setEncrypted(boolean encrypteds) {
		encrypted = encrypteds;
	}

	public final boolean isEncrypted() {
		return encrypted;
	}
}
