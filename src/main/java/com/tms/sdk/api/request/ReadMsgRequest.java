package com.tms.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.db.MessageDatabase;
import model.ApiResult;
import model.Message2;

/**
 * Every public read method funnels into sendRead. resendRead is the path for batches that are
 * already queued, and it never queues a batch again.
 */
public class ReadMsgRequest extends BaseRequest {

	/** 메시지 읽음 callback 인터페이스. */
    public interface ReadMsgCallback {
        void onResult(ApiResult result);
    }

    /**
     * 생성자.
     *
     * @param context Context
     */
    public ReadMsgRequest(Context context) {
        super(context);
    }

    /**
     * 읽음 처리 응답 결과를 처리한다. 항상 true를 반환 (기본 구현).
     */
    private boolean handleReadResult(JSONObject jsonObject) {
        // Neither caller uses the return value.
        return true;
    }

    /** ReadMsgResendScheduler 등록 여부를 확인하고 재전송 준비-발송한다. */
    private void scheduleResend(final JSONArray reads, boolean check) {
        // If the ReadMsgResendScheduler receiver is not registered, nothing is stored and nothing
        // is broadcast, so the failed batch is dropped.
        if (SdkSettings.isReceiverRegistered(context, ReadMsgResendScheduler.class)) {
            if (check == false) {
                SdkSettings.addReadMsgBatch(context, reads);
            }
            Intent resendIntent = new Intent(context, ReadMsgResendScheduler.class);
            resendIntent.setAction("ACTION_RESEND_START_FROM_READMSG");
            context.sendBroadcast(resendIntent);
        }
    }

    /**
     * Message 객체로 읽음 처리용 JSON 배열을 생성한다.
     */
    public JSONArray buildMsgArray(final Message2 msg) {
        if (msg == null) {
            Logger.warn("msg is null");
            return null;
        }
        if (TextUtils.isEmpty(msg.msgId)) {
            Logger.warn("msgid is empty");
            return null;
        }

        JSONArray reads = null;
        reads = new JSONArray();
        reads.put(SdkSettings.buildMsgJson(msg.msgId));
        return reads;
    }

    /**
     * 메시지 ID로 읽음 처리용 JSON 배열을 생성한다.
     */
    public JSONArray buildIdArray(final String id) {
        if (TextUtils.isEmpty(id)) {
            Logger.warn("msgid is empty");
            return null;
        }

        JSONArray reads = null;
        reads = new JSONArray();
        reads.put(SdkSettings.buildMsgJson(id));
        return reads;
    }

    /**
     * 메시지 ID 리스트로 읽음 처리용 JSON 배열을 생성한다.
     */
    public JSONArray buildIdArrayFromList(final List<String> msgIdList) {
        if (msgIdList == null) {
            Logger.warn("msgIdList is null");
            return null;
        }
        JSONArray reads = null;
        reads = new JSONArray();
        // Null or empty IDs are skipped. A list with no usable ID yields an empty array, not null,
        // and sendRead still sends it.
        for (int i = 0; i < msgIdList.size(); i++) {
            if (!TextUtils.isEmpty(msgIdList.get(i))) {
                reads.put(SdkSettings.buildMsgJson(msgIdList.get(i)));
            }
        }
        return reads;
    }

    /**
     * Message 리스트로 읽음 처리용 JSON 배열을 생성한다.
     */
    public JSONArray buildMsgArrayFromList(final List<Message2> msgList) {
        if (msgList == null) {
            Logger.warn("msgList is null");
            return null;
        }

        JSONArray reads = null;
        reads = new JSONArray();
        // Null elements are skipped. An empty list yields an empty array that is still sent.
        for (int i = 0; i < msgList.size(); i++) {
            if (msgList.get(i) != null) {
                reads.put(SdkSettings.buildMsgJson(msgList.get(i).msgId));
            }
        }
        return reads;
    }

    /**
     * 읽음 처리 요청 body JSON을 생성한다.
     */
    public JSONObject buildReadBody(JSONArray reads) {
        JSONObject body = null;
        // Returns null both for null reads and when the put throws. Callers pass the result to
        // api.request without checking it.
        if (reads == null) {
            Logger.warn("reads is null");
            return null;
        }

        try {
            body = new JSONObject();
            body.put("reads", reads);
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    /**
     * 읽음 처리 요청. 성공({@code 000}) 시 로컬 DB에 반영하고 읽음 목록을 비운다. 실패 시 미전송 reads를 큐에 저장하고
     * 재전송을 요청한다.
     */
    public void readMsg(final Message2 msg, final ApiClient.ResponseCallback apiCallback) {
        sendRead(buildMsgArray(msg), apiCallback);
    }

    /**
     * 메시지 ID로 읽음 처리 요청. 성공({@code 000}) 시 로컬 DB에 반영하고 읽음 목록을 비운다. 실패 시 미전송 reads를 큐에
     * 저장하고 재전송을 요청한다.
     */
    public void readMsgById(final String id, final ApiClient.ResponseCallback apiCallback) {
        sendRead(buildIdArray(id), apiCallback);
    }

    /**
     * 여러 메시지 일괄 읽음 처리. 성공({@code 000}) 시 로컬 DB에 반영하고 읽음 목록을 비운다. 실패 시 미전송 reads를 큐에
     * 저장하고 재전송을 요청한다.
     */
    public void readMsgs(final ArrayList<Message2> msgList, final ApiClient.ResponseCallback apiCallback) {
        sendRead(buildMsgArrayFromList(msgList), apiCallback);
    }

    /**
     * 여러 메시지 ID 일괄 읽음 처리. 성공({@code 000}) 시 로컬 DB에 반영하고 읽음 목록을 비운다. 실패 시 미전송 reads를
     * 큐에 저장하고 재전송을 요청한다.
     */
    public void readMsgIds(final List<String> msgIdList, final ApiClient.ResponseCallback apiCallback) {
        sendRead(buildIdArrayFromList(msgIdList), apiCallback);
    }

    /**
     * 공통 읽음 처리 발송. 성공({@code 000}) 시 로컬 DB에 반영하고 읽음 목록을 비운다. 실패 시 미전송 reads를 큐에 저장하고
     * 재전송을 요청한다.
     */
    public void sendRead(final JSONArray reads, final ApiClient.ResponseCallback apiCallback) {
        // Every build method returns null on missing input, and that null ends here without a
        // request and without calling apiCallback. A caller waiting on the callback gets no
        // answer.
        if (reads == null) {
            Logger.warn("reads parameter is null");
            return;
        }

        try {
            // The response callback reads the same reads array that was sent, so the array must
            // stay unchanged until the response arrives.
            api.request("readMsg.m", buildReadBody(reads), new ApiClient.ResponseCallback() {
				@Override
				public void onResult(final String code, final JSONObject data) {
                    if ("000".equals(code)) {
                        // Each entry is marked on its own. An entry without a "msgId" string is
                        // printed and skipped, and the rest are still marked.
                        for (int j = 0; j < reads.length(); j++) {
                            try {
                                JSONObject jobj = reads.getJSONObject(j);
                                logDb.markReadByMsgId(jobj.getString("msgId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handleReadResult(data);
                        // The read list and the resend counter are reset only after the local
                        // marks and only on code "000". Any other code, including null, takes the
                        // resend path.
                        SdkSettings.clearReadList(context);
                        prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
                    } else {
                        // check=false stores this batch for a later resend. resendRead passes true
                        // so a batch that is already queued is not stored a second time.
                        scheduleResend(reads, false);
                    }

                    if (apiCallback != null) {
                        apiCallback.onResult(code, data);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while starting the request is only printed. Neither the resend path nor
            // apiCallback runs.
            e.printStackTrace();
        }
    }

    /**
     * 메시지 읽음 처리 후 ApiResult로 결과 반환
     *
     * @param reads 읽음 처리할 JSON 배열
     * @param callback 읽음 처리 결과를 받을 콜백
     */
    public void sendReadWithResult(final JSONArray reads, final ReadMsgCallback callback) {
        sendRead(reads, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject data) {
                // With a null callback the request still runs, along with its success or resend
                // handling. Only the result is dropped.
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                ApiResult result = new ApiResult(code, extractMessage(data), data);
                callback.onResult(result);
            }
        });
    }

    /**
     * 메시지 읽음 처리 (콜백 버전) 메시지 객체를 전달받아 읽음 처리 후 ApiResult로 결과 반환
     *
     * @param msg 읽음 처리할 메시지 객체
     * @param callback 읽음 처리 결과를 받을 콜백
     */
    public void readMsgWithResult(final Message2 msg, final ReadMsgCallback callback) {
        sendReadWithResult(buildMsgArray(msg), callback);
    }

    /**
     * 메시지 ID로 읽음 처리 (콜백 버전) 메시지 ID를 전달받아 읽음 처리 후 ApiResult로 결과 반환
     *
     * @param id 읽음 처리할 메시지 ID
     * @param callback 읽음 처리 결과를 받을 콜백
     */
    public void readMsgByIdWithResult(final String id, final ReadMsgCallback callback) {
        sendReadWithResult(buildIdArray(id), callback);
    }

    /**
     * 메시지 리스트 읽음 처리 (콜백 버전) 메시지 객체 리스트를 전달받아 읽음 처리 후 ApiResult로 결과 반환
     * 메시지를 한 번에 읽음 처리할 때 사용
     *
     * @param msgList 읽음 처리할 메시지 객체 리스트
     * @param callback 읽음 처리 결과를 받을 콜백
     */
    public void readMsgsWithResult(final ArrayList<Message2> msgList, final ReadMsgCallback callback) {
        sendReadWithResult(buildMsgArrayFromList(msgList), callback);
    }

    /**
     * 메시지 ID 리스트 읽음 처리 (콜백 버전) 메시지 ID 리스트를 전달받아 읽음 처리 후 ApiResult로 결과 반환
     * 메시지를 한 번에 읽음 처리할 때 사용
     *
     * @param msgIdList 읽음 처리할 메시지 ID 리스트
     * @param callback 읽음 처리 결과를 받을 콜백
     */
    public void readMsgIdsWithResult(final List<String> msgIdList, final ReadMsgCallback callback) {
        sendReadWithResult(buildIdArrayFromList(msgIdList), callback);
    }

    /**
     * 읽음 처리 재전송. 실패 시 reads를 큐에 다시 저장하지 않고 재전송만 요청한다.
     *
     * @param reads 재전송할 JSON 배열
     * @param apiCallback 응답을 받을 콜백
     */
    protected void resendRead(final JSONArray reads, final ApiClient.ResponseCallback apiCallback) {
        try {
            api.request("readMsg.m", buildReadBody(reads), new ApiClient.ResponseCallback() {
				@Override
				public void onResult(final String code, final JSONObject data) {
                    if ("000".equals(code)) {
                        // This path fetches the database instance again before marking. sendRead
                        // uses the inherited logDb as it is.
                        logDb = MessageDatabase.getInstance(context);
                        for (int j = 0; j < reads.length(); j++) {
                            try {
                                JSONObject jobj = reads.getJSONObject(j);
                                logDb.markReadByMsgId(jobj.getString("msgId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handleReadResult(data);
                        SdkSettings.clearReadList(context);
                        prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);

                    } else {
                        scheduleResend(reads, true);
                    }

                    if (apiCallback != null) {
                        apiCallback.onResult(code, data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
