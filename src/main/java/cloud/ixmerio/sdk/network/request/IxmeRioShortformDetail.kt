package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

@Keep
class IxmeRioShortformDetail
