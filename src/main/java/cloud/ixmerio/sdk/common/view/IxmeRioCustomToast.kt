/*
 * Shows a short message as a transparent, undimmed dialog at the top of the window that dismisses
 * itself 2000 ms after show. The timer runs in the owner's lifecycleScope and is kept in job, so a
 * repeated show restarts it and a dismiss cancels it.
 */
package cloud.ixmerio.sdk.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.R
import cloud.ixmerio.sdk.common.IxmeRioBaseDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IxmeRioCustomToast(context: Context, private val lifecycleOwner : LifecycleOwner) : IxmeRioBaseDialog(context) {

    private var job : Job? = null
    private val text : TextView by lazy {
        findViewById(R.id.alertText)
    }

    fun setText(@StringRes resId : Int){
        text.setText(resId)
    }

    fun setText(text : String){
        this.text.text = text
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling after the dismiss stops a pending timer when the toast is closed early, for
        // example by a touch outside it.
        job?.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun show() {
        super.show()
        job?.cancel()
        // If the owner is destroyed first, lifecycleScope cancels this coroutine and dismiss is
        // not called from it.
        job = lifecycleOwner.lifecycleScope.launch {
            delay(2000)
            dismiss()
        }
    }
    init {
        setContentView(R.layout.dialog_toast_message_ixmerio)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setGravity(Gravity.TOP)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
