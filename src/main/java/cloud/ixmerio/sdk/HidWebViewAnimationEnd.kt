/*
 * Hides the player's web view but keeps its layout space reserved.
 */
package cloud.ixmerio.sdk

import android.view.View

internal fun IxmeRioPlayerActivity.hidWebViewAnimationEnd() {
    webView.visibility = View.INVISIBLE
}
