/*
 * Handles OK on the new-domain notice. It clears two stored preferences, reloads the intro images
 * and resets AppConstants.lastVersion to "0". Then it dismisses the dialog and finishes the
 * activity.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Dialog;
import android.view.View;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;

class DialogOkClickListener implements View.OnClickListener {
    final ShowNoticeDialogTask this$0;
    final Dialog val$dialog;

    DialogOkClickListener(ShowNoticeDialogTask task, Dialog dialog) {
        this.this$0 = task;
        this.val$dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // this$0.this$0 is the MainActivity reached through the task that built the dialog.
        PrefStore prefs = new PrefStore(this.this$0.this$0);
        // Both keys are cleared by storing null.
        prefs.putString("PREF_NEW_DOMAIN", null);
        prefs.putString("PREF_INTRO_RANDOM_IMG", null);
        AppUtils.loadIntroImages(this.this$0.this$0);
        AppConstants.lastVersion = "0";
        this.val$dialog.dismiss();
        // Dismissing before finish keeps the dialog window from outliving its activity.
        this.this$0.this$0.finish();
    }
}
