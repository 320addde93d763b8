/*
 * Turns the turn reply's JSON into WebRTC ICE server entries, one per address, each carrying its
 * server's username and credential. genIceServers parses the reply, and getTurnServerConfig is the
 * fallback that yields no servers.
 */
package com.ralrolin.gzsh.webrtc;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import com.ralrolin.core.utils.LogUtils;

/**
 * ICE servers for a call, read from the reply of the turn call (api/v1/app/turn/{client_id}).
 */
public class IceServerConfig {

    private static final String TAG = "IceServerConfig";

    /**
     * Reads the reply {code, msg, data} or its data alone, where data is a list of servers or an
     * object holding that list under iceServers: each server {urls (text or list) or url,
     * username, credential}. Unreadable text gives an empty list.
     */
    public static LinkedList<PeerConnection.IceServer> genIceServers(String json) {
        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
        try {
            JSONObject reply = new JSONObject(json);
            // A reply with no data key is read as the data itself, so a bare {"iceServers": [...]}
            // also works.
            Object data = reply.has("data") ? reply.get("data") : reply;
            if (data instanceof JSONObject) {
                // An object without iceServers gives null here, and so an empty list below.
                data = ((JSONObject) data).opt("iceServers");
            }
            if (!(data instanceof JSONArray)) {
                return iceServers;
            }
            JSONArray servers = (JSONArray) data;
            for (int i = 0; i < servers.length(); i++) {
                // An entry that is not an object throws and ends the loop, but servers read before
                // it are still returned.
                JSONObject server = servers.getJSONObject(i);
                String username = server.optString("username");
                String credential = server.optString("credential");
                // urls wins over url when both are present, and optString turns a missing username
                // or credential into "". So {"urls": ["stun:a", "turn:b"], "username": "u"} gives
                // two entries, each with "u" and an empty credential.
                Object urls = server.has("urls") ? server.get("urls") : server.opt("url");
                if (urls instanceof JSONArray) {
                    JSONArray list = (JSONArray) urls;
                    for (int j = 0; j < list.length(); j++) {
                        iceServers.add(new PeerConnection.IceServer(list.getString(j), username, credential));
                    }
                } else if (urls != null) {
                    iceServers.add(new PeerConnection.IceServer(urls.toString(), username, credential));
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "ice servers: " + e.getMessage());
        }
        return iceServers;
    }

    /**
     * Used when no turn reply has arrived for this device: no relay is known, so the call goes on
     * with host candidates only (an empty list).
     */
    public static LinkedList<PeerConnection.IceServer> getTurnServerConfig(long clientId) {
        // clientId is only logged, and each call returns a new empty list.
        LogUtils.d(TAG, "no turn reply for client " + clientId);
        return new LinkedList<>();
    }
}
