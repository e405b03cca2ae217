/*
 * JSON request body that starts with the common parameters under "commparam"; callers add their
 * own fields, and a failed put is only printed.
 */
package com.um.ushow.main.file;

import android.content.Context;

import com.um.ushow.main.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 除SDK数据外提交的数据格式（用户输入的内容需要拼接，这种形式）
 */
public final class CommonParamsJson extends JSONObject {

	public CommonParamsJson(Context context) {
		try {
			this.put("commparam", CommonUtil.buildParamsUrl(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
