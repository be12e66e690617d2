package kr.co.velrolin.mobile.momq.powerfolder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;

/**
 * Builds and shows the add/edit bookmark dialog around a caller-supplied layout. Call setData
 * before show2, because show2 reads nameText and needs it to be non-null.
 */
public class BookMarkDialog {
    private Context context;
    private Dialog dialog;
    private View rootView;
    private TextView confirmView;

    private TextView titleView;
    private EditText nameInput;
    private EditText noteInput;
    private TextView bookMarkLink;
    private Dialog optionDialog;
    private int itemId = -1;
    private boolean bookMarkEnabled = false;
    private String nameText;
    private String noteText;
    private String extraText;

    private int textLength = 0;

    public BookMarkDialog(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * Runs on every show2. It creates a new Dialog but reuses the same rootView, so every listener
     * and label must be set again for the current mode.
     */
    @SuppressLint("NewApi")
    private void setupDialog(){
        dialog = new Dialog(context);
        // Back presses and outside taps never close this dialog. Only the cancel button or the
        // bookmark link dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets only the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(rootView);

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);

        LayoutParams params = dialog.getWindow().getAttributes();
        Point size = new Point();

        wm.getDefaultDisplay().getSize(size);

        int deviceWidth = size.x;
        // Width is 80% of the display width, truncated; for example, 1080 px gives 864 px.
        int viewWidth = (int) (deviceWidth * 0.8);
        params.width = viewWidth;

        // Writing the attributes back applies the new width to the window.
        dialog.getWindow().setAttributes(params);

        titleView= (TextView) rootView.findViewById(R.id.txt_add_bookmark_title);
        bookMarkLink= (TextView) rootView.findViewById(R.id.txt_bookmark_link);
        confirmView = (TextView) rootView.findViewById(R.id.txt_confirm);

        // When bookMarkEnabled is true the dialog is in edit mode: it shows an edit title, a link
        // to BookMarkActivity and a change button.
        if(bookMarkEnabled) {
            titleView.setText(context.getString(R.string.app_powerfolder_edit_title));
            bookMarkLink.setVisibility(View.VISIBLE);
            bookMarkLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent mIntent = new Intent(context, BookMarkActivity.class);
                    context.startActivity(mIntent);
                }
            });
            confirmView.setText(context.getString(R.string.app_powerfolder_btn_change));
        } else {
            titleView.setText(context.getString(R.string.app_powerfolder_add_title));
            bookMarkLink.setVisibility(View.GONE);
            // The view is reused across shows, so a listener left from an earlier edit-mode show
            // must be cleared here.
            bookMarkLink.setOnClickListener(null);
            confirmView.setText(context.getString(R.string.app_powerfolder_btn_reg));
        }

        nameInput = (EditText) rootView.findViewById(R.id.edt_popup_name);
        noteInput = (EditText) rootView.findViewById(R.id.edt_bookmark_memo);

        // Tapping the memo field only shows a hint toast.
        noteInput.setOnClickListener(clickListener);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warn only when the name is already at its 30-character limit
                if (textLength == 30) {
                    if (s.length() == 30) {
                        Toast.makeText(context,
                                context.getString(R.string.app_powerfolder_line_max_30), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Remembers the length before the next change, so the toast fires only when a
                // change starts and ends at 30 characters.
                textLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmView.setOnClickListener(clickListener);
        LinearLayout cancelBtn = (LinearLayout) rootView.findViewById(R.id.txt_cancel);
        cancelBtn.setOnClickListener(clickListener);
        LinearLayout optionBtn = (LinearLayout) rootView.findViewById(R.id.txt_select_option);
        optionBtn.setOnClickListener(clickListener);

    }


    /**
     * Shared by the main dialog and the option dialog, and dispatched on the clicked view's id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_confirm:
                    // 이름과 메모를 저장: 목록의 북마크(itemId)는 이름을 바꾸고, 새 북마크는 이름, 메모(주소),
                    // extraText(이미지 주소)로 넣는다
                    PushHistoryDb db = new PushHistoryDb(context);
                    db.open();
                    if (itemId >= 0) {
                        db.updateBookmarkTitle(itemId, nameInput.getText().toString());
                    } else {
                        db.insertBookmark(nameInput.getText().toString(), noteInput.getText().toString(), extraText);
                    }
                    db.close();
                    dialog.dismiss();
                    if (context instanceof BookMarkActivity) {
                        ((BookMarkActivity) context).loadBookmarks(0, true);
                    }
                    break;
                case R.id.txt_cancel:
                    dialog.dismiss();
                    break;
                case R.id.txt_modify:
                    // optionDialog exists only after showOptionDialog has run.
                    if (optionDialog != null){
                        optionDialog.dismiss();
                    }
                    Intent mIntent = new Intent(context, BookMarkActivity.class);
                    context.startActivity(mIntent);
                    break;

                case R.id.txt_select_option_close:
                    if (optionDialog != null){
                        optionDialog.dismiss();
                    }
                    break;

                case R.id.edt_bookmark_memo:
                    Toast.makeText(context,
                            context.getString(R.string.app_powerfolder_input), Toast.LENGTH_SHORT)
                            .show();
                    break;

            }
        }
    };

    /**
     * Builds a fresh option dialog on each call, sized to 80% of the display width like the main
     * dialog. Its close and modify buttons go through clickListener.
     */
    private void showOptionDialog() {
        optionDialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_select_option, null);
        LinearLayout closeView = (LinearLayout) contentView.findViewById(R.id.txt_select_option_close);
        LinearLayout modifyView = (LinearLayout) contentView.findViewById(R.id.txt_modify);
        closeView.setOnClickListener(clickListener);
        modifyView.setOnClickListener(clickListener);
        optionDialog.setContentView(contentView);

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE);

        LayoutParams params = optionDialog.getWindow().getAttributes();
        Point size = new Point();

        wm.getDefaultDisplay().getSize(size);

        int deviceWidth = size.x;
        int viewWidth = (int) (deviceWidth * 0.8);
        params.width = viewWidth;

        optionDialog.getWindow().setAttributes(params);

        optionDialog.show();
    }

    /**
     * Stores the values for the next show2; the position ends up in itemId.
     */
    public void setData(int poisiton, String nameText, String noteText, String extraText,boolean bookMarkEnabled) {
        this.itemId = poisiton;
        this.nameText = nameText;
        this.noteText = noteText;
        this.extraText = extraText;
        this.bookMarkEnabled = bookMarkEnabled;
    }

    public void show2() {
        setupDialog();
        nameInput.setText(nameText);
        noteInput.setText(noteText);
        // Seeds the previous-length tracker from the loaded name, so the first edit compares
        // against it.
        textLength = nameText.length();

        dialog.show();
    }
}
