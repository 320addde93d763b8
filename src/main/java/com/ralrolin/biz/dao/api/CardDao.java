/*
 * Builds room-scoped card endpoint URLs and passes them, with the caller's parameter map and
 * callback, to the inherited GET and DELETE helpers. Each method fills the room id into a path
 * template and prefixes ApiConfig.baseUrl. One lazily created instance serves all callers.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/*
 * 房间卡
 */
public class CardDao extends BaseHttpDao {

	private static CardDao instance = null;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards; the
	 * private constructor leaves this as the only way to obtain one.
	 */
	public static CardDao getInstance() {
		if (instance == null)
			instance = new CardDao();
		return instance;
	}

	private CardDao() {
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	/**
	 * GET method 获取房间IC/ID卡
	 * 
	 * @throws IOException
	 **/
	public void getCardList(String room_id, Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		String url = "api/v2/rooms/{room_id}/cards";
		// The room id "7" gives "api/v2/rooms/7/cards". A null room id makes replace throw
		// NullPointerException before any request is made.
		url = url.replace("{room_id}", room_id);
		getWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/***
	 * DELETE method 删除卡
	 * @throws IOException 
	 */
	public void deleteCard(String room_id, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		String url = "api/v1/rooms/{room_id}/card";
		url = url.replace("{room_id}", room_id);
		deleteWithParams(getBaseUrl() + url, params, resultCallback);
	}
	
	/***
	 * DELETE method 删除多张卡
	 * @throws IOException 
	 */
	public void deleteCards(String room_id, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		// This is the same path getCardList reads with GET; only the verb and params tell the two
		// apart.
		String url = "api/v2/rooms/{room_id}/cards";
		url = url.replace("{room_id}", room_id);
		deleteWithParams(getBaseUrl() + url, params, resultCallback);
	}
}
