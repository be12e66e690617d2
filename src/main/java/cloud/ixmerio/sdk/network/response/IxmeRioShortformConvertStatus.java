/*
 * Shortform conversion states that Gson parses from READY, IN_PROGRESS, COMPLETE, FAILED or
 * CANCELLED, matching the constant names.
 */
package cloud.ixmerio.sdk.network.response;

import com.google.gson.annotations.SerializedName;

public enum IxmeRioShortformConvertStatus {
    @SerializedName("READY")
    READY,
    @SerializedName("IN_PROGRESS")
    IN_PROGRESS,
    @SerializedName("COMPLETE")
    COMPLETE,
    @SerializedName("FAILED")
    FAILED,
    @SerializedName("CANCELLED")
    CANCELLED
}
