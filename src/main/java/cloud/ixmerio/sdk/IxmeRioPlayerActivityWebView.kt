/*
 * Makes the activity's web view visible; being suspend, it is callable only from coroutines.
 */
package cloud.ixmerio.sdk

import android.view.View

internal suspend fun IxmeRioPlayerActivity.showWebViewVisible() {
        webView.visibility = View.VISIBLE
    }
