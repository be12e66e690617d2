/*
 * Holds two groups of static helpers: bitmap cropping, scaling and rotation, and a small key-value
 * store in one private SharedPreferences file named by PREF_NAME. Each getter and setter opens
 * that same file, so a value a setter writes is what the matching getter returns later.
 * PhotoReviewActivity reads the agreement flag, session, stage, user id and uuid from it when
 * uploading. None of the bitmap helpers changes its input bitmap.
 */
package com.branelin.aifitfinder_type_b;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AppUtils {
    private static final String PREF_NAME = "momq.pref";

    /**
     * Cuts a centered region of at most reqWidth by reqHeight. A side longer than requested is
     * trimmed equally from both ends, and a side that is not longer is kept whole from 0. For
     * example, 1000x800 with 600x600 gives startX 200, startY 100 and a 600x600 result, while
     * 500x800 with 600x600 keeps all 500 columns and takes rows 100 to 699.
     */
    public static Bitmap cropCenter(Bitmap original, int reqWidth, int reqHeight) {
        if (original == null) {
            return null;
        }

        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();

        // 이미지가 요청 크기보다 작을 경우 원본 반환
        if (originalWidth < reqWidth && originalHeight < reqHeight) {
            // The original object comes back only when both sides are strictly smaller; a side
            // equal to the request still goes through createBitmap.
            return original;
        }

        // 넓이 계산: 요청 넓이가 원본보다 크면 원본 사용, 작으면 요청 값 사용
        int cropWidth = (originalWidth > reqWidth) ? reqWidth : originalWidth;
        int cropHeight = (originalHeight > reqHeight) ? reqHeight : originalHeight;

        // 시작 좌표 계산 (중앙에서 잘라내기)
        int startX = (originalWidth > reqWidth) ? (originalWidth - reqWidth) / 2 : 0;
        int startY = (originalHeight > reqHeight) ? (originalHeight - reqHeight) / 2 : 0;

        return Bitmap.createBitmap(original, startX, startY, cropWidth, cropHeight);
    }

    /**
     * Reads the agreement flag, which is false when it was never stored. The catch also turns a
     * ClassCastException, raised when a value of another type sits under this key, into false.
     * getSession and getStage follow the same pattern.
     */
    public static boolean isAgreed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getBoolean("aifitfinder_agree", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getString("aifitfinder_session", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static int getStage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getInt("aifitfinder_stage", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike the readers above, this method and getUuid have no catch, so a non-string value
     * stored under the key throws.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("aifitfinder_user_id", "");
    }

    public static String getUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("aifitfinder_uuid", "");
    }

    /**
     * With isWidth true this only enlarges. If maxSize exceeds the longer side, that side becomes
     * maxSize and the other keeps the ratio, so 400x300 with 800 gives 800x600; otherwise the size
     * is kept. With isWidth false the work goes to scaleToWidth, which also shrinks.
     */
    public static Bitmap scaleFit(Bitmap bitmap, int maxSize, boolean isWidth) {
        if (!isWidth) {
            return scaleToWidth(bitmap, maxSize);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth;
        int newHeight;

        if (width > height) {
            if (maxSize > width) {
                newWidth = maxSize;
                newHeight = (int) (height * ((float) maxSize / width));
            } else {
                newWidth = width;
                newHeight = height;
            }
        } else {
            if (maxSize > height) {
                newHeight = maxSize;
                newWidth = (int) (width * ((float) maxSize / height));
            } else {
                newWidth = width;
                newHeight = height;
            }
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Sets the longer side to targetWidth and scales the other side by the same ratio, truncating
     * to int. A square counts as portrait, so its height is the side that is set. For example,
     * 1200x800 with 600 gives 600x400, and 800x1200 gives 400x600.
     */
    public static Bitmap scaleToWidth(Bitmap original, int targetWidth) {
        if (original == null) {
            return null;
        }

        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();

        int newWidth;
        int newHeight;

        if (originalWidth > originalHeight) {
            newWidth = targetWidth;
            newHeight = (int) (originalHeight * ((float) targetWidth / originalWidth));
        } else {
            newHeight = targetWidth;
            newWidth = (int) (originalWidth * ((float) targetWidth / originalHeight));
        }

        return Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
    }

    /**
     * Sets the shorter side to targetHeight and scales the longer side by the same ratio. For
     * example, 800x1200 with 400 gives 400x600, and 1200x800 with 400 gives 600x400.
     */
    public static Bitmap scaleToHeight(Bitmap original, int targetHeight) {
        if (original == null) {
            return null;
        }

        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();

        int newWidth;
        int newHeight;

        if (originalWidth < originalHeight) {
            newWidth = targetHeight;
            newHeight = (int) (originalHeight * ((float) targetHeight / originalWidth));
        } else {
            newHeight = targetHeight;
            newWidth = (int) (originalWidth * ((float) targetHeight / originalHeight));
        }

        return Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
    }


    /**
     * Stretches to targetSize by targetSize without keeping the aspect ratio.
     */
    public static Bitmap scaleToSquare(Bitmap original, int targetSize) {
        if (original == null) {
            return null;
        }

        return Bitmap.createScaledBitmap(original, targetSize, targetSize, true);
    }

    /**
     * Rotates by 90 degrees through a Matrix, so width and height swap: 400x300 becomes 300x400.
     * The final true turns on filtering.
     */
    public static Bitmap rotate90(Bitmap original) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return rotated;
    }

    /**
     * commit() writes synchronously on the calling thread, so the flag is already stored when
     * JsBridge.ff_agree_ok re-runs confirm right after this call.
     */
    public static void setAgreed(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("aifitfinder_agree", value);
        editor.commit();
    }

    public static void setSession(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("aifitfinder_session", value);
        editor.commit();
    }

    /**
     * The stored stage is sent unchanged as the first argument of the upload request. When no
     * stage was set, it reads back as 0.
     */
    public static void setStage(Context context, int stage) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("aifitfinder_stage", stage);
        editor.commit();
    }

    /**
     * The user id and uuid become the first two underscore-joined parts of the uploaded file name.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("aifitfinder_user_id", userId);
        editor.commit();
    }

    public static void setUuid(Context context, String uuid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("aifitfinder_uuid", uuid);
        editor.commit();
    }
}
