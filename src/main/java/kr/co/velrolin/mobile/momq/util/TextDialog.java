/*
 * Shows a message in a new Dialog built around a caller-supplied content view each time
 * showMessage is called. Building dismisses any earlier dialog, detaches the view from its old
 * parent, and makes the window title-less, transparent and 80% of the screen wide. The close
 * button dismisses the dialog and then sends a message with what = 2000 to the given handler.
 */
package kr.co.velrolin.mobile.momq.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.R;

/**
 * 텍스트만 표시하고 닫기 버튼이 있는 알림 Dialog.
 *
 *
 */
public class TextDialog {
    private Context context;
    private View contentView;
    private TextView messageView;
    private boolean cancelable;
    private Dialog dialog;
    private MainActivity.AlimPushDialogHandler handler;

    public TextDialog(Context context, View contentView, MainActivity.AlimPushDialogHandler handler) {
        this.contentView = contentView;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Dialog 생성
     *
     * @param cancelable
     */
    @SuppressLint("NewApi")
	private void buildDialog(boolean cancelable) {
        // 닫기 버튼
        Button closeBtn = (Button)contentView.findViewById(R.id.buttonCloseDialog);
        // 텍스트
        messageView = (TextView)contentView.findViewById(R.id.textViewDialogMessage);

        // 닫기 버튼 클릭
        closeBtn.setOnClickListener(clickListener);

        // 이전 Dialog 를 닫고 contentView 를 이전 부모에서 분리
        if (dialog != null) {
            dialog.dismiss();
        }
        // A view can have only one parent, so without this removal setContentView would throw when
        // the same contentView is reused by a second dialog.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        // Dialog 의 여백영역을 터치할 경우 Dialog 를 닫을 것인지 설정하는 부분
        dialog = new Dialog(this.context);
        // Back and outside touches do not close this dialog whatever cancelable holds, so the
        // close button is what closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // This must run before setContentView, because window features cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 배경에 alpha (투명) 설정하려면 필요

        dialog.setContentView(this.contentView);    // dialog 가 display 될 view 설정

        // dialog 가 display 될 size 설정
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        Point deviceSize = new Point();
        wm.getDefaultDisplay().getSize(deviceSize);

        // On a display 1080 pixels wide, the dialog becomes 864 pixels wide and the text view 691
        // pixels wide.
        params.width = (int) (deviceSize.x * 0.8);
        int textViewWidth = (int) (params.width * 0.8);
        messageView.setWidth(textViewWidth);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);

        dialog.getWindow().setAttributes(params);
    }

    /**
     * 팝업창 표시.
     *
     * @param message
     */
    public void showMessage(String message) {
        buildDialog(this.cancelable);
        // messageView is found during buildDialog, so it can be set only after that call.
        messageView.setText(message);
        dialog.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonCloseDialog:
                    dialog.dismiss();

                    Message msg = new Message();
                    msg.what = 2000;
                    // The handler receives this message after the dialog has been dismissed.
                    handler.sendMessage(msg);
                    break;
            }
        }
    };
}
