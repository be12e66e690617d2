package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 다른 앱(pkg)이 content provider 로 공개한 값을 읽는다. content://<pkg>/<key> 의 첫 행 첫 열,
 * 없거나 읽을 수 없으면 null.
 */
public class ProviderReader {

    public static String readValue(Context context, String pkg, String key) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://" + pkg + "/" + key), null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
