/*
 * Static helpers that resize, rotate and crop bitmaps, each returning a new bitmap from
 * Bitmap.createScaledBitmap or createBitmap. Every resize except scaleSquare keeps the aspect
 * ratio, and most helpers return null for a null input.
 */
package com.branelin.aifitfinder_type_b.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * Fits the longer side to max and scales the other side by the same ratio, truncating. A
     * square goes through the else branch and becomes max by max. Example: 400x300 with max 200
     * gives 200x150.
     */
    public static Bitmap scaleLongSide(Bitmap bmp, int max) {
        if (null == bmp) return null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int resizeWidth;
        int resizeHeight;
        if (w > h) {
            resizeWidth = max;
            resizeHeight = (int) (h * ((float) max / (float) w));
        } else {
            resizeHeight = max;
            resizeWidth = (int) (w * ((float) max / (float) h));
        }
        return Bitmap.createScaledBitmap(bmp, resizeWidth, resizeHeight, true);
    }

    /**
     * Fits the shorter side to max instead, so the longer side ends up at least max. Example:
     * 400x300 with max 150 gives 200x150.
     */
    public static Bitmap scaleShortSide(Bitmap bmp, int max) {
        if (null == bmp) return null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int resizeWidth;
        int resizeHeight;
        if (w < h) {
            resizeWidth = max;
            resizeHeight = (int) (h * ((float) max / (float) w));
        } else {
            resizeHeight = max;
            resizeWidth = (int) (w * ((float) max / (float) h));
        }
        return Bitmap.createScaledBitmap(bmp, resizeWidth, resizeHeight, true);
    }

    public static Bitmap scaleSquare(Bitmap bmp, int max) {
        if (null == bmp) return null;
        return Bitmap.createScaledBitmap(bmp, max, max, true);
    }

    /**
     * Width and height swap in the result, and the true flag applies filtering while rotating.
     */
    public static Bitmap rotate90(Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap bmpRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        return bmpRotated;
    }

    /**
     * When isWidth is true, the long side is only ever enlarged, never shrunk. Example: 100x50
     * with targetSize 200 gives 200x100, while 300x200 keeps 300x200 but is still copied through
     * createScaledBitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int targetSize, boolean isWidth) {
        // isWidth 가 false 면 긴 변 기준으로 맞추고, true 면 긴 변이 targetSize 보다 작을 때만 확대
        if (isWidth == false) {
            return scaleLongSide(bmp, targetSize);
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int resizeWidth;
        int resizeHeight;

        if (w > h) {
            resizeWidth = w;
            resizeHeight = h;
            if (targetSize > resizeWidth) {
                resizeWidth = targetSize;
                resizeHeight = (int) (h * ((float) targetSize / (float) w));
            }
        } else {
            resizeWidth = w;
            resizeHeight = h;
            if (targetSize > resizeHeight) {
                resizeHeight = targetSize;
                resizeWidth = (int) (w * ((float) targetSize / (float) h));
            }
        }
        return Bitmap.createScaledBitmap(bmp, resizeWidth, resizeHeight, true);
    }

    /**
     * Cuts a dstWidth by dstHeight window from the middle, clamping each side to the source size.
     * A source strictly smaller in both dimensions is returned itself. Example: 100x80 into 60x100
     * gives left 20, top 0 and a 60x80 result.
     */
    public static Bitmap centerCrop(Bitmap srcBmp, int dstWidth, int dstHeight) {
        if (null == srcBmp) return null;
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();

        if (srcWidth < dstWidth && srcHeight < dstHeight) {
            return srcBmp;
        }

        int targetWidth = dstWidth;
        int targetHeight = dstHeight;

        int left = 0;
        int top = 0;

        if (srcWidth > targetWidth) {
            left = (srcWidth - targetWidth) / 2;
        }
        if (targetWidth > srcWidth) {
            targetWidth = srcWidth;
        }
        if (srcHeight > targetHeight) {
            top = (srcHeight - targetHeight) / 2;
        }
        if (targetHeight > srcHeight) {
            targetHeight = srcHeight;
        }

        Bitmap output = Bitmap.createBitmap(srcBmp, left, top, targetWidth, targetHeight);
        return output;
    }
}
