/*
 * Shows one full-screen popup at a time and closes it after eight seconds without a new show call,
 * broadcasting a local "timeout" intent when the timer fires. All state is static, so every caller
 * shares the same popup, handler and context. show creates or retitles the popup and restarts the
 * timer, while dismiss closes it and stops the timer through cancelTimeout.
 */
package com.branelin.aifitfinder_type_b.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branelin.aifitfinder_type_b.R;

public class TimeoutPopup {

    public static final int TIMEOUT_MILLIS = 8 * 1000;
    public static PopupWindow popupWindow;
    private static Handler handler;
    /**
     * Holds the application context from the last show call, used only to reach
     * LocalBroadcastManager when the timer fires.
     */
    private static Context context;
    /**
     * Acts only while the popup is still open. The popup is dismissed before the "timeout" intent
     * is broadcast.
     */
    private static final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 타임아웃 발생 시 수행할 작업
            if (popupWindow != null) {
                Intent localIntent = new Intent("timeout");
                // Dismissing first means receivers of the broadcast already see popupWindow as
                // null and can call show to open a fresh popup.
                dismiss();
                if (null != context) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }
            }
        }
    };

    public static void show(Context context, String text, View parentView) {
        // The application context is kept instead of the caller's, so this static field does not
        // keep an Activity alive.
        TimeoutPopup.context = context.getApplicationContext();
        if (text == null) {
            text = "";
        }
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_timeout, null);

            // 배경의 클릭은 의미가 없기 때문에 아무런 동작도 하지 않는 핸들러를 부여해줌.
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            TextView textView = popupView.findViewById(R.id.popup_text);
            textView.setText(text);

            // 팝업창이 화면 전체를 덮도록 지정
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    false);

            // 애니메이션 설정
            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            // 팝업창을 화면 가운데에 위치시킴
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } else {
            // A second show while the popup is open only swaps the text. The window, its position
            // and its anchor view stay as they were first shown.
            TextView textView = popupWindow.getContentView().findViewById(R.id.popup_text);
            textView.setText(text);
        }

        // 일정 시간 후 팝업창을 닫는 핸들러
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing the pending callback first makes each show restart the full eight-second
        // countdown instead of stacking timers.
        handler.removeCallbacks(timeoutRunnable); // 기존 핸들러 제거
        handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
    }

    public static void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            // Dropping the handler means the next show builds a new one on the main looper.
            handler = null;
        }
    }

    public static void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            cancelTimeout();
        }
    }
}
