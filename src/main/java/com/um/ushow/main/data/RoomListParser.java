/*
 * Fills its public fields from one JSON response: first the top-level flags, then one Room per
 * element of the roominfo array. A JSONException is caught and printed, so parsing stops where it
 * failed and keeps whatever was already set.
 */
package com.um.ushow.main.data;

import com.um.ushow.main.response.BaseJsonParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListParser extends BaseJsonParser implements Serializable {
	public int stype = 3;
	public int endpage;
	public Room[] room;
	public String signIcon;
	public int dltips = 1;
	public int dlprstips = 1;
	public int dlprscancel = 0;
	public int dlnow = 0;

	@Override
	public void parser(JSONObject object) {
		try {

			// getInteger yields 0 for a missing key, so after parsing, stype and the dl flags hold
			// 0 rather than their initial values whenever the key is absent.
			stype = getInteger(object, "stype");
			if (object.has("endpage")) {
				endpage = object.getInt("endpage");
			}
			if (object.has("signicon")) {
				signIcon = getString(object, "signicon");
			}

			dltips = getInteger(object, "dltips");
			dlprstips = getInteger(object, "dlprstips");
			dlprscancel = getInteger(object, "dlprscancel");
			dlnow = getInteger(object, "dlnow");

			// roominfo is required, since getJSONArray throws when it is absent. An empty array
			// leaves room null rather than zero-length. If an element lacks users, roomid or
			// status, the loop stops there and later slots stay null.
			JSONArray roominfoJsonArray = object.getJSONArray("roominfo");
			int len = roominfoJsonArray.length();
			if (len > 0) {
				room = new Room[len];
			} else
				room = null;
			for (int i = 0; i < len; i++) {

				JSONObject json = roominfoJsonArray.getJSONObject(i);
				Room tempRoom = new Room();
				tempRoom.setUserCount(json.getInt("users"));
				tempRoom.setRoomId(json.getInt("roomid"));
				tempRoom.setName(getString(json, "nickname"));
				if (json.has("tagimg")) {
					tempRoom.setTag(json.getInt("tagimg"));
				}
				tempRoom.setLv(getInteger(json, "anchorlevel"));
				tempRoom.setPosterPicUrl(getString(json, "rpic"));
				tempRoom.setLiving(json.getInt("status") == 1);
				if (json.has("talons")) {
					tempRoom.setClawNum(json.getInt("talons"));
				}
				tempRoom.SetIconUrl(getString(json, "icon"));

				room[i] = tempRoom;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
