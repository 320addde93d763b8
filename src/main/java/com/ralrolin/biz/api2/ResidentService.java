/*
 * Every method builds a new form map that starts with the token and passes it to the single
 * RoomDao instance. Room-scoped calls pass room_id, and the scan call passes shortlink, as
 * separate arguments outside the map. The dao answers through the given ResponseCallback. No state
 * is shared between calls, so they can be made in any order.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.RoomDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Wraps RoomDao calls for rooms, residents and invites. room_id goes into the path only.
 */
public class ResidentService {

	/**
	 * Needs only the token; no room is named because it asks for all of the user's rooms.
	 */
	public void getRooms(String token, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		RoomDao.getInstance().getRooms(params, resultCallback);
	}

	/**
	 * room_id selects the room whose permissions are asked for; only the token is in the map.
	 */
	public void getPermissions(String token, String room_id, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		RoomDao.getInstance().getPermissions(room_id, params, resultCallback);
	}

	/**
	 * The token reaches the dao twice: as its own argument and inside the map.
	 */
	public void getHouseTreatedList(String room_id, String token, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		RoomDao.getInstance().getHouseTreatedList(room_id, token, params, resultCallback);
	}

	/**
	 * Invites someone to the room by name and mobile number. community_id goes along in the map
	 * with room_id outside it.
	 */
	public void setInvites(String room_id, String token, String community_id, String invitee_name, String mobile, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("community_id", community_id);
		params.put("invitee_name", invitee_name);
		params.put("mobile", mobile);
		RoomDao.getInstance().setInvites(room_id, params, resultCallback);
	}

	/**
	 * resident_ids is a single string as given. Combining several ids into it is the caller's job.
	 */
	public void deleteResidentIds(String room_id, String token, String community_id, String resident_ids, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("community_id", community_id);
		params.put("resident_ids", resident_ids);
		RoomDao.getInstance().deleteResidentIds(room_id, params, resultCallback);
	}

	/**
	 * Lists the room's households. community_id is a form field and room_id is a separate
	 * argument.
	 */
	public void getHouseHoldsList(String room_id, String token, String community_id, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("community_id", community_id);
		RoomDao.getInstance().getHouseHoldsList(room_id, params, resultCallback);
	}

	/**
	 * Not tied to a room: only the token is sent, so the list covers the whole account.
	 */
	public void getUntreatedList(String token, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		RoomDao.getInstance().getUntreatedList(params, resultCallback);
	}

	/**
	 * shortlink is the link scanned from a code. Like room_id elsewhere, it goes to the dao
	 * outside the form map.
	 */
	public void bindUserByScan(String shortlink, String token, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		RoomDao.getInstance().bindUserByScan(shortlink, params, resultCallback);
	}
}
