/*
 * Fetches JSON with an HTTP GET to serverUrl, returning its integer "notices" field when
 * "respcode" is 1000, and otherwise the default 1998.
 */
package com.elritia.mobiletv.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonParse {
	public int getDVDNotice(String serverUrl, String dvdid) throws Exception {
		/**
		 * 定义获取到服务器端返回数据的变量 Return result:
		 * 1998:Error
		 */
		int resultDVD = 1998;
		HttpGet httpGet = new HttpGet(serverUrl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				Integer.valueOf(5000));
		// 执行http请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		byte[] bResultJson = EntityUtils.toByteArray(httpResponse.getEntity());
		String resultJson = 	new String(bResultJson, "UTF-8");
		// 解析其中的"respcode"字段
		
		if (!("".equals(resultJson)) && resultJson != null){
			JSONObject obj = new JSONObject(resultJson);
				if (obj.getInt("respcode") == 1000) {
					resultDVD = obj.getInt("notices");
				} 
		          
		}
		return resultDVD;
	}
	
}
