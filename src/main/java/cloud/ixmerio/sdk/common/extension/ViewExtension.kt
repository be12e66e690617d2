package cloud.ixmerio.sdk.common.extension

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * 뷰의 네 모서리를 radius(px) 만큼 둥글게 잘라 그린다.
 */
internal fun View.setCornerRounded(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = radius > 0f
}
