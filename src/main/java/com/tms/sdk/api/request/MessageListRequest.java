/*
 * Pulls the message inbox from the server through "newMsg.m", merges it into logDb, and lets
 * callers read the merged result through TmsManager. Every public query first calls
 * requestMsgList, which asks for messages after the newest stored id, 20 per page. requestNewMsgs
 * saves its arguments in fields so handleMsgList can fetch the next page while pages keep coming
 * back full. The caller's callback fires once "finished" is set by a short or empty page, a failed
 * parse or a non-"000" code, after expired messages and empty groups are purged. Because the
 * paging state lives in fields, one instance should run only one chain at a time.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.TmsManager;
import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.ApiResult;
import model.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends BaseRequest {
    /**
     * Cursor value meaning no known message; resolveMsgType maps it to type "P".
     */
    public static final String DEFAULT_REQ_USER_MSG_ID = "-1";
    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Arguments of the latest requestNewMsgs call, which handleMsgList reuses to ask for the next
     * page with pageNum + 1.
     */
    private String msgType;
    private String reqUserMsgId;
    private String msgGrpCode;
    private String pageNum;
    private String pageSize;
    private ApiClient.ResponseCallback apiCallback;
    /**
     * Set once paging stops; requestNewMsgs calls the outer callback only while this is true.
     */
    private boolean finished;

    public MessageListRequest(Context context) {
        super(context);
    }

    /**
     * "-1" yields "P" and any other id yields "N"; requestMessages passes in the newest stored id
     * from logDb.
     */
    private String resolveMsgType(String reqUserMsgId) {
        if (reqUserMsgId.equals(DEFAULT_REQ_USER_MSG_ID)) {
            return "P";
        } else {
            return "N";
        }
    }

    private boolean handleMsgList(final JSONObject json) {
        try {
            Map<String, Message2> maxMsg = new HashMap<>();
            // The server's newest id is stored before the list is parsed, so it is kept even if a
            // later message fails to parse.
            DataKeyUtil.setValue(context, "max_user_msg_id", json.getString("maxUserMsgId"));

            JSONArray msgListArray = json.getJSONArray("msgs");
            int msgListSize = msgListArray.length();
            Logger.info("msgListSize=" + msgListSize);

            // An empty page ends paging at once, skipping the group update and the next-page
            // check.
            if (msgListSize < 1) {
                finished = true;
                return true;
            }

            for (int i = 0; i < msgListSize; i++) {
                Message2 msg = new Message2(msgListArray.getJSONObject(i));

                String expireTime = DateUtil.currentDateTime();
                // Both values drop their last six digits by integer division before they are
                // compared, and a message whose end value is below the current one is skipped and
                // never stored. A non-numeric expireDate throws, which ends the whole page with
                // false.
                long currentTime = Long.parseLong(expireTime) / 1000000;
                long endTime = Long.parseLong(msg.expireDate) / 1000000;

                if (endTime < currentTime) {
                    continue;
                }

                // Messages already stored are updated in place, and types H and L are forced into
                // group "-1" before the update.
                if (logDb.existsUserMsg(msg.userMsgId)) {
                    // 이미 저장된 메시지는 갱신한다.
                    if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
                        msg.msgGrpCd = "-1";
                    }

                    logDb.updateMessage(msg);
                } else {
                    // 새 메시지는 기본값을 채워 저장한다.
                    if (StringUtils.isEmpty(msg.readYn)) {
                        msg.readYn = "N";
                    }

                    // 메시지 타입이 H 또는 L이면 본문에 스크립트 추가
                    if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
                        String script = SdkSettings.readTmsSdkScript(context);

                        if (!StringUtils.isEmpty(script)) {
                            msg.msgText = msg.msgText + script;
                        }

                        // New H and L messages each get their own group below every existing one.
                        // The smallest group code is clamped to at most 0 and then reduced by 1,
                        // so a minimum of 3 gives "-1" and a minimum of -4 gives "-5".
                        int minCode = logDb.getMinGroupCode();

                        if (minCode > 0) {
                            minCode = 0;
                        }

                        msg.msgGrpCd = String.valueOf(minCode - 1);
                        logDb.insertMessageGroup(msg);
                    }

                    // 메시지 테이블에 추가
                    logDb.insertMessage(msg);
                }

                // 그룹별 최신 메시지를 고른다.
                if ((!"H".equals(msg.msgType) || !"L".equals(msg.msgType))
                        && (!maxMsg.containsKey(msg.msgGrpCd)
                        || (
                            maxMsg.containsKey(msg.msgGrpCd) &&
                            Long.parseLong(maxMsg.get(msg.msgGrpCd).regDate) <= Long.parseLong(msg.regDate) &&
                            Long.parseLong(maxMsg.get(msg.msgGrpCd).userMsgId) < Long.parseLong(msg.userMsgId)
                        ))) {
                    // Keeps one latest message per group code. A later message replaces the kept
                    // one only if its regDate is not earlier and its userMsgId is strictly larger;
                    // for example, a kept message (regDate 100, id 7) is replaced by (100, 9) but
                    // not by (90, 12).
                    maxMsg.put(msg.msgGrpCd, msg);
                }
            }

            // Each chosen message refreshes its group row, or creates one when logDb has no group
            // with that code.
            for (String msgId : maxMsg.keySet()) {
                Message2 msg = maxMsg.get(msgId);
                if (logDb.getMessageGroup(msgId) != null) {
                    logDb.updateGroupFromMessage(msg);
                } else {
                    // 최종본을 새로 추가
                    logDb.insertMessageGroup(msg);
                }
            }

            try {
                // 한 페이지가 가득 차면 다음 페이지를 요청한다.
                if (msgListSize >= Integer.parseInt(pageSize)) {
                    requestNewMsgs(msgType, reqUserMsgId, msgGrpCode, (Integer.parseInt(pageNum) + 1) + "", pageSize, apiCallback);
                } else {
                    finished = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false makes requestNewMsgs set finished and call the outer callback with
            // the code it received.
            return false;
        }

        return true;
    }

    /**
     * pageNum and pageSize go into a nested "pageInfo" object as "page" and "row".
     */
    public JSONObject buildMsgListJson(String msgType, String reqUserMsgId, String msgGrpCode, String pageNum, String pageSize) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", msgType);
            data.put("reqUserMsgId", reqUserMsgId);
            data.put("msgGrpCd", msgGrpCode);

            JSONObject pageInfo = new JSONObject();
            pageInfo.put("page", pageNum);
            pageInfo.put("row", pageSize);
            data.put("pageInfo", pageInfo);

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param pageNum 페이지 번호
     * @param pageSize 페이지 사이즈
     * @param callback 호출결과 콜백
    */
    public void requestMsgListPage(final int pageNum, final int pageSize, final MessageListCallback callback) {
        // A pageSize of 0 passes this check; both values only shape the local read and are not
        // sent to the server.
        if (pageNum < 1) {
            Logger.warn("pageNum must bigger than 0");
            return;
        }

        if (pageSize < 0) {
            Logger.warn("pageSize must bigger than -1");
            return;
        }

        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                // This runs after requestNewMsgs has merged all pages and purged, and a failed
                // server call also reaches here, so the list is read from whatever logDb then
                // holds.
                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesPaged(pageNum, pageSize)
                );
            }
        });
    }


    public void requestMsgList(final ApiClient.ResponseCallback apiCallback) {
        // Group "-1", page 1 and DEFAULT_PAGE_SIZE are the fixed arguments for every list refresh
        // in this class.
        requestMessages("-1", 1, MessageListRequest.DEFAULT_PAGE_SIZE, apiCallback);
    }

    public interface MessageListCallback {
        /**
         * @param result API 응답 결과
         * @param projectedMessages TmsManager에서 조회한 메시지 목록
         */
        void onResult(ApiResult result, ArrayList<Message2> projectedMessages);
    }

    /**
     * @param callback 호출결과 콜백(List<Message2>)
     */
    public void requestAllMessages(final MessageListCallback callback) {
        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getAllMessages()
                );
            }
        });
    }

    /**
     * 메시지 리스트 서버 조회
     */
    public void requestMessages(String groupKey, int msgRequestPageIndex, int msgRequestPageCount, final ApiClient.ResponseCallback apiCallback) {
        // The newest stored id is used as the cursor, so the server is asked only for messages
        // after it.
        String msgId = logDb.getLatestUserMsgId();
        String type = resolveMsgType(msgId);
        requestNewMsgs(type, msgId, groupKey, String.valueOf(msgRequestPageIndex), String.valueOf(msgRequestPageCount), apiCallback);
    }

    public void requestGroupPage(final String groupKey, final int pageNum, final int pageSize, final MessageListCallback callback) {
        // groupKey only selects the local read; the server request is the same ungrouped refresh.
        if (TextUtils.isEmpty(groupKey)) {
            Logger.warn("msgGrpCode is empty");
            return;
        }

        if (pageNum < 1) {
            Logger.warn("pageNum must bigger than 0");
            return;
        }

        if (pageSize < 0) {
            Logger.warn("pageSize must bigger than -1");
            return;
        }

        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesByGroupPaged(groupKey, pageNum, pageSize)
                );
            }
        });
    }

    /**
     * 메시지 리스트 서버 조회
     */
    public void requestMessagesByGroup(String groupKey, final ApiClient.ResponseCallback apiCallback) {
        requestMessages(groupKey, 1, MessageListRequest.DEFAULT_PAGE_SIZE, apiCallback);
    }

    public void requestGroupMessages(final String msgGrpCode, final MessageListCallback callback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            Logger.warn("msgGrpCode is empty");
            return;
        }

        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesByGroup(msgGrpCode)
                );
            }
        });
    }

    /**
     * 신규 메시지 서버 요청
     */
    public void requestNewMsgs(String type, String reqUserMsgId, String msgGrpCode, String pageNum, String pageSize, final ApiClient.ResponseCallback apiCallback) {
        // Reset for every page, including the pages requested from handleMsgList.
        finished = false;
        this.msgType = type;
        this.reqUserMsgId = reqUserMsgId;
        this.msgGrpCode = msgGrpCode;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.apiCallback = apiCallback;

        try {
            api.request(
                "newMsg.m",
                buildMsgListJson(type, reqUserMsgId, msgGrpCode, pageNum, pageSize),
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResult(String code, JSONObject json) {
                        if ("000".equals(code)) {
                            if (!handleMsgList(json)) {
                                finished = true;
                            }
                        } else {
                            finished = true;
                        }

                        // Intermediate pages return here with finished false, so the purge and the
                        // caller's callback happen once, with the code and json of the last page.
                        // With a null apiCallback nothing is purged.
                        if (apiCallback != null && finished) {
                            logDb.deleteExpiredMessages();
                            logDb.deleteEmptyGroups();

                            apiCallback.onResult(code, json);
                        }
                    }
                }
            );
        } catch (Exception e) {
            // If the request cannot be sent, the exception is only printed and no callback is
            // called.
            e.printStackTrace();
        }
    }

    public void requestMsgsByRead(final boolean labelKey, final int pageNum, final int pageSize, final MessageListCallback callback) {
        if (pageNum < 1) {
            Logger.warn("pageNum must bigger than 0");
            return;
        }

        if (pageSize < 0) {
            Logger.warn("pageSize must bigger than -1");
            return;
        }

        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesByReadPaged(labelKey, pageNum, pageSize)
                );
            }
        });
    }

    /**
     * Unlike the paged variants, this method makes no page checks.
     */
    public void requestMsgsByState(final boolean labelKey, final MessageListCallback callback) {
        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesByRead(labelKey)
                );
            }
        });
    }

    public void requestMsgsByGroupAndRead(final boolean labelKey, final String groupKey, final int pageNum, final int pageSize, final MessageListCallback callback) {
        if (TextUtils.isEmpty(groupKey)) {
            Logger.warn("msgGrpCode is empty");
            return;
        }

        if (pageNum < 1) {
            Logger.warn("pageNum must bigger than 0");
            return;
        }

        if (pageSize < 0) {
            Logger.warn("pageSize must bigger than -1");
            return;
        }

        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesByReadGroupPaged(labelKey, groupKey, pageNum, pageSize)
                );
            }
        });
    }

    public void requestMsgsByGroupAndState(final boolean labelKey, final String groupKey, final MessageListCallback callback) {
        if (TextUtils.isEmpty(groupKey)) {
            Logger.warn("msgGrpCode is empty");
            return;
        }

        requestMsgList(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }

                callback.onResult(
                    new ApiResult(code, extractMessage(json), json),
                    TmsManager.getInstance(context).getMessagesByReadAndGroup(labelKey, groupKey)
                );
            }
        });
    }
}
