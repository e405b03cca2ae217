/*
 * Builds the room-list POST and submits it through RequestQueue, skipping the network entirely
 * when offline. Each send restarts a 60-second timer on a Handler. If the timer fires with no
 * further send, the shared HTTP client is shut down, and the next request builds a new one.
 */
package com.um.ushow.main.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.um.ushow.main.UShow;
import com.um.ushow.main.data.RoomListParser;
import com.um.ushow.main.eventreceiver.NetEvent;

/**
 * 聊房信息获取类
 */
public final class RoomListRequester {
    
    private Context context; // 上下文
    private boolean encrypt = true; // 是否需要加密
    private Handler handler; // 60s无响应则关闭网络
    
    public RoomListRequester(Context context) {
        this.context = context;
        // Handler(Callback) binds to the Looper of the constructing thread, which is where the
        // idle shutdown then runs.
        handler = new Handler(idleCallback);
    }
    
    private final Handler.Callback idleCallback = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            try {
            	HttpTask.shutdown2();
            } catch (Exception e) {
            }
            return true;
        }
        
    };
    
    private int sendRequest(ResponseCallback callback, Packet packet, int id, boolean encrypt) {
        // When offline, error -1000 goes straight to the callback and -1 is returned in place of a
        // task id.
        if (!NetEvent.isNetConnected()) {// 没有网络，无需响应 回调
	    	try {
	            callback.onError(-1000, "", id);
	    	} catch (Exception e) {
	    		e.printStackTrace();
			}
	    	return -1;
        }
        // Removing the pending message before posting keeps a single timer, measured from the
        // latest send.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        // 60s内等待监听是否有反应，无反应关闭网络
        handler.sendEmptyMessageDelayed(1, 60 * 1000);
        // onStart runs on the caller's thread before the task is queued.
        callback.onStart(encrypt);
        packet.setEncrypted(encrypt);
        return RequestQueue.submitRequest(packet, callback, id);
    }
    
    /**
     * 查询房间列表
     */
    public int requestRoomList(Listener listener, int requestId, int pageNow, int pageSize, int lastest) {
    	CommonParamsJson requestData = new CommonParamsJson(context);
    	try {
			requestData.put("pagenow", pageNow);
			requestData.put("pagesize", pageSize);
			requestData.put("timesamp", 0);
		} catch (Exception e) {
		}
        String url = UShow.roomListPath;
        String data = requestData.toString();
        ImageDecoder callback = new ImageDecoder(listener, context, RoomListParser.class);
        String tmpUrl = url;
        boolean encryptData = encrypt;
        StringBuffer sb = new StringBuffer();
        sb.append(tmpUrl);
        // Example with encryption on: the URL becomes roomListPath followed by
        // "?isenc=1&vcpver=24"; the flag in the URL comes from the same value passed to
        // setEncrypted.
        if(encryptData){
        	sb.append("?isenc=1");
        }else{
        	sb.append("?isenc=0");
        }
        url = sb.append("&vcpver=24").substring(0);
        Packet packet = new StringPostPacket(url, data, context, null);
        return sendRequest(callback, packet, requestId, encryptData);
    }
}
