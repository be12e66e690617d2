package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

@Keep
enum class IxmeRioPlayerLiveOrientation {
    LANDSCAPE,
    PORTRAIT,
}
