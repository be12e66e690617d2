/*
 * Receives auth results through a Messenger: what 0 (a "0000" code parsed to an int) stores
 * session id and token from the String array in obj, then calls onSuccess; any other code calls
 * onError.
 */
package com.ixvivia.appiron.android.common;

import android.os.Handler;
import android.os.Message;

public abstract class AuthHandler extends Handler {

	private String sessionId;
	private String token;

	public String getSessionId() {
		return sessionId;
	}

	public String getToken() {
		return token;
	}

	public abstract void onError();

	public abstract void onSuccess();

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			String[] tokens = (String[]) msg.obj;
			this.sessionId = tokens[0];
			this.token = tokens[1];

			this.onSuccess();
		} else {
			this.onError();
		}
		super.handleMessage(msg);
	}
}
