package com.mellelix.tracking;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 트래킹 데이터(query string)를 트래킹 서버로 전송한다
 */
public class TrackingRequest implements Runnable {

	// 트래킹 서버 주소
	public static String serverUrl = "http://tracking.mellelix.example/track";

	private final String data;

	public TrackingRequest(String data) {
		this.data = data;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			TrackingUtils.log("tracking sent : " + code);
		} catch (Exception e) {
			TrackingUtils.log("tracking failed - " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
