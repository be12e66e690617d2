/*
 * Sends encrypted POST requests to the SDK server through a shared Volley queue and reports
 * results to a ResponseCallback as a code plus a JSON object. sendRequest checks the license
 * flags, the network and the device-cert state, then encrypts the JSON parameters and queues the
 * request. Both Volley listeners pass the returned text to handleResponse, which decrypts it,
 * optionally stores an API log entry, enforces a 30-minute session window and checks for the "000"
 * success code. A missing cert or an expired session (901) triggers DeviceCertRequest and then
 * re-sends the original call.
 */
package com.tms.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tms.sdk.PushConstants;
import com.tms.sdk.api.request.DeviceCertRequest;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PreferenceStore;
import com.tms.sdk.common.util.SdkSettings;
import com.tms.sdk.common.util.StringUtils;
import com.tms.sdk.crypto.TextDecryptor;
import com.tms.sdk.crypto.TextEncryptor;
import com.tms.sdk.db.MessageDatabase;
import model.LogEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient implements PushConstants {
	private static int instanceCount;
	private static final int PROTOCOL_VERSION = 2;
	private static ApiClient instance;
	private Context context;
	private PreferenceStore preferences;	
	private MessageDatabase logDatabase;
	/**
	 * Log entry of the request being handled. Each sendRequest replaces it, and the Volley
	 * listeners restore their own captured copy, so handleResponse reads the entry that belongs to
	 * its response.
	 */
	private LogEntry apiLogRecord;
	private String deviceCertStatus;
	private Boolean logEnabled = false;
	/**
	 * Encrypted body and send time of the last queued request, read by isDuplicateRequest; an
	 * empty string or 0 means there is no previous request.
	 */
	private String lastParam;
	private long lastRequestTime;
	private final RequestQueueManager requestQueueManager;
	
	private ApiClient(Context context) {
		this.context = context;
		this.preferences = new PreferenceStore(context);
		this.apiLogRecord = new LogEntry();
		this.logDatabase = MessageDatabase.getInstance(context);
		this.requestQueueManager = RequestQueueManager.getInstance();
		this.lastParam = "";
		this.lastRequestTime = 0;
	}
	
	/**
	 * Creates the single instance lazily; only the context from the first call is kept, and later
	 * arguments are ignored.
	 */
	public static ApiClient getInstance(Context context) {
		if(ApiClient.instance == null) {
			ApiClient.instance = new ApiClient(context);
		}
		return ApiClient.instance;
	}
	
	public PreferenceStore getPreferences() {
		return this.preferences;
	}
	
	public MessageDatabase getLogDatabase() {
		return this.logDatabase;
	}

	/**
	 * API 요청기.<br>
	 *
	 * @param url
	 * @param params
	 * @param apiCallback
	 */
	public synchronized void request(final String url,
									 final JSONObject params,
									 final ResponseCallback apiCallback) throws Exception {
		// Uses the configured server URL and the shared, already started queue from
		// RequestQueueManager.
		sendRequest(url, SdkSettings.getServerUrl(context), params, requestQueueManager.getRequestQueue(), apiCallback);
	}

	/**
	 * API 요청기 내부 구현. <br>
	 *
	 * @param url 		요청 url
	 * @param params	요청 parameter
	 */
	public synchronized void sendRequest(final String url,
											final String serverUrl,
											final JSONObject params,
											final RequestQueue requestQueue,
											final ResponseCallback callback) throws Exception {
		Logger.info("API:request="+url);

		// Any exception thrown in this block is caught below and sent to the callback as code and
		// msg; an exception that is not an ApiException becomes 902 with its message.
		try {
			// 2. SDK Flag 확인
			if ("E".equals(SdkSettings.getLicenseFlag(context))) {
				// An expired license (E) or a lock flag of Y ends the call with 907 before any
				// network check.
				throw new ApiException("907", "SDK License Expired");
			} else if ("Y".equals(SdkSettings.getSdkLockFlag(context))) {
				throw new ApiException("907", "SDK License Expired");
			} else if ("P".equals(SdkSettings.getLicenseFlag(context))) {
				// Pending license (P): only deviceCert.m may go through, and only when isLaterDate
				// on the stored value and today's date returns true, after which the date is
				// stored. Any other URL, or a parse failure that leaves result false, ends with
				// 906.
				String key_license_yesterday = "license_yesterday";
				String license_yesterday = DataKeyUtil.getValue(context, key_license_yesterday);
				String yesterday = DateUtil.currentDate();

				boolean result = false;
				try {
					result = DateUtil.isLaterDate(license_yesterday, yesterday);
				} catch (Exception e) {
				}

				if (!"deviceCert.m".equals(url) || !result){
					throw new ApiException("906", "SDK License Pending");
				} else {
					DataKeyUtil.setValue(context, key_license_yesterday, yesterday);
				}
			}

			// 1. API_LOG
			logEnabled = !"collectLog.m".equals(url);
			apiLogRecord = new LogEntry();
			if (logEnabled && url != null && params != null) {
				apiLogRecord.date = DateUtil.currentDate();
				apiLogRecord.time = DateUtil.currentTime();
				apiLogRecord.logTypeFlag = "A";
				// Drops the last two characters, so "deviceCert.m" is logged as "deviceCert";
				// collectLog.m is never logged.
				apiLogRecord.api = url.substring(0, url.length() - 2);
				apiLogRecord.param = params.toString();
			}
			// Final copies for the listeners, because a later sendRequest overwrites the fields
			// before this response arrives.
			final LogEntry logRecord = apiLogRecord;
			final boolean logRecordEnabled = logEnabled;

			if (!DeviceInfo.isWifiConnected(context) && !DeviceInfo.isMobileConnected(context)) {
				throw new ApiException("902", "network not available");
			}

			if (url == null || "".equals(url)) {
				throw new ApiException("904", "url is null");
			}
			Logger.debug(" SERVER_URL + url = " + serverUrl + url);

			// 5. deviceCert 요청이 아니면 진입
			deviceCertStatus = SdkSettings.getDeviceCertStatus(context);
			// Every URL except deviceCert.m and collectLog.m needs a completed device cert. If it
			// is missing, the status is set to progress and a cert is requested. On 000 this same
			// call is repeated; otherwise the status becomes fail and the cert's result goes to
			// the callback. The return keeps the original request from being sent before the cert
			// finishes.
			if (!"deviceCert.m".equals(url) && !"collectLog.m".equals(url)) {
				// 6. deviceCert 상태가 완료가 아니면 진입.(진행중에 호출시에도 재호출)
				if (!"devicecert_complete".equals(deviceCertStatus)) {
					Logger.debug(" DeviceCert Status -> " + deviceCertStatus);
					SdkSettings.setDeviceCertStatus(context, "devicecert_progress");
					new DeviceCertRequest(context).requestCert(new ResponseCallback() {
						@Override
						public void onResult(String code, JSONObject response) {
							try {
								if ("000".equals(code)) {
									SdkSettings.setDeviceCertStatus(context, "devicecert_complete");
									sendRequest(url, serverUrl, params, requestQueue, callback);
								} else {
									SdkSettings.setDeviceCertStatus(context, "devicecert_fail");
									if (callback != null) {
										callback.onResult(code, response);
									}
								}
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						}
					});
					return;
				}
			}

			if (params == null || "".equals(params.toString())) {
				throw new ApiException("905", "params are null");
			}

			Logger.debug(" params(json) = " + params.toString());

			// Can throw 901 when the user id or key is missing; here that goes straight to the
			// callback, without the cert retry that handleResponse performs.
			final String encryptedParam = encryptParams(url, params.toString());

			Logger.debug(" encryptedParam:"+encryptedParam);

			// With duplicate prevention on, a request whose encrypted body equals the last one
			// within the minimum interval is dropped and no callback is called; otherwise it
			// becomes the new reference.
			if(SdkSettings.isNetworkPreventDuplicatedRequestEnabled(context)) {
				if(isDuplicateRequest(encryptedParam)) {
					return;
				} else {
					this.lastParam = encryptedParam;
					this.lastRequestTime = System.currentTimeMillis();
				}
			}

			// ---- start to response & response analyze (Return OK Block) ----
			// Request a string response from the provided URL.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Locking the instance makes restoring the shared log fields and
							// handling the response one step.
							synchronized (ApiClient.this) {
								apiLogRecord = logRecord;
								logEnabled = logRecordEnabled;
								handleResponse(url, response, params, callback);
							}
						}
					},
					// ---- error response ----
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP failures are wrapped as plain JSON {code 902, msg}.
							// decryptResponse falls back to this unencrypted text, so unless the
							// session has expired, handleResponse reports 902 to the callback with
							// this object.
							try {
								String msg = "";
								JSONObject errObj = new JSONObject();
								errObj.put("code", "902");
								msg = describeError(error);
								errObj.put("msg", msg);
								synchronized (ApiClient.this) {
									apiLogRecord = logRecord;
									logEnabled = logRecordEnabled;
									handleResponse(url, errObj.toString(), params, callback);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
			) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> m = new HashMap<>();
					
					// The server receives the whole encrypted parameter text as one form field
					// named "d".
					m.put("d", encryptedParam);
					Logger.debug(" params(map):" + m.toString());
					return m;
				}
			};

			// Caching is off, so every call reaches the server; timeout, retry count and backoff
			// come from SdkSettings.
			stringRequest.setShouldCache(false);
			DefaultRetryPolicy rp = new DefaultRetryPolicy(
					SdkSettings.getNetworkTimeout(context),
					SdkSettings.getNetworkRetryCount(context),
					SdkSettings.getNetworkBackoffMultiplier(context));
			stringRequest.setRetryPolicy(rp);

			// Add the request to the RequestQueue.
			requestQueue.add(stringRequest);
		} catch (Exception e) {
			String code = "902";
			String msg;
			JSONObject errJsonObj;

			if (e instanceof ApiException) {
				code = ((ApiException) e).getCode();
				msg = ((ApiException) e).getMsg();
			} else {
				msg = e.getMessage();
			}

			errJsonObj = new JSONObject();
			errJsonObj.put("code", code);
			errJsonObj.put("msg", msg);

			Logger.error(msg);
			if (callback != null) {
				callback.onResult(code, errJsonObj);
			}
		}
	}

	/**
	 * Returns true only when the code is 000, after the callback has run. Other outcomes go to the
	 * callback or start a cert retry, and the method returns false.
	 */
	private boolean handleResponse(final String url,
								   final String response,
								   final JSONObject params,
								   final ResponseCallback callback) {
		JSONObject responseMessage = null;
		String res = null;
		try {
			if (response == null || "".equals(response)) {
				throw new ApiException("903", "not response");
			}
			Logger.debug(" result:" + response);
			String result = decryptResponse(url, response);
			Logger.debug(" result decrypted String:" + result);
			if (logEnabled) {
				apiLogRecord.result = result;
				String flag = DataKeyUtil.getValue(context, "api_log_flag");
				if ("Y".equals(flag)) {
					logDatabase.insertLog(apiLogRecord);
				}
			}

			//////// Response Data Analyze Code ////////
			// 세션이 끊겼으면 deviceCert부터 다시 호출.
			long curTime = System.currentTimeMillis();
			// For any URL except deviceCert, a gap of more than 1,800,000 ms (30 minutes) since
			// the last handled response throws 901. Example: last at 10:00:00 and now 10:31:00
			// gives 1,860,000 ms, which is expired. A stored value that is not a number makes
			// parseLong throw, which ends as 903.
			if (url.indexOf("deviceCert.m") < 0) {
				String savedCurTime = preferences.getString("pref_last_api_time");
				long lastApiTime = Long.parseLong(savedCurTime);
				long diffTime = curTime - lastApiTime;
				Logger.info(" diffTime:" + diffTime);
				if (lastApiTime + (1000 * 60 * 30) < curTime) {
					throw new ApiException("901", "expired session");
				}
			}
			// Reached only when the session is still valid or the URL is deviceCert, so each
			// handled response moves the window forward.
			preferences.putString("pref_last_api_time", "" + curTime);

			responseMessage = new JSONObject(result);
			res = responseMessage.getString("code");
			String msg = responseMessage.getString("msg");
			if (!"000".equals(res)) {
				throw new ApiException(res, msg);
			}
			// 성공시 완료 로그
			Logger.info("API:success");
			if (callback != null) {
				callback.onResult(res, responseMessage);
			}
			return true;
		} catch (Exception e) {
			Logger.error(e.getMessage());

			// 901 이면 deviceCert 재요청 후 원래 요청을 다시 보냄
			if (e instanceof ApiException) {
				// 901, from an expired session or from the server, marks the cert pending and
				// requests a new one. On 000 the call is re-sent through request(), which uses the
				// configured server URL and the shared queue rather than the ones passed to
				// sendRequest.
				if ("901".equals(((ApiException) e).getCode())) {
					SdkSettings.setDeviceCertStatus(context, "devicecert_pending");
					new DeviceCertRequest(context).requestCert(new ApiClient.ResponseCallback() {
						@Override
						public void onResult(String code, JSONObject response) {
							try {
								if ("000".equals(code)) {
									SdkSettings.setDeviceCertStatus(context, "devicecert_complete");
									request(url, params, callback);
								} else if (callback != null) {
									callback.onResult(code, response);
								}
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						}
					});
				} else if (callback != null) {
					// Other codes send the server's parsed JSON when one exists, and otherwise a
					// built {code, msg} object.
					String code = ((ApiException) e).getCode();
					callback.onResult(code, responseMessage != null ? responseMessage : errorJson(code, ((ApiException) e).getMsg()));
				}
			} else if (callback != null) {
				// e.g. an answer that is not JSON
				callback.onResult("903", errorJson("903", e.getMessage()));
			}
		}
		return false;
	}

	private JSONObject errorJson(String code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", msg);
		} catch (JSONException ignored) {
		}
		return json;
	}

	/**
	 * deviceCert.m bodies are encrypted once with the SDK secret key. Other bodies are encrypted
	 * with encKey, wrapped as {id: appUserId, data: ...}, and the wrapper is encrypted again with
	 * encKey.
	 */
	private String encryptParams(String url, String rawText) throws Exception {
		try {
			if (isDeviceCertUrl(url)) {
				return TextEncryptor.encrypt(rawText, SdkSettings.getSecretKey());
			}

			JSONObject paramJson = new JSONObject();
			String appUserId = SdkSettings.getAppUserId(context);
			String encKey = SdkSettings.getEncKey(context);

			if (StringUtils.isAnyEmpty(appUserId, encKey)) {
				throw new ApiException("901", "appUserId or encKey is null, have to call deviceCert before");
			}

			paramJson.put("id", appUserId);
			paramJson.put("data", TextEncryptor.encrypt(rawText, encKey));
			return TextEncryptor.encrypt(paramJson.toString(), encKey);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the input unchanged when it is empty, or when decryption returns null or throws;
	 * this is how the plain 902 error JSON passes through.
	 */
	private String decryptResponse(String url, String encryptedText) throws Exception {
		String decryptedText = encryptedText;
		try {
			if (StringUtils.isEmpty(encryptedText)) {
				return encryptedText;
			}

			decryptedText = TextDecryptor.decrypt(encryptedText, getEncryptionKey(url));
			if (decryptedText == null) {
				decryptedText = encryptedText;
			}
		} catch (Exception ignored) {
		}

		return decryptedText;
	}

	/**
	 * Chooses the key the same way encryptParams does, so a response is decrypted with the key its
	 * request used.
	 */
	private String getEncryptionKey(String url) {
		if (isDeviceCertUrl(url)) {
			return SdkSettings.getSecretKey();
		}
		return SdkSettings.getEncKey(context);
	}

	private boolean isDeviceCertUrl(String url) {
		return url.indexOf("deviceCert.m") > -1;
	}

	/**
	 * Appends the params as a URL-encoded query in the JSONObject's key order: {"a":"1","b":"x y"}
	 * with "list" gives "list?a=1&b=x+y". If an exception occurs, it is printed and the url is
	 * returned unchanged.
	 */
	public String buildGetUrl(JSONObject params, String url) {
		StringBuilder logBuilder = new StringBuilder();
		Iterator<?> keyIter = params.keys();
		try {
			int idx = 1;
			while (keyIter.hasNext()) {
				String key = keyIter.next().toString();
				if (idx == 1) {
					logBuilder.append(key + "=" + URLEncoder.encode(params.getString(key), "UTF-8"));
				} else {
					logBuilder.append("&" + key + "=" + URLEncoder.encode(params.getString(key), "UTF-8"));
				}
				idx++;
			}
			Logger.info("params(GET) = " + logBuilder.toString());
			url += "?" + logBuilder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Prefers the HTTP status, then the cause, then the error text; a 500 response gives "[http]
	 * status code(500)".
	 */
	public String describeError(VolleyError error) {
		String desc = "";
		if(error.networkResponse != null) {
			desc = "[http] status code("+ error.networkResponse.statusCode +")";
		} else if(error.getCause() != null) {
			desc = "[volley] " + error.getCause().toString();
		} else if(error.toString() != null){
			desc = "[volley] " + error.toString();
		} else {
			desc = "[volley] undefined error";
		}
		return desc;
	}

	private boolean isSkippedUrl(String url) {
		return false;
	}

	private boolean isExcludedUrl(String url) {
		return false;
	}

	/**
	 * Needs a previous request. Example: with a 1000 ms minimum, the same body 400 ms later is a
	 * duplicate and 1200 ms later is not; an interval exactly equal to the minimum also counts as
	 * a duplicate.
	 */
	private boolean isDuplicateRequest(String encryptedParam) {
		if(TextUtils.isEmpty(lastParam)) return false;
		if(lastRequestTime == 0) return false;

		if(!lastParam.equals(encryptedParam)) {
			return false;
		} else {
			long interval = System.currentTimeMillis() - lastRequestTime;
			long preventDuplicatedRequestMinimumInterval =
					SdkSettings.getNetworkPreventDuplicatedRequestMinimumInterval(context);

			if (interval > preventDuplicatedRequestMinimumInterval) {
				return false;
			} else {
				Logger.error("DuplicatedRequest is prevented. interval: " + interval
						+ ". preventDuplicatedRequestMinimumInterval: " + preventDuplicatedRequestMinimumInterval);

				return true;
			}
		}
	}

	/**
	 * Receives the result code ("000" on success) and the related JSON object.
	 */
	public interface ResponseCallback {
		void onResult(String code, JSONObject response);
	}
}
