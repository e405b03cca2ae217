/*
 * Process-wide holder of the app id and the user's profile, used to start an activity with those
 * values packed into one JSON string. The first getInstance call with a non-empty appId fixes the
 * context and appId, and later calls return that instance, ignoring their arguments.
 * startWithParams serialises the stored profile plus the caller's type and parameter, encrypts it
 * when encryption is enabled, and passes it as the "sparam" extra.
 */
package com.um.ushow.main;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class SessionParams {
	private String appId;
	private String authToken;
	private String nickname;
	private String username;
	private int gender;
	private String headUrl;

	private int encryptFlag = 1;
	private static byte[] key = new byte[] {};

	private Context context;

	private static SessionParams instance;

	private SessionParams(Context context, String appId) {
		instance = this;

		this.appId = appId;
		this.context = context;
	}

	public static SessionParams getInstance(Context context, String appId) {
		// Null or empty appId returns null without creating an instance.
		if (appId != null && appId.length() > 0) {
			if (instance == null) {
				instance = new SessionParams(context, appId);
			}

			return instance;
		}

		return null;
	}

	public final void setUserInfo(String nickName, String userId,
			int gender, String headUrl, String authToken) {
		this.nickname = nickName;
		this.username = userId;
		this.gender = gender;
		this.headUrl = headUrl;

		this.authToken = authToken;
	}

	public final int startWithParams(Intent intent, int fType, String jParam) {
		JSONObject jo = new JSONObject();

		String sparam = "";

		try {
			jo.put("", appId);

			if (authToken != null && authToken.length() > 0) {
				jo.put("authtoken", authToken);
			}

			if (nickname != null && nickname.length() > 0) {
				jo.put("nickname", nickname);
			}
			
			if (username != null && username.length() > 0) {
				jo.put("username", username);
			}
			
			jo.put("gender", gender);

			if (headUrl != null && headUrl.length() > 0) {
				jo.put("headurl", headUrl);
			}

			jo.put("ftype", fType);
			if (jParam != null && jParam.length() > 0) {
				jo.put("fparam", jParam);
			}

			sparam = jo.toString();

			// If CipherUtil.encrypt returns null, encryptFlag drops to 0 for this instance, so
			// this and every later call send the plain JSON.
			if (encryptFlag == 1) {
				String result = CipherUtil.encrypt(key, sparam.getBytes());
				if (result != null) {
					sparam = result;
				}
				else {
					encryptFlag = 0;
				}
			}
		}
		catch (Exception ex) {

		}

		// If sparam is still empty, e.g. because building the JSON threw, nothing is started and 0
		// is returned; otherwise 1.
		if (sparam.length() > 0) {
			if (intent == null) {
				intent = new Intent();
			}

			intent.putExtra("sparamenc", encryptFlag);
			intent.putExtra("sparam", sparam);
			context.startActivity(intent);

			return 1;
		}

		return 0;
	}
}
