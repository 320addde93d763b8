/*
 * Plain event value that pairs a string key with an optional payload object; subscribers match on
 * the key and cast the payload themselves.
 */
package com.ralrolin.gzsh.eventbus;

public class BaseEvent {

	private String key;
	private Object obj;

	public BaseEvent() {
	}

	public BaseEvent(String key) {
		this.key = key;
	}

	public BaseEvent(String key, Object obj) {
		this.key = key;
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
