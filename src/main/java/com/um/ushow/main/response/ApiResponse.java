/*
 * Holds an error code, a result code, a description and an untyped payload; getRoomListParser
 * returns the payload typed.
 */
package com.um.ushow.main.response;

import com.um.ushow.main.data.RoomListParser;

public final class ApiResponse {
	public final int errorCode;

	public final int resultCode;

	private String resultDes;

	private Object data;

	public ApiResponse(int errorCode, int resultCode, String resultDes, Object data) {
		this.errorCode = errorCode;
		this.resultDes = resultDes;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public final String toString() {
		return String.format("mErrorCode %d, resultCode %d ,resultDes %s",
				errorCode, resultCode, resultDes);
	}

	/**
	 * Because of erasure the cast here is unchecked. The real check happens where
	 * getRoomListParser assigns the result, so a payload of another class throws
	 * ClassCastException there, outside this try. Null data gives null.
	 */
	private <E extends BaseJsonParser> E getData() {
		E tempData = null;

		try {
			if (data != null) {
				tempData = (E) data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempData;
	}

	public final RoomListParser getRoomListParser() {
		RoomListParser tempData = null;
		tempData = getData();
		return tempData;
	}
}
