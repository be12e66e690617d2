/*
 * Player campaign states read from responses, with Gson mapping READY, ONAIR and CLOSED.
 */
package cloud.ixmerio.sdk.network.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum IxmeRioPlayerCampaignStatus {
    @SerializedName("READY") READY,
    @SerializedName("ONAIR") ONAIR,
    @SerializedName("CLOSED") CLOSED
}
