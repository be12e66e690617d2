package cloud.ixmerio.sdk.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * NORMAL is serialized as "IXMERIO", so the constant name differs from the wire value.
 */
public enum IxmeRioShortformCardType {
    @SerializedName("IXMERIO")
    NORMAL,
    @SerializedName("YOUTUBE")
    YOUTUBE
}
