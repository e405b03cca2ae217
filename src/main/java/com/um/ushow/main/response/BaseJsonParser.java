/*
 * Base for JSON parsers, with lenient readers that turn missing keys into defaults.
 */
package com.um.ushow.main.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonParser {

	public abstract void parser(JSONObject object) throws Exception;

	/**
	 * Returns "" when the key is absent, the value is empty, or it reads null in any case and with
	 * surrounding spaces, e.g. " NULL ".
	 */
	public static final String getString(JSONObject object, String key)
			throws JSONException {
		String ret = "";
		if (!object.has(key)) {
			return ret;
		}
		ret = object.getString(key);

		if (TextUtils.isEmpty(ret)) {
			ret = "";
		} else if (ret.trim().toLowerCase().equals("null")) {
			ret = "";
		}
		return ret;
	}

	/**
	 * A missing key gives 0; a present non-numeric value still throws JSONException.
	 */
	public static final int getInteger(JSONObject object, String key)
			throws JSONException {
		int ret = 0;
		if (!object.has(key)) {
			return ret;
		}
		ret = object.getInt(key);
		return ret;
	}
}
