/*
 * Collects the API and private log rows from the log database into one JSON body and posts it to
 * "collectLog.m". buildLogJson makes two passes over the dates from the given start, one day per
 * step for daysBetween(start, today) steps. sendLogs posts the result, and on result code "000"
 * handleCollectResult deletes those days' rows and resets the "yesterday" and "oneday_log" keys.
 * The "api_log_flag" and "private_log_flag" keys decide which rows enter the body.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;

import model.LogEntry;

public class CollectLogRequest extends BaseRequest {

    public CollectLogRequest(Context context) {
        super(context);
    }

    /**
     * Returns the key with the largest time. Because the test is <=, a tie goes to whichever key
     * the HashMap yields last, and an empty map gives "". Example: {a=3, b=7} gives "b".
     */
    private String findMaxKey(HashMap<String, Long> map) {
        String retKey = "", nowKey = "";
        long nowTime = 0, maxTime = 0;

        for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
            nowKey = it.next();
            nowTime = map.get(nowKey).longValue();

            if (maxTime <= nowTime) {
                maxTime = nowTime;
                retKey = nowKey;
            }
        }
        return retKey;
    }

    private boolean handleCollectResult(JSONObject json) {
        try {
            // logdb에서 수집로그 삭제
            String date = DataKeyUtil.getValue(context, "yesterday");
            long diffDate = DateUtil.daysBetween(date, DateUtil.currentDate());
            for (int i = 0; i < diffDate; i++) {
                logDb.deleteLogsByDate(date);
                date = DateUtil.addOneDayMillis(date);
            }

            // key:yesterday, value:현재 날짜 삽입
            DataKeyUtil.setValue(context, "yesterday", DateUtil.currentDate());

            // key:oneday_log, value:빈 값 삽입
            DataKeyUtil.setValue(context, "oneday_log", "");

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Keeps the larger of the stored and new seconds for the key. Example: stored 30 with new 12
     * keeps 30, while new 45 replaces it.
     */
    private void putMaxTime(HashMap<String, Long> map, long newValue, String key) {
        long maxValue = newValue;
        if (map.containsKey(key)) {
            long exist = map.get(key).longValue();
            if (newValue < exist) {
                maxValue = exist;
            }
        }
        map.put(key, Long.valueOf(maxValue));
    }

    /**
     * Pass 0 reads type "A" rows into "apiLogs", mapping each date to an array of {time, api,
     * param, result}. Pass 1 reads type "P" rows into "privateLogs", mapping each date to an
     * object keyed by time blocks. Returns null when no row was read at all or a JSONException
     * occurs.
     */
    public JSONObject buildLogJson(String logDate) {
        try {
            HashMap<String, Long> timeMap = new HashMap<String, Long>();
            Cursor cursor = null;

            JSONObject master = new JSONObject();
            JSONObject logPk;
            JSONObject value;
            JSONArray array;

            String date = logDate;
            String endDate = DateUtil.currentDate();
            long diffDate = DateUtil.daysBetween(date, endDate);

            String logType = "";
            StringBuilder msgType = null;
            String time, lastTime = "000000";
            String count = "0";
            String mapKey, lastMapKey = "";
            String block, lastBlock = "00";
            long secs;
            int rowIndex;

            Boolean logExisted = false;

            for (int k = 0; k < 2; k++) {
                logPk = new JSONObject();
                value = new JSONObject();
                array = new JSONArray();
                cursor = null;

                for (int i = 0; i < diffDate; i++) {
                    msgType = new StringBuilder(1024);
                    StringBuilder duplicutaeUserMsgKey = new StringBuilder(1024);
                    lastMapKey = "";
                    lastBlock = "00";
                    lastTime = "000000";
                    timeMap.clear();
                    // 하루치 private 로그 행 번호
                    rowIndex = 0;
                    if (k == 0) {
                        cursor = logDb.queryLogs("A", date);
                        logType = "apiLogs";
                    } else if (k == 1) {
                        cursor = logDb.queryLogs("P", date);
                        logType = "privateLogs";
                    }

                    while (cursor.moveToNext()) {
                        logExisted = true;
                        LogEntry entry = new LogEntry(cursor);

                        // API rows are added only while "api_log_flag" is "Y". A fresh object is
                        // made after each put so the array entries stay distinct.
                        if ("A".equals(entry.logTypeFlag) && "Y".equals(DataKeyUtil.getValue(context, "api_log_flag"))) {
                            value.put("time", entry.time);
                            value.put("api", entry.api);
                            value.put("param", entry.param);
                            value.put("result", entry.result);
                            array.put(value);
                            value = new JSONObject();
                        } else if ("P".equals(entry.logTypeFlag) && "Y".equals(DataKeyUtil.getValue(context, "private_log_flag"))) {
                            time = entry.time;
                            // Rows are grouped by the first two characters of their time, so time
                            // "093015" falls in block "09". secs is the gap since the previous
                            // private row, or since "000000" for a day's first row.
                            block = time.substring(0, 2);
                            mapKey = entry.privateLog;
                            secs = DateUtil.secondsBetween(lastTime, time, date);
                            // Within the same block, the row's text joins the block's string and
                            // the gap is credited to the previous row's key, except when that key
                            // is "-1".
                            if (block.equals(lastBlock)) {
                                msgType.append(entry.privateLog);
                                if (!lastMapKey.equals("-1")) {
                                    putMaxTime(timeMap, secs, lastMapKey);
                                }
                            } else {
                                // On a block change, the finished block is stored under lastBlock,
                                // cut to its last 10 characters ("ABCDEFGHIJKL" becomes
                                // "CDEFGHIJKL"). The key with the most credited time is then
                                // appended with "|". On a day's first row lastBlock is still "00",
                                // so unless that row is in block "00" this first writes an entry
                                // under "00".
                                count = msgType.toString();
                                if (count.length() >= 10) {
                                    count = count.substring(count.length() - 10, count.length());
                                }
                                putMaxTime(timeMap, secs, lastMapKey);
                                value.put(lastBlock, count);
                                msgType = new StringBuilder(1024);
                                msgType.append(entry.privateLog);
                                duplicutaeUserMsgKey.append(findMaxKey(timeMap) + "|");
                                timeMap.clear();
                            }
                            // Fires on the row where rowIndex reaches getCount() - 1. It flushes
                            // the open block under its own name and stores the joined keys under
                            // the empty-string key, with the trailing "|" dropped ("k1|k2|"
                            // becomes "k1|k2").
                            if (cursor.getCount() - 1 == rowIndex) {
                                count = msgType.toString();
                                if (count.length() >= 10) {
                                    count = count.substring(count.length() - 10, count.length());
                                }
                                duplicutaeUserMsgKey.append(findMaxKey(timeMap) + "|");
                                value.put(block, count);
                                value.put("", duplicutaeUserMsgKey.toString().substring(0, duplicutaeUserMsgKey.length() - 1));
                            }
                            lastMapKey = mapKey;
                            rowIndex++;
                            lastBlock = block;
                            lastTime = time;
                        }
                    }
                    cursor.close();

                    if (k == 0) {
                        logPk.put(date, array);
                    } else if (k == 1) {
                        // Pass 1 stores the day's block object and starts a new one so the next
                        // date begins empty.
                        logPk.put(date, value);
                        value = new JSONObject();
                    }

                    date = DateUtil.addOneDayMillis(date);
                }

                date = logDate;
                master.put(logType, logPk);
            }

            if (logExisted == false) return null;

            return master;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void sendLogs(String logDate, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject json = buildLogJson(logDate);
            if (json == null) return;

            api.request("collectLog.m", json, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String resultCode, JSONObject json) {
                    if ("000".equals(resultCode)) {
                        handleCollectResult(json);
                    }
                    if (callback != null) {
                        callback.onResult(resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
