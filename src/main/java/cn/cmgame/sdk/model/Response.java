package cn.cmgame.sdk.model;

import cn.cmgame.sdk.element.ElementFactory;

/**
 * Server reply; status 0 means success.
 */
public class Response extends ElementFactory {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
