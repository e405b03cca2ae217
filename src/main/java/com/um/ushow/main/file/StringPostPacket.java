/*
 * Supplies the body of a POST as a string. When encryption is on, the body is the bytes of
 * CipherUtil's encrypted form; otherwise it is a UTF-8 StringEntity. UrlPostPacket.createRequest
 * calls createEntity when the request is built on the task's thread.
 */
package com.um.ushow.main.file;

import android.content.Context;
import android.text.TextUtils;

import com.um.ushow.main.CipherUtil;
import com.um.ushow.main.UShow;
import com.um.ushow.main.util.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * 通过HttpPost发送的字符串请求
 * 
 * 
 * 
 */
public final class StringPostPacket extends UrlPostPacket {
	
	private String content;
	private final String key;
	private final Context context;

	public StringPostPacket(String url, String content, Context context, String key) {
		super(url);
		this.content = content;
		this.context = context;
		// A null or empty key is stored as an empty string, so key is never null.
		if (!TextUtils.isEmpty(key))
			this.key = key;
		else
			this.key = "";
	}


	/**
	 * 由子类实现的用于创建真实实体的方法
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@Override
	protected final HttpEntity createEntity() throws UnsupportedEncodingException {
		Logger.log("StringPostPacket", "Post mContent source  " + content);
		final HttpEntity entities;
		// Because key is never null, this test reduces to encryption being on and context being
		// non-null.
		if (isEncrypted() && context != null && key != null) {
			entities = encryptEntity(content);
		} else {
			Logger.log("StringPostPacket", "Post mContent " + content);
			entities = new StringEntity(content, HTTP.UTF_8);
		}
		return entities;
	}

	/**
	 * 根据传入的字符串（形如参数&....）返回加密后的RequestEntity
	 * 
	 * @param entityContent
	 * @return
	 */
	private static HttpEntity encryptEntity(String entityContent) {
		HttpEntity requestEntity = null;
		String submitContent = null;
		try {
			final byte[] byteArraySource = entityContent.getBytes("UTF-8");
			// The cipher key is derived from UShow.cipherKey through hash and toKey, not from the
			// key field.
			final String keyValue = CipherUtil.hash(UShow.cipherKey);
			submitContent = CipherUtil.encrypt(CipherUtil.toKey(keyValue), byteArraySource);
			// Any exception in these steps leaves the returned entity null.
			requestEntity = new ByteArrayEntity(submitContent.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestEntity;
	}

}
