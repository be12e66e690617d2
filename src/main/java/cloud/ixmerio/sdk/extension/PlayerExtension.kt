package cloud.ixmerio.sdk.extension

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.telephony.TelephonyManager
import android.view.View
import cloud.ixmerio.sdk.common.view.IxmeRioCommonDialog

/**
 * 현재 등록된 망의 MCC+MNC (예: "45005"). 알 수 없으면 null.
 */
internal fun TelephonyManager.mccMnc(): String? {
    return networkOperator?.takeIf { it.isNotEmpty() }
}

/**
 * 확인/취소 두 버튼의 알림창. 확인을 누르면 [onConfirm] 을 실행하고 닫습니다. 취소는 닫기만 합니다.
 */
internal fun Activity.showConfirmDialog(message: String, onConfirm: () -> Unit) {
    if (isFinishing) return
    IxmeRioCommonDialog(this).apply {
        titleView.visibility = View.GONE
        contentView.text = message
        confirmButton.text = getString(android.R.string.ok)
        cancelButton.text = getString(android.R.string.cancel)
        confirmButton.setOnClickListener {
            onConfirm()
            dismiss()
        }
        cancelButton.setOnClickListener { dismiss() }
    }.show()
}

/**
 * 화면에 그려진 [view] 를 그대로 담은 Bitmap. 아직 크기가 없으면 null.
 */
internal fun getBitmapFromView(view: View): Bitmap? {
    if (view.width <= 0 || view.height <= 0) return null
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also {
        view.draw(Canvas(it))
    }
}
