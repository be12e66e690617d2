/*
 * Reads string settings from the app's tms.properties asset. Every lookup reloads the file into
 * the shared static Properties, then returns the key's value, or an empty string when the key is
 * missing or its value is empty.
 */
package com.tms.sdk.common.util;

import android.content.Context;

import com.tms.sdk.PushConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetConfig implements PushConstants {

	// 설정값은 Application 의 Asset 디렉토리의 tms.properties 파일에서 읽는다.

	private static Properties properties;

	public static String getConfigValue(Context con, String key) {
		loadProperties(con);

		String value = properties.getProperty(key);
		if (StringUtils.isEmpty(value)) {
			value = "";
		}

		return value;
	}

	private static void loadProperties(Context con) {
		InputStream inputStream = null;
		try {
			// A fresh Properties is made before the asset is opened, so when tms.properties is
			// missing every key reads as absent and getConfigValue returns an empty string.
			properties = new Properties();
			inputStream = con.getAssets().open("tms.properties");
			properties.load(inputStream);
		} catch (IOException ex) {
            // 파일이 없으면 예외가 발생하며, 무시한다.
		} catch (Exception ex) {
			Logger.warn(ex.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
				}
			}
		}
	}

}
