package model;

import org.json.JSONObject;

/**
 * API 호출 결과 (code, msg, 응답 JSON). code "000" 이 성공이다.
 */
public class ApiResult {

	public String code;
	public String message;
	public JSONObject json;

	public ApiResult(String code, String message, JSONObject json) {
		this.code = code;
		this.message = message;
		this.json = json;
	}

	/**
	 * 결과 메시지
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * code 가 "000" 이면 성공
	 */
	public boolean isSuccess() {
		return "000".equals(code);
	}

	@Override
	public String toString() {
		return "ApiResult{code=" + code + ", msg=" + message + ", json=" + json + "}";
	}
}
