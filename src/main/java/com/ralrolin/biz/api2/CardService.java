/*
 * Each method puts the token and the card fields into a new form map and passes it, with room_id
 * as a separate argument, to the single CardDao instance. The reply goes to the given
 * ResponseCallback.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.CardDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Wraps CardDao calls for a room's IC/ID cards. room_id goes into the path only.
 */
public class CardService {

	public void getCardList(String room_id, String token, String resident_id, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("resident_id", resident_id);
		CardDao.getInstance().getCardList(room_id, params, resultCallback);
	}

	/**
	 * card_no is the value CardResult.getCard_no returns for a listed card. Any IOException from
	 * the dao reaches the caller unchanged.
	 */
	public void deleteCard(String token, String room_id, String card_no, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("card_no", card_no);
		CardDao.getInstance().deleteCard(room_id, params, resultCallback);
	}

	/**
	 * card_nos is sent as one string as given. Joining several card numbers into it is the
	 * caller's job.
	 */
	public void deleteCards(String token, String room_id, String card_nos, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("card_nos", card_nos);
		CardDao.getInstance().deleteCards(room_id, params, resultCallback);
	}
}
