package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.GateDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Wraps GateDao calls for gate listings.
 */
public class GateApi {

	public void getGates(
			String token,
			String room_id,
			String unit_id,
			String community_id,
			ResponseCallback resultCallback) throws IOException {	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("community_id", community_id);
		params.put("room_id", room_id);
		params.put("unit_id", unit_id);
		// room_id fills the {room_id} of the path; it is also in the map.
		GateDao.getInstance().getGates(room_id, params, resultCallback);
	}
}
