/*
 * Sends the push setting to the server in the background. It posts the shop id, the given alim_yn
 * value and an encrypted keycode to the token update address. The keycode is built from a fixed
 * prefix and the device id. The plain and encrypted keycode and the reply are logged at ERROR
 * level. Nothing is returned or stored, so the caller learns nothing about the outcome.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TokenUpdateTask extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private String alimYn;

    /**
     * alimYn is forwarded unchanged; this class does not check its value.
     */
    public TokenUpdateTask(Context context, String alimYn)
    {
        this.context = context;
        this.alimYn = alimYn;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        PrefStore pref = new PrefStore(context);
        String userId = pref.getString(PrefStore.USER_ID, "");

        HttpRequestHelper2 httpHelper = new HttpRequestHelper2();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));
        list.add(new BasicNameValuePair("alim_yn", alimYn));
        // For example, device id "abc" gives "mellelix|abc" before encryption.
        String qparam = "mellelix" + "|" + AppUtils.getAndroidId(context);

        AppUtils.logMessage(LogLevel.ERROR, "qParam : " + qparam);
        try
        {
            // The request sits inside this try, so any encryption exception skips the network call
            // entirely and only prints a stack trace.
            qparam = CryptoUtil.encrypt(qparam, "YOUR_ENCRYPTION_KEY");
            AppUtils.logMessage(LogLevel.ERROR, "qParam : " + qparam);
            list.add(new BasicNameValuePair("keycode", qparam));
            // The reply is only logged; a null reply is logged as the text null.
            String response = httpHelper.requestWithParams(AppConstants.tokenUpdateUrl, 2, list);
            AppUtils.logMessage(LogLevel.ERROR, "response : " + response);
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        // Always null, because the task reports no result.
        return null;
    }
}
