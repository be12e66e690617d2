/*
 * Tag search operator serialized by Gson as the strings OR or AND.
 */
package cloud.ixmerio.sdk.network.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum IxmeRioShortformTagSearchOperator {
    @SerializedName("OR") OR,
    @SerializedName("AND") AND
}
