/*
 * Receives click calls from script in the rich popup WebView, where PushPopupActivity registers it
 * under the name tms. Each click is appended to a JSON array kept in preferences under click_list,
 * and the message is reported as read. The whole stored list is then sent, and on result code 000
 * the entries that were sent are dropped from storage.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tms.sdk.PushConstants;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.request.MsgClickRequest;
import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.common.util.SdkSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 리치팝업 js 클릭 bridge
 */
public class RichPopupJsBridge implements PushConstants {
    private final Context context;

    public RichPopupJsBridge(Context context) {
        this.context = context;
    }

    /**
     * Callable from page script; the fourth argument is stored under the msgPushType key, and each
     * entry is stamped with the current date and time from DateUtil.
     */
    @JavascriptInterface
    public void addRichClick(String msgId, String linkSeq, String linkUrl, String pushMsgId) {
        Logger.info("call onRichClick");
        JSONObject item = new JSONObject();
        try {
            item.put("msgId", msgId);
            item.put("linkSeq", linkSeq);
            item.put("linkUrl", linkUrl);
            item.put("msgPushType", pushMsgId);
            item.put("workday", DateUtil.currentDateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s", msgId, linkSeq, linkUrl, pushMsgId));
        SdkSettings.appendJsonArrayPref(context, "click_list", item);

        Logger.debug("clickList:" + SdkSettings.getJsonArrayPref(context, "click_list"));

        // The read report holds a single message built from msgId, and its result is ignored.
        JSONArray msgList = new JSONArray();
        JSONObject msgObj = SdkSettings.buildMsgJson(msgId);
        msgList.put(msgObj);

        ReadMsgRequest readRequset = new ReadMsgRequest(context);
        readRequset.sendRead(msgList, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, JSONObject resultData) {

            }
        });

        MsgClickRequest clickRequest = new MsgClickRequest(context);

        // Snapshot of what is sent, used in the callback to know how many leading entries to drop.
        final JSONArray sentList = SdkSettings.getJsonArrayPref(context, "click_list");
        clickRequest.sendClicks(sentList, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, JSONObject body) {
                if("000".equals(resultCode)){
                    PreferenceStore store = new PreferenceStore(context);
                    JSONArray current = SdkSettings.getJsonArrayPref(context, "click_list");
                    JSONArray remaining = new JSONArray();
                    if (current != null) {
                        // Entries from index sentList.length() onward were appended after the send
                        // and are kept. Example: 3 sent and 4 stored when the reply arrives leaves
                        // only the fourth; an empty remainder is stored as an empty string.
                        for (int i = sentList == null ? 0 : sentList.length(); i < current.length(); i++) {
                            remaining.put(current.opt(i));
                        }
                    }
                    store.putString("click_list", remaining.length() == 0 ? "" : remaining.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isReplaceLink() {
        Logger.info("call isReplaceLink");
        return true;
    }
}
