package com.tms.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;
import java.util.regex.Pattern;

import com.tms.sdk.PushConstants;

/**
 * Logger는 SDK 전반에서 사용하는 로깅 유틸리티 클래스이다.
 * DataKeyUtil 기반 설정 관리, 콜백 기반 로그 전달, 문자열 포맷터 등을 제공한다.
 */
@SuppressWarnings("unused")
public class Logger implements PushConstants {

    /**
     * 로그 수신을 위한 콜백 인터페이스.
     */
    public interface LogCallback {
        /**
         * 로그 메시지가 출력될 때 호출된다. 외부 처리를 위해 사용한다.
         *
         * @param message 포맷된 로그 메시지
         */
	    void onLog(String message);
    }

    /**
     * 문자열 포맷을 빠르게 처리하기 위한 내부 클래스.
     * ThreadLocal로 관리되어 스레드 안전성을 보장한다.
     */
    private static class FormatHolder {
        private final StringBuilder builder = new StringBuilder();
        private final Formatter formatter = new Formatter(builder);

        public String format(String format, Object... args) {
            try {
                this.formatter.format(format, args);
                return this.builder.toString();
            } finally {
                // Clearing the builder after each call keeps one call's output out of the next call on
                // the same thread. ThreadLocal gives each thread its own StringBuilder and Formatter,
                // neither of which is thread-safe.
                this.builder.setLength(0);
            }
        }
    }

    private static final ThreadLocal<FormatHolder> formatters = new ThreadLocal<FormatHolder>() {
        @Override
        protected FormatHolder initialValue() {
            return new FormatHolder();
        }
    };

    /**
     * 로그 레벨 값. SDK 사용자의 Android Log 레벨과 구분하기 위해 별도의 숫자를 사용한다.
     */
    public static final int LEVEL_DEBUG = 0;

    /**
     * This shares the value 0 with LEVEL_DEBUG, so a verbose level would print as debug.
     */
    private static final int LEVEL_VERBOSE = 0;
    private static final int LOG_INFO = 1;
    private static final int LOG_WARN = 2;
    private static final int LOG_ERROR = 3;

    public static final byte[] COMMA_BYTES = {(byte) 0x2C};

    public static byte[] concat(final byte[] byteArray1, final byte[] byteArray2) throws Exception {
        // A null array counts as empty. For example, {1,2} and null give {1,2}, and two nulls give
        // a zero-length array.
        final int totalSize = (byteArray1 != null ? byteArray1.length : 0) + (byteArray2 != null ? byteArray2.length : 0);
        final byte[] newArray = new byte[totalSize];
        if (byteArray1 != null) System.arraycopy(byteArray1, 0, newArray, 0, byteArray1.length);
        if (byteArray2 != null) System.arraycopy(byteArray2, 0, newArray, (byteArray1 != null ? byteArray1.length : 0), byteArray2.length);
        return newArray;
    }

    public static final byte[] CR_BYTES = {0x0D};

    private static LogCallback callback;

    /**
     * Debug 레벨로 로그를 출력한다. 호출 위치(파일명:라인번호)를 자동으로 prefix에 추가한다.
     *
     * @param msg 로그 메시지
     */
    public static final void debug(String msg) {
        print(LEVEL_DEBUG, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * 지정된 태그로 debug 레벨 로그를 출력한다.
     *
     * @param tag 로그 태그
     * @param msg 로그 메시지
     */
    public static final void debugWithTag(String tag, String msg) {
        printWithTag(tag, LEVEL_DEBUG, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * Error 레벨로 로그를 출력한다.
     *
     * @param msg 로그 메시지
     */
    public static final void error(String msg) {
        print(LOG_ERROR, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * 지정된 태그로 error 레벨 로그를 출력한다.
     *
     * @param tag 로그 태그
     * @param msg 로그 메시지
     */
    public static final void errorWithTag(String tag, String msg) {
        printWithTag(tag, LOG_ERROR, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * 문자열 포맷을 수행한다.
     * ThreadLocal FormatHolder를 사용하여 스레드 간 StringBuilder 충돌을 방지한다.
     *
     * @param format 포맷 문자열
     * @param args   포맷 인자
     * @return 포맷된 문자열
     */
    public static String format(String format, Object... args) {
        return formatters.get().format(format, args);
    }

    /**
     * 지정된 스택 깊이에서 호출자의 클래스 이름을 추출한다.
     *
     * @param level 스택 추적 깊이 (0 = currentThread)
     * @return 단순화된 클래스명 (패키지 제거)
     */
    private static final String callerClassName(int level) {
        try {
            String className = Thread.currentThread().getStackTrace()[level].getClassName();
            if (TextUtils.isEmpty(className)) {
                return "";
            }
            // Pattern.quote is needed because split takes a regex, in which a bare "." matches any
            // character.
            String[] classNames = className.split(Pattern.quote("."));
            return classNames[classNames.length - 1]; // ClassName 만추출을 한다.
        } catch (Throwable t) {
        }

        return "";
    }

    /**
     * 지정된 스택 깊이에서 호출자의 라인 번호를 추출한다.
     *
     * @param level 스택 추적 깊이
     * @return 라인 번호 문자열
     */
    private static final String callerLineNumber(int level) {
        try {
            return String.valueOf(Thread.currentThread().getStackTrace()[level].getLineNumber());
        } catch (Throwable t) {
        }

        // "LLL" and "FFF" mark a lookup that failed, for example when the stack is shorter than
        // the requested depth.
        return "LLL";
    }

    /**
     * 지정된 스택 깊이에서 호출자의 파일 이름을 추출한다.
     *
     * @param level 스택 추적 깊이
     * @return 소스 파일 이름
     */
    private static final String callerFileName(int level) {
        try {
            String fileName = Thread.currentThread().getStackTrace()[level].getFileName();
            return fileName;
        } catch (Throwable t) {
        }

        return "FFF";
    }

    /**
     * 로그 메시지에 호출자 정보(클래스명.메서드명)를 포함하여 반환한다.
     *
     * @param msg 로그 메시지
     * @return "클래스명.메서드명: 메시지" 형태의 문자열
     */
    protected static String withCaller(String msg) {
        if (msg == null) {
            msg = "";
        }

        // Depth 4 is fixed here and there is no catch, unlike the caller* helpers. A shorter stack
        // throws ArrayIndexOutOfBoundsException to the caller.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String allName = element.getClassName();
        String classname = allName.substring(allName.lastIndexOf(".") + 1);
        String methodName = element.getMethodName();
        return classname + "." + methodName + ": " + msg;
    }

    /**
     * Info 레벨로 로그를 출력한다.
     *
     * @param msg 로그 메시지
     */
    public static final void info(String msg) {
        print(LOG_INFO, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * 지정된 태그로 info 레벨 로그를 출력한다.
     *
     * @param tag 로그 태그
     * @param msg 로그 메시지
     */
    public static final void infoWithTag(String tag, String msg) {
        printWithTag(tag, LOG_INFO, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * Throwable 객체의 toString 결과를 Error 레벨로 로깅한다.
     *
     * @param throwable Throwable 객체
     */
    public static final void logException(Throwable throwable) {
        // throwable must not be null. Only its toString is logged, without the stack trace.
        print(LOG_ERROR, buildLogPrefix(4) + "> " + throwable.toString());
    }

    /**
     * DataKeyUtil에 저장된 설정에서 디버그 태그를 반환한다.
     * 값이 없으면 AssetConfig의 설정값을 사용한다.
     *
     * @param context Context
     * @return 로그 태그 문자열
     */
    public static String getTag(final Context context) {
        // A stored tag overrides the asset config value. A stored empty string counts as not set.
        String tag2 = DataKeyUtil.getValue(context, "debug_tag");
        if (!TextUtils.isEmpty(tag2)) {
            return tag2;
        } else {
            return AssetConfig.getConfigValue(context, "debug_tag");
        }
    }

    /**
     * DataKeyUtil에 저장된 설정에서 디버그 모드 활성화 여부를 반환한다.
     * 값이 없으면 AssetConfig의 설정값을 사용한다.
     *
     * @param context Context
     * @return true: 디버그 활성, false: 비활성
     */
    private static boolean isDebugEnabled(final Context context) {
        String flag = DataKeyUtil.getValue(context, "debug_flag");
        if (!TextUtils.isEmpty(flag)) {
            // Any stored value other than exactly "Y", such as "N" or "y", means disabled.
            return flag.equals("Y");
        } else {
            return AssetConfig.getConfigValue(context, "debug_flag").equals("Y");
        }
    }

    private static Boolean enabled = false;
    private static String tag = "TMS";

    /**
     * 로그 구분자(prefix)를 생성한다. 파일명(없으면 클래스명)과 라인번호를 조합하여 추적 가능한 구분자를 만든다.
     *
     * @param level 스택 추적 깊이 (0 = currentThread)
     * @return "파일명:라인번호" 형태의 prefix 문자열
     */
    private static final String buildLogPrefix(int level) {
        // The extra frame accounts for the caller* helper that reads the stack. With level 4
        // passed from debug, info, warn or error, the prefix names the code that called the
        // logging method. Calling this from one more wrapper layer makes the prefix point at the
        // wrong frame.
        int cLevel = level + 1;

        StringBuilder sb = new StringBuilder();

        // The class name replaces the file name only when the file name is null or empty. A lookup
        // that throws yields "FFF", and that is kept.
        String fileName = callerFileName(cLevel);

        // 파일명이 없으면 클래스명으로 대체
        if (TextUtils.isEmpty(fileName)) fileName = callerClassName(cLevel);
        if (!TextUtils.isEmpty(fileName)) sb.append(fileName).append(":");

        String lineNumber = callerLineNumber(cLevel);
        sb.append(lineNumber);

        return sb.toString();
    }

    /**
     * 로그 메시지를 지정된 레벨로 출력한다. enabled가 false이면 콜백만 호출되고 Android 로그는 출력되지 않는다.
     *
     * @param level 로그 레벨 (LEVEL_DEBUG, LOG_INFO, LOG_WARN, LOG_ERROR)
     * @param msg   로그 메시지
     */
    private static void print(final int level, final String msg) {
        // The callback runs before the enabled check, so it receives every message printed here
        // even when Android logging is off. printWithTag never calls it.
        if(callback != null) {
            String timeString = DateUtil.currentDateTime();
            callback.onLog("[" + timeString + "] " + msg);
        }

        // enabled starts false and only setDebugEnabled changes it, so a stored "Y" flag alone
        // does not turn Android logging on.
        if (!enabled) return;

        if (level == LEVEL_DEBUG) Log.d(tag, msg);
        if (level == LOG_INFO) Log.i(tag, msg);
        if (level == LOG_WARN) Log.w(tag, msg);
        if (level == LOG_ERROR) Log.e(tag, msg);
    }

    /**
     * 지정된 태그로 로그 메시지를 출력한다.
     *
     * @param tag      로그 태그
     * @param level    로그 레벨
     * @param msg      로그 메시지
     */
    private static void printWithTag(final String tag, final int level, final String msg) {
        if (!enabled) return;

        if (level == LEVEL_DEBUG) Log.d(tag, msg);
        if (level == LOG_INFO) Log.i(tag, msg);
        if (level == LOG_WARN) Log.w(tag, msg);
        if (level == LOG_ERROR) Log.e(tag, msg);
    }

    /**
     * 로그 수신 콜백을 설정한다. 로그 메시지가 출력될 때마다 콜백이 호출된다.
     *
     * @param logCallback 로그 콜백 인터페이스 구현체
     */
    public static void setCallback(LogCallback logCallback) {
        Logger.callback = logCallback;
    }

    /**
     * 디버그 모드 활성화 여부를 설정한다.
     *
     * @param context Context
     * @param bool true: 디버그 활성, false: 비활성
     */
    public static void setDebugEnabled(final Context context, boolean bool) {
        // This persists the flag and also switches Android output right away.
        DataKeyUtil.setValue(context, "debug_flag", bool == true ? "Y" : "N");
        Logger.enabled = bool;
    }

    /**
     * 로그 태그를 설정한다.
     *
     * @param context Context
     * @param tagParam 로그 태그 문자열
     */
    @SuppressWarnings("unused")
    public static void setTag(final Context context, String tagParam) {
        DataKeyUtil.setValue(context, "debug_tag", tagParam);
        // DataKeyUtil rejects a null tagParam and does not store it, but the null still replaces
        // the in-memory tag.
        tag = tagParam;
    }

    /**
     * Warn 레벨로 로그를 출력한다. 호출 위치(파일명:라인번호)를 자동으로 prefix에 추가한다.
     *
     * @param msg 로그 메시지
     */
    public static final void warn(String msg) {
        print(LOG_WARN, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * 지정된 태그로 warn 레벨 로그를 출력한다.
     *
     * @param tag 로그 태그
     * @param msg 로그 메시지
     */
    public static final void warnWithTag(String tag, String msg) {
        printWithTag(tag, LOG_WARN, buildLogPrefix(4) + "> " + msg);
    }

    /**
     * int 값을 4바이트 빅엔디안 바이트 배열로 변환한다.
     *
     * @param value 변환할 int 값
     * @return 4바이트 빅엔디안 바이트 배열
     */
    public static byte[] intToBytes(final int value) throws Exception {
        byte[] len4 = new byte[4];

        // The bytes are big-endian, most significant first. For example, 258 (0x00000102) gives
        // {0x00,0x00,0x01,0x02}, and -1 gives four 0xFF bytes.
        len4[0] = (byte) ((value >> 24) & 0xFF);
        len4[1] = (byte) ((value >> 16) & 0xFF);
        len4[2] = (byte) ((value >> 8) & 0xFF);
        len4[3] = (byte) (value & 0xFF);
        return len4;
    }

    /**
     * int 값의 하위 1바이트를 1바이트 배열로 변환한다.
     *
     * @param value 변환할 값
     * @return 1바이트 배열
     */
    public static byte[] byteToBytes(final int value) throws Exception {
        byte[] len1 = new byte[1];

        // Only the low 8 bits are kept. For example, 300 gives 44 (300 - 256), and 255 gives -1 as
        // a signed byte.
        len1[0] = (byte) (value);
        return len1;
    }
}
