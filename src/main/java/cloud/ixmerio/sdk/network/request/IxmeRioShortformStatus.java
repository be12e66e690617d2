/*
 * Shortform statuses for requests, serialized by Gson under their own names: OPENED, CLOSED,
 * RESERVED.
 */
package cloud.ixmerio.sdk.network.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum IxmeRioShortformStatus {
    @SerializedName("OPENED")
    OPENED,
    @SerializedName("CLOSED")
    CLOSED,
    @SerializedName("RESERVED")
    RESERVED
}
