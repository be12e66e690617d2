/*
 * Single filter type CGE, serialized by Gson as lowercase cge.
 */
package cloud.ixmerio.sdk.network.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum IxmeRioShortformFilterType {
    @SerializedName("cge") CGE
}
