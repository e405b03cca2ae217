package com.um.ushow.main.file;

import java.nio.ByteBuffer;

/**
 * The first interface to implement for requesting a json. onStart() is
 * called before the request is sent. When the request fails, onError()
 * will callback, otherwise the received data is parsed in parseResponse()
 * and onSuccess() will callback with the result.
 * 
 */
public interface ResponseCallback {
	
	/**
	 * 请求开始时的回调方法。
	 *
	 * @param encryptData 请求数据是否加密。
	 */
	void onStart(boolean encryptData);
	
	/**
	 * 请求成功回调函数
	 * 
	 * @param data
	 *            服务端请求接口返回的
	 * @param requestId
	 */
	void onSuccess(Object data, int requestId);
	
    /**
     *
     * 请求错误回调函数
     * 
     * @param errorCode
     * @param errorMsg
     * @param requestId
     */
    void onError(int errorCode, String errorMsg, int requestId);
    
    /**
     * Called on the background thread once the body has been read in full. The buffer has been
     * flipped, so it runs from position 0 to its limit.
     */
    Object parseResponse(ByteBuffer receiveBuffer, String charset);
	
}
