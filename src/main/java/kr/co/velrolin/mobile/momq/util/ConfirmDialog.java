/*
 * Shows a translucent, title-less dialog with confirm and cancel buttons taken from
 * layout_confirm_dialog. Confirm calls the optional ConfirmListener and then dismisses; cancel
 * only dismisses and does not notify the listener.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import kr.co.velrolin.mobile.momq.R;

/**
 * 사용자 확인 팝업을 display 한다.
 *
 *
 */
public class ConfirmDialog extends Dialog {
    /**
     * This is null when the dialog is built with the one-argument constructor, and the confirm
     * handler checks for that.
     */
    private ConfirmListener listener;

    private Button confirmButton;
    private Button cancelButton;

    /**
     * listener 없이 사용자 확인 팝업창을 생성.
     *
     * @param context
     */
    public ConfirmDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * 사용자 확인 팝업창을 표시할 때 필요한 listener 설정.
     *
     * @param context
     * @param listener
     */
    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_dialog);

        // The buttons exist only after onCreate, which runs when the dialog is first shown.
        confirmButton = (Button)findViewById(R.id.buttonConfirm);
        cancelButton = (Button)findViewById(R.id.buttonCancel);

        // 확인 버튼 클릭
        confirmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting on ACTION_UP makes a full press and release the trigger. Because the view
                // where the gesture started receives the whole gesture, releasing outside the
                // button still confirms.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                }
                // Returning true consumes every touch event, so the button's own click handling
                // and pressed state do not run.
                return true;
            }
        });
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This calls dismiss() rather than cancel(), so no OnCancelListener fires.
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * 사용자 입력 이벤트 대기 콜백
     *
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
