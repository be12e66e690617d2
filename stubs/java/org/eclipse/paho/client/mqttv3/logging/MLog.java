/*
 * Stand-in for Paho's MLog helper, which the served Paho client (org.eclipse.paho.client.mqttv3
 * 1.2.5) does not contain. Only the member the push SDK calls: it turns an exception text that
 * carries an MQTT reason code, e.g. "MqttException (0) - ..." or "Connection lost (32109) - ...",
 * into Paho's own message for that code (MqttException's message catalog).
 */
package org.eclipse.paho.client.mqttv3.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.MqttException;

public final class MLog {

    private static final Pattern REASON_CODE = Pattern.compile("\\((\\d+)\\)");

    private MLog() {
    }

    public static String getMessageByResponseCode(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = REASON_CODE.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        int code = Integer.parseInt(matcher.group(1));
        return text + " [" + code + ": " + new MqttException(code).getMessage() + "]";
    }
}
