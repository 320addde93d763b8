package com.ralrolin.gzsh.eventbus;

/**
 * Carries the push client id in tag. WebSocketService reports it when the id changes.
 */
public class GeTuiClientIdEvent {
    private String tag;

    public GeTuiClientIdEvent(String tag) {
        this.tag = tag;
    }
    public GeTuiClientIdEvent() {
    }
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

    
}
