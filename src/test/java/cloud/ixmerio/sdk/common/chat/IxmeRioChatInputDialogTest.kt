/*
 * Robolectric tests that build each input dialog on a set-up AppCompatActivity and run the main
 * looper for 300 ms after show, so the dialog's views are ready. The type helper then fills the
 * edit text and presses send. Each listener callback appends to a list, so the assertions check
 * which texts arrived and the order in which show, send and dismiss fired.
 */
package cloud.ixmerio.sdk.common.chat

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import cloud.ixmerio.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The chat and comment input dialogs hand the typed text to their listener; empty text is
 * not sent.
 */
@RunWith(RobolectricTestRunner::class)
class IxmeRioChatInputDialogTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Both dialogs are searched by the same chatInputEditText and chatInputSend ids, so this one
     * helper serves both tests.
     */
    private fun type(dialog: android.app.Dialog, text: String) {
        dialog.findViewById<EditText>(R.id.chatInputEditText).setText(text)
        dialog.findViewById<Button>(R.id.chatInputSend).performClick()
    }

    @Test
    fun chatInputDialog_sendsTextButNotEmptyText() {
        val sent = mutableListOf<String>()
        val dialog = IxmeRioChatInputDialog(activity, object : IxmeRioChatInputDialog.Listener {
            override fun getMessageCallback(): (String) -> Unit = { sent.add(it) }
            override fun onShowKeyboard(screenHeight: Int, keyboardHeight: Int) {}
        })
        dialog.setSendBtnText("Go")
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        // Surrounding spaces are trimmed, so "  hello " arrives as "hello". The next call's "   "
        // trims to empty and adds nothing, which leaves exactly one entry.
        type(dialog, "  hello ")
        type(dialog, "   ")
        assertEquals(listOf("hello"), sent)
        assertEquals("Go", dialog.findViewById<Button>(R.id.chatInputSend).text.toString())
        dialog.clear()
        assertEquals("", dialog.findViewById<EditText>(R.id.chatInputEditText).text.toString())
    }

    @Test
    fun commentInputDialog_sendsTextAndReportsShowAndDismiss() {
        val calls = mutableListOf<String>()
        val dialog = IxmeRioCommentInputDialog(activity, object : IxmeRioCommentInputDialog.Listener {
            override fun dismiss() { calls.add("dismiss") }
            override fun getMessageCallback(): (String) -> Unit = { calls.add("sent:$it") }
            override fun onGetInputHeight(height: Int) {}
            override fun onShowKeyboard(height: Int) {}
            override fun onHideKeyboard() {}
            override fun show() { calls.add("show") }
        })
        // The listener's show is called here, before any send, and dismiss is called by
        // dialog.dismiss below; the expected list checks that order.
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        type(dialog, "nice")
        dialog.dismiss()
        assertEquals(listOf("show", "sent:nice", "dismiss"), calls)
    }
}
