/*
 * Builds the WebSocket command messages for door opening, IC cards, face recognition, room
 * passwords and door intercom calls, and hands each one to the WebSocketManager singleton's
 * sendMessage. Each method fills a fresh map whose cmd entry names the command and whose other
 * entries carry the given ids, with null arguments stored as null values. Nothing is returned and
 * no reply is read here. The methods that act within a call (openDoorCallFromDoor,
 * acceptCallVedio, acceptCallAudio, answer, candidate, rejectCall, endCall) also read the
 * manager's session id at the moment they run.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.websocket.WebSocketManager;

import java.util.HashMap;
import java.util.Map;

public class DoorCommands {
	
	/**
	 * 向服务器发送心跳
	 * {cmd:"H"}
	 */
	public static void hearBeat(){
		// The heartbeat carries only the cmd entry, with no client or session id.
		HashMap<String,Object> param = new HashMap<String, Object>();
		param.put("cmd", "H");
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 一键开锁
	 * client_id
	 * room_id
	 * gate_id
	 */
	public static void openDoorOneKey(Long client_id,Long room_id,String room_no,Long gate_id){
		
		// These are the same fields as openDoorCallFromDoor except session_id, under a different
		// cmd.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "open_door");
		param.put("client_id", client_id);
		param.put("room_id", room_id);
		param.put("room_no", room_no);
		param.put("gate_id", gate_id);
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 一键无卡开锁
	 * client_id(client_id)
	 * room_id(房间号)
	 */
	public static void openDoorOneKeyByShortCut(Long client_id,Long room_id,String room_no){
		// There is no gate_id here, unlike openDoorOneKey; only the cmd value and that missing
		// field set the two apart.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "open_door_by_shortcut");
		param.put("client_id", client_id);
		param.put("room_id", room_id);
		param.put("room_no", room_no);
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 接听门禁来电开锁
	 * client_id
	 * room_id
	 * gate_id
	 */
	public static void openDoorCallFromDoor(Long client_id,Long room_id,String room_no,Long gate_id){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "open_door_by_call");
		param.put("client_id", client_id);
		param.put("room_id", room_id);
		param.put("room_no", room_no);
		param.put("gate_id", gate_id);
		// The session id is read from the manager when this runs, not passed in by the caller.
		param.put("session_id", WebSocketManager.getInstance().getSessionId());
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 向websocket发送客户端token登录
	 * {cmd:"login",client_id:34234,token:'ewerwerw'}
	 */
	public static void login(Long client_id,String token){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "login");
		// Unlike the call commands, login carries no session id, and the token is put into the
		// message exactly as given.
		param.put("client_id", client_id);
		param.put("token", token);
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 设置房间密码
	 * @param client_id
	 * @param room_id
	 * @param residentId
	 * @param password
	 * 
	 * {
	  		"client_id":"1234",
	   		"room_id": 32,
		   	"resident_id":534,
		   	"room_password":"aljkdoire"
	   		"cmd":"save_room_password"
		 }
	 */
	public static void setRoomPassword(Long client_id,Long room_id,Long residentId,String password){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "save_room_password");
		param.put("client_id", client_id);
		param.put("room_id", room_id);
		// The residentId argument is sent under the key resident_id, and password under
		// room_password.
		param.put("resident_id", residentId);
		param.put("room_password", password);
		WebSocketManager.getInstance().sendMessage(param);
	}
//	===========================视频通话==================================
	
	public static void acceptCallVedio(Long mDoorID,Long mCommunityID,String community_name, String room_no,Long mRoomID, Long clientId,Long mBuildingId, String mBuildingName){
		
		// acceptCallVedio and acceptCallAudio build identical maps except for session_type, which
		// is video here and audio in the other. Both use cmd accept_call, so session_type is the
		// only field telling them apart.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("client_id", clientId);
		param.put("session_id", WebSocketManager.getInstance().getSessionId());
		param.put("door_id", mDoorID);
		param.put("community_id", mCommunityID);
		param.put("community_name", community_name);
		param.put("room_no", room_no);
		param.put("room_id", mRoomID);
		param.put("building_id", mBuildingId);
		param.put("building_name", mBuildingName);
		param.put("session_type", "video");
		param.put("cmd", "accept_call");
		
		
		WebSocketManager.getInstance().sendMessage(param);	
	}
	
	public static void acceptCallAudio(Long mDoorID,Long mCommunityID,String community_name, String room_no,Long mRoomID, Long clientId,Long mBuildingId, String mBuildingName){
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("client_id", clientId);
		param.put("session_id", WebSocketManager.getInstance().getSessionId());
		param.put("door_id", mDoorID);
		param.put("community_id", mCommunityID);
		param.put("community_name", community_name);
		param.put("room_no", room_no);
		param.put("room_id", mRoomID);
		param.put("building_id", mBuildingId);
		param.put("building_name", mBuildingName);
		param.put("session_type", "audio");
		param.put("cmd", "accept_call");
		
		WebSocketManager.getInstance().sendMessage(param);	
	}
	
	
	/**
	 * 回应来电的消息
	 * {client_id: 数字,session_id:'',door_id:数字,msg:'send of guide'}
	 */
	public static void answer(Long client_id,Long door_id,String msg){
		// answer and candidate send the same four fields and differ only in cmd. msg is put in as
		// given, with no encoding or wrapping done here.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("client_id", client_id);
		param.put("session_id", WebSocketManager.getInstance().getSessionId());
		param.put("door_id", door_id);
		param.put("msg", msg);
		param.put("cmd", "answer");
		
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 同步ice信息
	 * {client_id: 数字,session_id:'',door_id:数字,msg:'send of guide'}
	 */
	public static void candidate(Long client_id,Long door_id,String msg){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("client_id", client_id);
		param.put("session_id", WebSocketManager.getInstance().getSessionId());
		param.put("door_id", door_id);
		param.put("msg", msg);
		param.put("cmd", "candidate");
		WebSocketManager.getInstance().sendMessage(param);
	}
	

	/***
	 * 拒绝来电消息
	 * @param community_id
	 * @param room_id
	 * @param door_id
	 */
	public static void rejectCall(Long community_id,Long room_id,Long door_id){
		 Map<String, Object> param = new HashMap<String, Object>();
		 // A rejection carries no client_id, only the session, door, room and community ids.
		 param.put("cmd", "reject_call");
		 param.put("session_id", WebSocketManager.getInstance().getSessionId());
		 param.put("door_id", door_id);
		 param.put("room_id",room_id);
		 param.put("community_id", community_id);
		 WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 来电接通结束音频视频
	 * 
	 * @param door_id
	 */
	public static void endCall(Long door_id){
		 Map<String, Object> param = new HashMap<String, Object>();
		 // Only cmd, the session id and door_id identify the call to end.
		 param.put("cmd", "end_call");
		 param.put("session_id", WebSocketManager.getInstance().getSessionId());
		 param.put("door_id", door_id);
		 
		 WebSocketManager.getInstance().sendMessage(param);
	}
	

	/**
	 * 门禁读卡
	 * 	{
			"client_id":"1234",
		   	"cmd":"read_ic_card",
		   	"room_id":30,
		   	"gate_id":345
		} 
		*/
	public static void readICCard(Long client_id,Long room_id,Long gate_id){
		Map<String, Object> param = new HashMap<String, Object>();
		// The read request names a room and a gate; cancelReadICCard sends door_id as well.
		param.put("client_id", client_id);
		param.put("cmd", "read_ic_card");
		param.put("room_id", room_id);
		param.put("gate_id", gate_id);
		
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	/**
	 * 门禁取消读卡
	 *  {
			"client_id":"1234",
		   	"cmd":"cancel_read_ic_card",
		   	"room_id":30,
		   	"door_id":345
		} 
	 * @param client_id
	 * @param gate_id
	 */
	public static void cancelReadICCard(Long client_id,Long door_id,Long room_id,Long gate_id){
		// Both door_id and gate_id are sent. Note that the argument order puts door_id before
		// room_id.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("client_id", client_id);
		param.put("cmd", "cancel_read_ic_card");
		param.put("room_id", room_id);
		param.put("door_id", door_id);
		param.put("gate_id", gate_id);
		
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	
	
	/**
	 * 保存门禁卡号
	 * door_id
	 * room_id
	 * card_no
	 * resident_id
	 * card_desc
	 */
	public static void saveICCard(Long door_id,Long room_id,String card_no,String card_desc,Long resident_id){
		Map<String, Object> param = new HashMap<String, Object>();
		// Saving a card sends no client_id. The card number and description are strings, and the
		// ids are Longs.
		param.put("cmd", "save_ic_card");
		param.put("door_id", door_id);
		param.put("room_id", room_id);
		param.put("card_no", card_no);
		param.put("card_desc", card_desc);
		param.put("resident_id", resident_id);
		WebSocketManager.getInstance().sendMessage(param);
	}
	
	
	/**
	 * 	人脸识别
	 *  {
	     "cmd":"face_recognition",
	     "client_id":"1234",
		 "room_id":30
	    } 
	 */
	public static void faceRecognition(Long client_id,Long room_id){
		Map<String, Object> param = new HashMap<String, Object>();
		// faceRecognition and cancelFaceRecognition carry the same client and room ids and differ
		// only in cmd.
		param.put("cmd", "face_recognition");
		param.put("client_id", client_id);
		param.put("room_id", room_id);
		WebSocketManager.getInstance().sendMessage(param);
	}
	/**
	 * 人脸识别取消
	 *  {
		  "cmd":"cancel_face_recognition",
		  "client_id":"1234",
		  "room_id":30
		 }
	 */
	public static void cancelFaceRecognition(Long client_id,Long room_id){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cmd", "cancel_face_recognition");
		param.put("client_id", client_id);
		param.put("room_id", room_id);
		WebSocketManager.getInstance().sendMessage(param);
	}

}
