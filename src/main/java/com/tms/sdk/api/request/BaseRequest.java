/*
 * Base for the request classes: the constructor takes the context's ApiClient singleton and caches
 * its preference store and log database in protected fields for subclasses, and extractMessage
 * reads a response's "msg" string.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.tms.sdk.PushConstants;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.db.MessageDatabase;

public class BaseRequest implements PushConstants {
    protected Context context;
    protected ApiClient api;
    protected PreferenceStore prefs;
    protected MessageDatabase logDb;

    public BaseRequest(Context context) {
        this.context = context;
        this.api = ApiClient.getInstance(context);
        this.prefs = api.getPreferences();
        this.logDb = api.getLogDatabase();
    }

    protected String extractMessage(JSONObject json) {
        String msg = "";
        try {
            msg = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
