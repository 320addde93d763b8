/*
 * Fetches the access-gate devices of one room by sending a GET to a room-scoped path under
 * ApiConfig.baseUrl, through one lazily created instance.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/*
 * 门禁网关器
 */
public class GateDao extends BaseHttpDao {

	private static GateDao instance = null;

	public static GateDao getInstance() {
		if (instance == null)
			instance = new GateDao();
		return instance;
	}

	private GateDao() {
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	/**
	 * GET method 获取房间门禁
	 * 
	 * @throws IOException
	 **/
	public void getGates(String room_id, Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		String url = "api/v2/rooms/{room_id}/device";
		// The id is filled in by plain text replacement, so room id "3" yields
		// "api/v2/rooms/3/device".
		url = url.replace("{room_id}", room_id);
		getWithParams(getBaseUrl() + url, params, resultCallback);
	}

}
