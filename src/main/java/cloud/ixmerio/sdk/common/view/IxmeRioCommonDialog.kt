/*
 * Shows a full-width, wrap-height alert with a title, content text, and cancel and confirm
 * buttons, styled from IxmeRioCommon.customizeData.dialogData. The constructor sets the layout
 * before calling init(), so the lazy lookups find their views. init() resets text, visibility,
 * listeners, colors, backgrounds and sizes, and it can be called again to reuse one dialog. show
 * and dismiss discard any exception thrown by the base class.
 */
package cloud.ixmerio.sdk.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import cloud.ixmerio.sdk.R
import cloud.ixmerio.sdk.common.IxmeRioBaseDialog
import cloud.ixmerio.sdk.common.IxmeRioCommon

class IxmeRioCommonDialog(
    context: Context
) : IxmeRioBaseDialog(context) {

    /**
     * Each lookup runs once, on first access, and it must come after setContentView, which the
     * init block ensures.
     */
    private val parent: View by lazy { findViewById(R.id.parent) }
    val titleView: TextView by lazy { findViewById(R.id.dialogCommonTitle) }
    val contentView: TextView by lazy { findViewById(R.id.dialogCommonContent) }
    val cancelButton: Button by lazy { findViewById(R.id.dialogCommonCancel) }
    val confirmButton: Button by lazy { findViewById(R.id.dialogCommonConfirm) }

    override fun dismiss() {
        try{
            super.dismiss()
        }catch (e : Exception){

        }
    }

    init {
        setContentView(R.layout.dialog_common_alert_ixmerio)
        // The window is made transparent and undimmed, so only the layout's own background from
        // backgroundRes shows.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        init()
    }

    /**
     * Clearing both listeners means a reused dialog keeps no click handler from an earlier setup.
     * Text must be set after this call, because it empties all four views.
     */
    fun init(){
        titleView.text = ""
        contentView.text = ""
        confirmButton.text = ""
        cancelButton.text = ""
        titleView.visibility = View.VISIBLE
        contentView.visibility =  View.VISIBLE
        confirmButton.visibility = View.VISIBLE
        cancelButton.visibility =  View.VISIBLE
        confirmButton.setTextColor(IxmeRioCommon.customizeData.dialogData.confirmButtonTextColor)
        cancelButton.setTextColor(IxmeRioCommon.customizeData.dialogData.cancelButtonTextColor)
        confirmButton.setBackgroundResource(IxmeRioCommon.customizeData.dialogData.confirmButtonBackgroundRes)
        cancelButton.setBackgroundResource(IxmeRioCommon.customizeData.dialogData.cancelButtonBackgroundRes)
        confirmButton.setOnClickListener(null)
        cancelButton.setOnClickListener(null)
        parent.setBackgroundResource(IxmeRioCommon.customizeData.dialogData.backgroundRes)
        // Sizes are read as dip, so a titleTextSize of 18 gives 18 dp text that ignores the user's
        // font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, IxmeRioCommon.customizeData.dialogData.titleTextSize)
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, IxmeRioCommon.customizeData.dialogData.contentTextSize)
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, IxmeRioCommon.customizeData.dialogData.buttonTextSize)
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, IxmeRioCommon.customizeData.dialogData.buttonTextSize)
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {

        }
    }
}
