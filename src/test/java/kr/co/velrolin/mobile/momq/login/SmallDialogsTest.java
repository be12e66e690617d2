/*
 * Checks the small util dialogs on a bare Activity by feeding them touch events and clicks. A
 * swipe on the close icon must move left by more than 250 px to close the swipe dialog and call
 * its callback; the confirm dialog closes on either button but calls its listener only for
 * confirm; closing the text dialog must reset the alert popup state that MainActivity keeps.
 */
package kr.co.velrolin.mobile.momq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.ConfirmDialog;
import kr.co.velrolin.mobile.momq.util.SwipeDialog;
import kr.co.velrolin.mobile.momq.util.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the small util dialogs: swipe distance, confirm vs cancel, close notice. */
@RunWith(RobolectricTestRunner.class)
public class SmallDialogsTest {

    /**
     * A fresh Activity for each test, since JUnit builds a new instance of the class for each test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void swipeDialogClosesOnlyOnALeftSwipeOfMoreThan250Px() {
        int[] swiped = {0};
        SwipeDialog dialog = new SwipeDialog(activity, null, () -> swiped[0]++);
        dialog.show();
        View close = dialog.findViewById(R.id.imageViewClose);
        // 200 px to the left, under the limit: the dialog stays open.
        swipe(close, 400, 200);
        assertTrue(dialog.isShowing());
        // 300 px, but to the right: the dialog stays open.
        swipe(close, 100, 400);
        assertTrue(dialog.isShowing());
        // 300 px to the left closes the dialog and fires the callback once.
        swipe(close, 400, 100);
        assertFalse(dialog.isShowing());
        assertEquals(1, swiped[0]);
    }

    @Test
    public void confirmDialogCallsTheListenerOnlyOnConfirm() {
        int[] confirmed = {0};
        ConfirmDialog cancelled = new ConfirmDialog(activity, () -> confirmed[0]++);
        cancelled.show();
        // The counter is shared by both dialogs, so ending at 1 shows that the cancel tap called
        // nothing.
        tap(cancelled.findViewById(R.id.buttonCancel));
        assertFalse(cancelled.isShowing());
        ConfirmDialog dialog = new ConfirmDialog(activity, () -> confirmed[0]++);
        dialog.show();
        tap(dialog.findViewById(R.id.buttonConfirm));
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void textDialogCloseResetsTheAlertPopupState() {
        LinearLayout view = new LinearLayout(activity);
        Button close = new Button(activity);
        close.setId(R.id.buttonCloseDialog);
        TextView text = new TextView(activity);
        text.setId(R.id.textViewDialogMessage);
        view.addView(close);
        view.addView(text);
        // Recorded as open before the dialog shows, so the reset on close is visible.
        MainActivity.saveAlimState(MainActivity.AlarmPopupState.ALIM_ON_ALERTPOPUP_OPEN);
        // Built on a hand-made layout that holds the two views under the ids the dialog looks up.
        new TextDialog(activity, view, new MainActivity.AlimPushDialogHandler()).showMessage("알림을 켰습니다.");
        assertEquals("알림을 켰습니다.", text.getText().toString());
        close.performClick();
        // Drains the main looper so any work the close tap posted has run before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.AlarmPopupState.DEFAULT, MainActivity.getAlarmPopupState());
    }

    /**
     * A down at fromX and an up at toX 100 ms later, both at y 10, form one gesture with a shared
     * down time.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static void tap(View view) {
        // Zero distance, so the touch counts as a tap and not a swipe.
        swipe(view, 5, 5);
    }
}
