/*
 * Shows the new-domain notice dialog, guarded by dialogShown on the activity. The flag is set
 * before the dialog is built, so runs that follow do nothing while it stays true. The dialog
 * cannot be cancelled and is sized to 80% of the screen width. Its OK button's listener closes the
 * activity.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

class ShowNoticeDialogTask implements Runnable {
    final MainActivity this$0;

    ShowNoticeDialogTask(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (!this.this$0.dialogShown) {
            this.this$0.dialogShown = true;
            Dialog dialog = new Dialog(this.this$0);
            // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.dialog_notice);
            // A transparent window background lets the layout draw its own frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Button closeButton = (Button) dialog.findViewById(R.id.ok_button);
            closeButton.setText(17039370);
            TextView contentView = (TextView) dialog.findViewById(R.id.txt_content);
            // Long notice text scrolls inside the TextView.
            contentView.setMovementMethod(new ScrollingMovementMethod());
            contentView.setText(R.string.new_domain_notice);
            // Back and outside taps do not close it, so OK, which also finishes the activity, is
            // the only way out.
            dialog.setCancelable(false);
            WindowManager windowManager = (WindowManager) this.this$0.getSystemService("window");
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // For example, a 1080 px screen gives a dialog width of 864 and a text width of 691
            // (864 × 0.8 = 691.2, truncated).
            layoutParams.width = (int) (((double) dm.widthPixels) * 0.8d);
            contentView.setWidth((int) (((double) layoutParams.width) * 0.8d));
            dialog.show();
            // The listener gets this task so it can reach the activity through this$0.
            closeButton.setOnClickListener(new DialogOkClickListener(this, dialog));
        }
    }
}
