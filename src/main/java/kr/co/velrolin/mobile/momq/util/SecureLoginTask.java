/*
 * Runs a two-step login check in the background and then marks a push record as read. The outer
 * task encrypts the given value and posts it, with the saved user id, the admin id and the device
 * id, to the secure login address. It hands the raw reply to an inner VerifyTask, which splits the
 * reply on '|' into three parts, posts them to the verify address built from the cached server
 * key, and reads result and msg from the JSON reply. On success it notifies the optional handler.
 * If a WebView was set, it then updates the push database and after two seconds loads the redirect
 * or opens the push history screen; without a WebView, it shows the message in an alert dialog.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.PushHistoryActivity;
import kr.co.velrolin.mobile.momq.PushHistoryActivity.MarkReadHandler;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureLoginTask extends AsyncTask<String, Void, String>
{
    /** 1단계 보안 로그인 주소 */
    public static String secureLoginUrl = "https://ssl.storeplatform.example/ssl/msecure_ssl.html";
    /** 2단계 확인 주소 (%s = 설정의 server) */
    public static String verifyUrl = "https://%s.storeplatform.example/list/API/mellelix_push.html";
    private Context context;
    private MessageDialog progressDialog;
    private String userId;
    private String redirectUrl;
    private WebView webView;
    private MarkReadHandler handler;
    /**
     * Passed to the handler as arg1 and used as the row id when the record is marked read.
     */
    private int pushId;
    /**
     * Stays 0 when the two-argument constructor is used; it is sent to the handler as arg2.
     */
    private int pushType = 0;
    private Boolean success;
    private String resultMessage;

    public SecureLoginTask(Context context, int pushId)
    {
        this.context = context;
        this.pushId = pushId;
    }

    public SecureLoginTask(Context context, int pushId, int pushType)
    {
        this.context = context;
        this.pushId = pushId;
        this.pushType = pushType;
    }

    /**
     * params[0] is the value encrypted into rkey; only the first argument is read.
     */
    @Override
    protected String doInBackground(String... params)
    {
        HttpRequestHelper2 httpHelper = new HttpRequestHelper2();
        List<NameValuePair> list;

        String rkey = "";
        // If encryption throws, rkey stays empty and the request is still sent with an empty rkey.
        try
        {
            rkey = CryptoUtil.encrypt(params[0], "YOUR_ENCRYPTION_KEY");
        }
        catch (InvalidKeyException e1)
        {
            e1.printStackTrace();
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchAlgorithmException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchPaddingException e1)
        {
            e1.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalBlockSizeException e1)
        {
            e1.printStackTrace();
        }
        catch (BadPaddingException e1)
        {
            e1.printStackTrace();
        }
        PrefStore pref = new PrefStore(context);
        String rawUserId = pref.getString(PrefStore.USER_ID, "");
        String encodedUserId = "";
        try
        {
            // The user id is percent-encoded as EUC-KR before it is added. If that fails the field
            // is sent empty, and a missing USER_ID also gives an empty string.
            encodedUserId = URLEncoder.encode(rawUserId, "euc-kr");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        list = new ArrayList<NameValuePair>();
        // Both branches add the same five fields in the same order, so the flag does not change
        // the request.
        if (AppConstants.isPushEnabled)
        {
            list.add(new BasicNameValuePair("rkey", rkey));
            list.add(new BasicNameValuePair("ok", "storeplatform"));
            list.add(new BasicNameValuePair("user_id", encodedUserId));
            list.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
            list.add(new BasicNameValuePair("uuid", AppUtils.getAndroidId(context)));
        }
        else
        {
            list.add(new BasicNameValuePair("rkey", rkey));
            list.add(new BasicNameValuePair("ok", "storeplatform"));
            list.add(new BasicNameValuePair("user_id", encodedUserId));
            list.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
            list.add(new BasicNameValuePair("uuid", AppUtils.getAndroidId(context)));
        }
        // Returns the helper's response text. A null result stops the flow in onPostExecute
        // without any message to the user.
        String response = httpHelper.requestWithParams(secureLoginUrl, 2, list);
        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Closes the spinner from onPreExecute before the second step shows its own.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Only a non-null reply goes on to verification, and the same context is passed on.
        if (result != null)
            new VerifyTask(context).execute(result);
    }

    /**
     * Read only in VerifyTask.onPostExecute, and used only when a WebView is also set.
     */
    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    public void setHandler(MarkReadHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Setting a WebView switches the success path from showing an alert to updating the database
     * and navigating.
     */
    public void setWebView(WebView webView)
    {
        this.webView = webView;
    }

    /**
     * The second step. Its progressDialog, context and success fields shadow the outer task's
     * fields of the same names.
     */
    private class VerifyTask extends AsyncTask<String, Void, Boolean>
    {
        private MessageDialog progressDialog;
        private Context context;
        private Boolean success;
        private String userId;
        /**
         * Starts empty, so a reply that does not split into three parts or is not valid JSON
         * leaves the alert dialog with blank text.
         */
        private String message = "";

        public VerifyTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            success = false;
            // StringTokenizer drops empty tokens, so a|b|c gives three parts but a||b gives two
            // and fails the size check.
            StringTokenizer token = new StringTokenizer(params[0], "|");
            ArrayList<String> list = new ArrayList<String>();
            while (token.hasMoreTokens())
            {
                list.add(token.nextToken());
            }
            // Any count other than three skips the request and returns false.
            if (list.size() == 3)
            {
                String msecureKey = list.get(1);
                String pMkey = list.get(2);
                HttpRequestHelper2 httpHelper = new HttpRequestHelper2();
                // If serverKey is not cached, "null" ends up in the host name.
                String url = String.format(verifyUrl, AppConstants.settingsCache.get(AppConstants.serverKey));
                List<NameValuePair> list2 = new ArrayList<NameValuePair>();
                // The first part is forwarded unchanged as success; the second and third become
                // msecure_key and mkey.
                list2.add(new BasicNameValuePair("success", list.get(0)));
                list2.add(new BasicNameValuePair("msecure_key", msecureKey));
                list2.add(new BasicNameValuePair("mkey", pMkey));
                String response = httpHelper.requestWithParams(url, 2, list2);

                try
                {
                    if (response != null)
                    {
                        JSONObject obj = new JSONObject(response);
                        // Boolean.valueOf is true only for the text true, in any letter case, so
                        // values such as Y or 1 count as failure.
                        success = Boolean.valueOf(obj.getString("result"));
                        // Read after result, so if msg is missing the JSONException leaves success
                        // as parsed but message empty.
                        message = obj.getString("msg");
                    }
                    else
                        success = false;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Never null, because success is set to false at the start.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Unboxing cannot fail, because doInBackground always returns a non-null value.
            if (result == true)
            {
                // The handler gets what 0, arg1 as the push id and arg2 as the push type, and it
                // is told before any navigation.
                if (handler != null)
                {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = pushId;
                    message.arg2 = pushType;
                    handler.sendMessage(message);
                }
                if (webView != null)
                {
                    PushHistoryDb db = new PushHistoryDb(context);
                    // The record is marked Y as soon as verification succeeds, ahead of the
                    // two-second delay.
                    db.open();
                    AppUtils.logMessage(LogLevel.ERROR, "mDatabaseId : " + pushId);
                    db.updateCheckYn(pushId, "Y");
                    db.close();

                    if (redirectUrl != null && redirectUrl.length() > 0)
                    {
                        if (!redirectUrl.startsWith("http"))
                        {
                            // Only relative paths get the home prefix, e.g. "a.html" becomes
                            // homeUrl + "m/a.html". Both "http" and "https" URLs pass through
                            // unchanged.
                            redirectUrl = AppConstants.homeUrl + "m/" + redirectUrl;
                        }
                        // onPostExecute runs on the UI thread, so this Handler posts back to it
                        // after 2000 ms. The toast and the page load happen together inside the
                        // same runnable.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // The one-argument decode uses the platform default charset.
                                    // The empty catch keeps a decode or toast failure from
                                    // stopping the page load.
                                    Toast.makeText(context, URLDecoder.decode(message), Toast.LENGTH_LONG).show();
                                }
                                catch (Exception e)
                                {
                                }
                                webView.loadUrl(redirectUrl);
                            }
                        }, 2000);
                    }
                    else
                    {
                        // With no redirect, the push history screen opens after the same 2000 ms
                        // delay, without a toast.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Intent intent = new Intent(context, PushHistoryActivity.class);
                                context.startActivity(intent);
                            }
                        }, 2000);
                    }
                }
                else
                {
                    // Success without a WebView shows the server message in the same alert used
                    // for failure.
                    final Dialog errorDialog = new Dialog(context);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.setContentView(R.layout.dialog_alert);
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    Button cancelButton = (Button) errorDialog.findViewById(R.id.dialog_alert_ok_button);
                    cancelButton.setText(android.R.string.ok);
                    TextView title = (TextView) errorDialog.findViewById(R.id.dialog_alert_message);
                    title.setMovementMethod(new ScrollingMovementMethod());
                    title.setText(URLDecoder.decode(message));

                    errorDialog.setCancelable(false);
                    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams params = errorDialog.getWindow().getAttributes();
                    Point size = new Point();
                    wm.getDefaultDisplay().getSize(size);
                    // Same sizing as the failure dialog: 80% of the display width for the window
                    // and 80% of that for the text, so a 1000 px display gives 800 and 640.
                    int width = (int)(size.x * 0.8); // Modal Popup width
                    params.width = width;
                    width *= 0.8;
                    title.setWidth(width);
                    errorDialog.show();
                    // The listener is attached after show. The dialog cannot be cancelled, so this
                    // button is its only way out.
                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            errorDialog.dismiss();
                        }
                    });
                }
            }
            else
            {
                // Failure path, reached when the split, the request, the JSON or the result value
                // did not give true; message may be empty here.
                final Dialog errorDialog = new Dialog(context);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.dialog_alert);
                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button cancelButton = (Button) errorDialog.findViewById(R.id.dialog_alert_ok_button);
                cancelButton.setText(android.R.string.ok);
                TextView title = (TextView) errorDialog.findViewById(R.id.dialog_alert_message);
                title.setMovementMethod(new ScrollingMovementMethod());
                title.setText(URLDecoder.decode(message));

                errorDialog.setCancelable(false);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = errorDialog.getWindow().getAttributes();
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                int width = (int) (size.x * 0.8); // Modal Popup width
                params.width = width;
                width *= 0.8;
                title.setWidth(width);
                errorDialog.show();
                cancelButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        errorDialog.dismiss();
                    }
                });
            }
        }

        /**
         * Dismisses any earlier spinner held by this task before showing a new one, so repeated
         * calls keep at most one.
         */
        @Override
        protected void onPreExecute()
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = MessageDialog.showDialog(context, "", "", true, false, null);
        }
    }
    /**
     * Shows a spinner for the first step; onPostExecute dismisses it whatever the reply is.
     */
    @Override
    protected void onPreExecute()
    {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = MessageDialog.showDialog(context, "", "", true, false, null);
    }
}
