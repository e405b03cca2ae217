/*
 * Result contract: receives a parsed ApiResponse with its request id, plus a timeout notice.
 */
package com.um.ushow.main.file;

import com.um.ushow.main.response.ApiResponse;

/**
 * 请求结果的回调接口
 */
public interface Listener {
    void onResult(ApiResponse data,int requestId);
    //请求超时回调
    void onTimeout();
}
