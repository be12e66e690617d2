package kr.co.velrolin.mobile.momq.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import kr.co.velrolin.mobile.momq.R;

public class MessageDialog extends Dialog {	

	public MessageDialog(Context context){
		super(context, R.style.MessageDialogTheme);
	}
	
	// 메세지 Dialog 만들기
		public static MessageDialog showMessage(Context context, CharSequence title, CharSequence message) {
			// The dialog is not cancelable and has no cancel listener.
			return showMessageOption(context, title, message, false);
		}
		
		// 메세지 Dialog 만들기
		public static MessageDialog showMessageOption(Context context, CharSequence title, CharSequence message, boolean cancelable) {
			return showDialog(context, title, message, cancelable, false, null);
		}
		
		// 캔슬 가능 여부를 지정하는 메세지 Dialog 만들기
		public static MessageDialog showMessageCancelable(Context context, CharSequence title, CharSequence message, boolean cancelable, boolean cancelbtn) {
			return showDialog(context, title, message, cancelable, cancelbtn, null);
		}
		
		// 기본 메세지 Dialog 만들기
		public static MessageDialog showDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, boolean cancelbtn,
				DialogInterface.OnCancelListener onCancelListener) {
			
			// Dialog 생성
			MessageDialog dialog= new MessageDialog(context);
			dialog.setTitle(title);
			// Back-key cancelling follows cancelable. showMessage always passes
			// false, so its dialog stays open until dismissed in code.
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(onCancelListener);
			dialog.setContentView(R.layout.layout_message_dialog);
			// The dialog is already showing when it is returned, so callers only need to dismiss
			// it.
			dialog.show();
			return dialog;
		
	}
}
