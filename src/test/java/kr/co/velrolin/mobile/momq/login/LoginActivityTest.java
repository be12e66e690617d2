/*
 * Runs the native login screen against local test servers: each test builds LoginActivity, types
 * into its fields, taps buttons and polls with the shared waitFor until the background requests
 * finish. Setup fixes the device id, starts the shop server with a known app password and login
 * data, points the app's endpoints at it, and opens MainActivity once so the app settings are
 * cached before any login screen exists. Assertions read the resulting dialogs, toasts, started
 * intents, stored preferences and the requests the server recorded.
 */
package kr.co.velrolin.mobile.momq.login;

import static kr.co.velrolin.mobile.momq.login.LoginDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.velrolin.mobile.momq.ContractLoadTask;
import kr.co.velrolin.mobile.momq.LoginActivity;
import kr.co.velrolin.mobile.momq.LoginViewController;
import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.SearchActivity;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.MessageDialog;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LoginEndpoints;
import stubs.ShopServer;

/** Jobs 1-3 on the login screen (LoginActivity) and its find-account screen, and the join terms fetch. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed device id, so anything the app derives from ANDROID_ID is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
        shop = new ShopServer().start();
        shop.pointApp();
        shop.addShop(AppConstants.appPassword, "모모큐");
        LoginEndpoints.pointApp(shop.baseUrl());
        shop.login.addShop(AppConstants.appPassword);
        // the app settings, as MainActivity loads them before the login screen opens
        AppConstants.settingsCache = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppConstants.settingsCache != null);
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void twoStepLoginRefusesAWrongPasswordThenOpensTheMainScreenWithTheKeys() throws Exception {
        Intent start = new Intent(app, LoginActivity.class).putExtra("direct_link", "m/product.html?no=1");
        Activity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((EditText) login.findViewById(R.id.login_id_edit)).setText("member01");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("nope");
        login.findViewById(R.id.login_signin_btn).performClick();
        // The first attempt uses a wrong password, so the server answers with a refusal shown in a
        // message dialog; its button closes it before the retry.
        Dialog refused = waitForMessage(null);
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", message(refused));
        refused.findViewById(R.id.mini_dialog_btn).performClick();

        ((EditText) login.findViewById(R.id.login_password_edit)).setText("pass1234!");
        login.findViewById(R.id.login_signin_btn).performClick();
        // The successful sign-in starts MainActivity only after its network round trips, so the
        // test polls for the started intent instead of reading it at once.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The secure key handed to MainActivity must name a session the server opened, and mkey
        // must be the first value stored for that session.
        assertTrue(shop.login.sessions.containsKey(next.getStringExtra("msecurekey")));
        assertEquals(shop.login.sessions.get(next.getStringExtra("msecurekey"))[0], next.getStringExtra("mkey"));
        // The direct_link from the launch intent is passed through unchanged.
        assertEquals("m/product.html?no=1", next.getStringExtra("direct_link"));
        assertTrue(next.getBooleanExtra("status", false));
        assertTrue(login.isFinishing());
        assertEquals("member01", new PrefStore(app).getString("PREF_USER_ID", ""));
    }

    @Test
    public void anUnreachableSslStepEndsTheSignInWithANotice() throws Exception {
        // Points the SSL step at a local port the test expects to refuse connections, so the
        // sign-in fails at that step.
        LoginViewController.sslLoginUrl = "http://127.0.0.1:9/ssl/msecure_ssl.html";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_id_edit)).setText("member01");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("pass1234!");
        login.findViewById(R.id.login_signin_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.ssl_exception), ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed and the screen must stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void inviteCheckAndJoinTermsFromTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // member01 is an account the server knows, so the invite check reports it as confirmed.
        login.findViewById(R.id.inviteIdCheckBox).performClick();
        ((EditText) login.findViewById(R.id.login_id_edit)).setText("newbie");
        ((EditText) login.findViewById(R.id.login_invite_id_edit)).setText("member01");
        login.findViewById(R.id.invite_check_btn).performClick();
        Dialog valid = waitForMessage(null);
        assertEquals("추천인 member01 님이 확인되었습니다.", message(valid));
        valid.findViewById(R.id.mini_dialog_btn).performClick();

        login.findViewById(R.id.login_join_btn).performClick();
        // Once the screen finishes, the server's request log must show the join terms fetch; the
        // log doubles as the failure message.
        waitFor(login::isFinishing);
        assertTrue(shop.requests.toString(), shop.requests.contains("/list/API/mellelix_info.html"));
    }

    @Test
    public void findAccountRefusesAnEmptyNameThenFindsOrNotTheMember() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.search_btn).performClick();
        // The find-account button only starts SearchActivity; the test builds that screen itself
        // from the recorded intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();

        search.findViewById(R.id.btn_popup_search_button).performClick();
        // Tapping search with the fields empty shows the name prompt as a toast.
        assertEquals(app.getString(R.string.join_2_input_name_str), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.edt_popup_search_my_name)).setText("김모모");
        ((EditText) search.findViewById(R.id.edt_popup_search_email)).setText("other@example.com");
        search.findViewById(R.id.btn_popup_search_button).performClick();
        TextView result = search.findViewById(R.id.txt_search_result);
        waitFor(() -> result.getText().length() > 0);
        // Name and email must both match the server's member, so a wrong email gets the no-match
        // text in the result view.
        assertEquals("입력하신 정보와 일치하는 회원이 없습니다.", result.getText().toString());

        ((EditText) search.findViewById(R.id.edt_popup_search_email)).setText("momo@example.com");
        search.findViewById(R.id.btn_popup_search_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtPushMessage) != null);
        Dialog found = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) found.findViewById(R.id.txtPushMessage)).getText().toString().contains("아이디는 member01 입니다"));
        // The server records the mail it would send as the email, a bar, then the found id.
        assertEquals("momo@example.com|member01", shop.login.mails.get(0));
        found.findViewById(R.id.btnPushDialogOk).performClick();
        // Confirming the found-id dialog closes the find-account screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void contractLoadTaskFetchesTheJoinTermsAndClosesItsProgressDialog() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MessageDialog progress = MessageDialog.showMessage(login, "", "");
        // Built directly with an empty argument and an already showing progress dialog, which the
        // task must dismiss when done.
        ContractLoadTask task = new ContractLoadTask(login, "", progress);
        task.execute();
        waitFor(() -> !progress.isShowing());
        // get() returns the task's result list; the server's terms come back as two strings, the
        // first beginning with article 1.
        ArrayList<String> terms = task.get();
        assertEquals(2, terms.size());
        assertTrue(terms.get(0).startsWith("제1조(목적)"));
    }

    /**
     * Passing null accepts any dialog; passing the previous one waits for a newer one. Only a
     * showing dialog that has the mini_dialog_msg view counts, which keeps other dialogs from
     * matching.
     */
    private static Dialog waitForMessage(Dialog before) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mini_dialog_msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.mini_dialog_msg)).getText().toString();
    }
}
