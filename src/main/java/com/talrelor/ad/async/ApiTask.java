/*
 * Runs an API request as a BackgroundTask and reports its outcome to a caller-supplied Handler.
 * onPreExecute and onPostExecute post 0 and 1 to a DialogHandler, which shows and dismisses the
 * progress dialog built in the constructor. doInBackground delegates to doRequest, which
 * subclasses override. handleResponse wraps the outcome in a ResponseData tagged with this task
 * and sends it to callbackHandler with what set to messageCode, leaving code 100 to the subclass's
 * parseResponse.
 */
package com.talrelor.ad.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 接口请求线程
 */
public abstract class ApiTask extends BackgroundTask {

	protected Context context; // context
	protected Handler uiHandler; // 用于显示/关闭进度对话框
	protected Handler callbackHandler; // 回调的handler
	protected HashMap params;
	protected int messageCode; // 消息代码
	protected String message = "";

	protected ProgressDialog progressDialog = null; // dialog
	private boolean dialogEnabled = false; // dialog可用

	/**
	 * Keys are boxed Integers, so lookups go through Integer.valueOf of the code; a code with no
	 * entry yields null text.
	 */
	public HashMap messages = new HashMap(); // 错误代码与提示信息的hashmap对应

	public ApiTask(Context context, Handler callbackHandler) {
        dialogEnabled = true;
        uiHandler = new DialogHandler(this);
        this.callbackHandler = callbackHandler;
        this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);

        // error messages
        messages.clear();
		messages.put(200, "成功");
		messages.put(400, "参数错误");
        messages.put(101, "您的网络出错啦！请检查网络是否连通");
		messages.put(102, "系统返回失败，请您稍后再试。");
	}

    protected final Object doInBackground()
    {
        return doRequest();
    }


    /**
     * 处理接口返回：100 解析数据，101 网络错误，出错时按 102 回调
     */
    public void handleResponse(final int responseCode, final String responseMessage, final String responseData) {
        ResponseData responseMap=new ResponseData();
        Message message=new Message();
        message.what=messageCode;
        responseMap.task = this;
        try {
            switch (responseCode) {
                // Codes other than 100 and 101 send no message to the callback at all.
                default:
                    break;
                case 100:
                    parseResponse(message, responseMap, responseData);
                    break;
                case 101:
                    responseMap.code = 101;
                    responseMap.text = (String) messages.get(Integer.valueOf(responseMap.code));
                    message.obj = responseMap;
                    callbackHandler.sendMessage(message);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseMap.code = 102;
            responseMap.text = (String) messages.get(Integer.valueOf(responseMap.code));
            message.obj = responseMap;
            callbackHandler.sendMessage(message);
        }

    }

    /**
     * 解析返回数据
     */
    protected abstract void parseResponse(Message message, ResponseData responseData, String responseContent)
            throws JSONException;

    public final void setDialogMessage(final CharSequence charsequence)
    {
        progressDialog.setMessage(charsequence);
    }

    protected final void onPostExecute(final Object obj)
    {
        // The task result must be an Integer or null; the default doRequest returns null.
        final Integer integer = (Integer)obj;
        if(dialogEnabled)
            uiHandler.sendEmptyMessage(1);
        super.onPostExecute(integer);
    }


    public void setParams(HashMap _params) {
		this.params = _params;
		// A null map is replaced by an empty one, so params is non-null after this call.
		if (this.params == null)
			this.params = new HashMap();
	}

    protected final void onPreExecute()
    {
        if(dialogEnabled)
            uiHandler.sendEmptyMessage(0);
        super.onPreExecute();
    }

    protected Integer doRequest() {
        return null;
    }

}
