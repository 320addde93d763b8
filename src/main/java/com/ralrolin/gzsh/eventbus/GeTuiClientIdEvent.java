package com.ralrolin.gzsh.eventbus;

/**
 * Carries the push client id. WebSocketService reports it when the id changes.
 */
public class GeTuiClientIdEvent {
    private String clientId;

    public GeTuiClientIdEvent(String clientId) {
        this.clientId = clientId;
    }
    public GeTuiClientIdEvent() {
    }
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

    
}
