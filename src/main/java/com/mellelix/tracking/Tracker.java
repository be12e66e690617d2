/*
 * Contract for starting tracking with the shop's identifiers, tearing it down and switching debug
 * logging on or off.
 */
package com.mellelix.tracking;

import android.content.Context;

public interface Tracker {

	public void init(Context context, boolean async, String googleAdId, String adId,
			String shopId, String trackingKey, String uniqueId);

	public void onDestroy();
	
	void setLogEnabled(boolean logEnabled);

}
