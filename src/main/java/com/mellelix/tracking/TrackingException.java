/*
 * Checked exception that TrackingExecutor throws when a task is submitted before init.
 */
package com.mellelix.tracking;

public class TrackingException extends Exception {

	private static final long SERIAL_VERSION = 1L;

	public TrackingException() {
	}

	public TrackingException(String detailMessage) {
		super(detailMessage);
	}

	public TrackingException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TrackingException(Throwable throwable) {
		super(throwable);
	}

}
