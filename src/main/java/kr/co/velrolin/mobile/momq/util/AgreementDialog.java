/*
 * Shows a dialog that asks the user to accept or refuse push notices and then records the answer.
 * showDialog builds a new Dialog around the supplied view each time and sizes it from the screen
 * width. The shared click listener stores Y or N under ALIM_VALUE, shows a toast with the shop
 * name and today's date, and reports back through the handler. The agreed flag, set beforehand,
 * does two jobs: it picks the alternate second text, and when it is false the click also records
 * AGREE_DIALOG and sends message 0.
 */
package kr.co.velrolin.mobile.momq.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.MainActivity.AlarmPopupState;
import kr.co.velrolin.mobile.momq.MainActivity.PushDialogHandler;
import kr.co.velrolin.mobile.momq.R;

@SuppressWarnings("deprecation")
public class AgreementDialog
{
    /**
     * Rebuilt on every showDialog call; the click listener dismisses whichever instance was built
     * last.
     */
    private Dialog dialog;
    private View dialogView;
    /**
     * Set through setAgreed before showDialog. It is false by default, so an unset flag shows the
     * standard text and records the first answer on click.
     */
    private boolean agreed;
    private View rootView;

    private Context context;
    private PushDialogHandler handler;

    /**
     * Only stores references; nothing is built until showDialog, so the view must already hold
     * both buttons and both content text views.
     */
    public AgreementDialog(Context context, View view, PushDialogHandler handler, View rootView)
    {
        dialogView = view;
        this.context = context;
        this.handler = handler;
        this.rootView = rootView;
    }

    @SuppressLint("NewApi")
    private void setupDialog(boolean bottom)
    {
        Button disagreeButton = (Button) dialogView.findViewById(R.id.dialog_pushtype_disagree_button);
        Button agreeButton = (Button) dialogView.findViewById(R.id.dialog_pushtype_agree_button);

        TextView pushContentText = (TextView) dialogView.findViewById(R.id.dialog_pushtype_content);
        TextView pushContentText2 = (TextView) dialogView.findViewById(R.id.dialog_pushtype_content2);

        disagreeButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);

        // Only the second text is replaced; when bottom is false it keeps the text the layout
        // gives it.
        if (bottom)
            pushContentText2.setText(context.getString(R.string.push_type_agreement_comment_type_b));

        dialog = new Dialog(context);

        // Neither back nor an outside tap closes the dialog, so the two buttons are the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(dialogView);
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Example: a 1080 px wide display gives an 864 px dialog. After the second 0.8 the text
        // views get 691 px, because 864 × 0.8 = 691.2 is truncated by the compound assignment.
        int width = (int)(size.x * 0.8); // Modal Popup width
        params.width = width;
        width *= 0.8;
        pushContentText.setWidth(width);
        pushContentText.setGravity(Gravity.CENTER_HORIZONTAL);
        pushContentText2.setWidth(width);
        pushContentText2.setGravity(Gravity.CENTER_HORIZONTAL);
        // Applies the edited attributes, including the computed width, to the dialog window.
        dialog.getWindow().setAttributes(params);
    }

    public void setAgreed(boolean agreed)
    {
        this.agreed = agreed;
    }

    public void showDialog()
    {
        // The agreed flag is passed as the bottom argument, so an agreed state selects the type_b
        // text.
        setupDialog(agreed);
        dialog.show();
    }

    private OnClickListener clickListener = new OnClickListener()
    {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(View v)
        {
            // Stays empty if the click comes from a view other than the two buttons; the
            // preference is then left unchanged while the rest of the handler still runs.
            String content = "";
            int key = v.getId();
            String alimYes = "N";
            PrefStore pref = new PrefStore(context);
            if (key == R.id.dialog_pushtype_agree_button)
            {
                alimYes = "Y";
                pref.putString(PrefStore.ALIM_VALUE, "Y");
                // The two %s slots are filled below, first with the cached shop name and then with
                // today's date.
                content = context.getString(R.string.push_type_agreement_comment_agree) + "\n%s (%s)";

            }
            else if (key == R.id.dialog_pushtype_disagree_button)
            {
                alimYes = "N";
                pref.putString(PrefStore.ALIM_VALUE, "N");
                content = context.getString(R.string.push_type_agreement_comment_disagree) + "\n%s (%s)";

            }
            // Dismissed before the toast and the handler messages, so the dialog is gone before
            // either of them reacts.
            dialog.dismiss();
            // The pattern gives the year, month and day joined by dots, with the month and day
            // zero-padded; Locale.KOREA fixes the formatting.
            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            String date = df.format(new Date());

            // If the shop name is missing from the cache, String.format writes the text null in
            // its place.
            content = String.format(content, new Object[] { AppConstants.settingsCache.get(AppConstants.shopName), date });
            AppUtils.showCenteredToast(context, content);
            // The one-time flag is saved and message 0 is sent only on the not-yet-agreed path.
            if (!agreed)
            {
                pref.putBoolean(PrefStore.AGREE_DIALOG, true);
                handler.sendEmptyMessage(0);
            }
            Message msg = new Message();
            // An agreement sends message 1000 only when the alarm popup state is
            // ALIM_ON_ALERTPOPUP_OPEN and the cached useAlerton value is exactly YES; otherwise
            // nothing more happens. A refusal always resets the saved popup state to DEFAULT.
            if (alimYes.equals("Y"))
            {
                if (MainActivity.getAlarmPopupState() == AlarmPopupState.ALIM_ON_ALERTPOPUP_OPEN)
                {
                    String useAlerton = AppConstants.settingsCache.get(AppConstants.useAlerton);
                    if ((useAlerton != null) && (!useAlerton.isEmpty()) && (useAlerton.equals("YES")))
                    {
                        msg.what = 1000;
                        handler.sendMessage(msg);
                    }
                }
            }
            else
                MainActivity.saveAlimState(AlarmPopupState.DEFAULT);
        }
    };
}
