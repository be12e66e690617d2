/*
 * Preview corner positions. Gson matches the camelCase wire strings, each constant keeps that same
 * string for getText, and getConfig turns it into the matching IxmeRioPreviewPositionConfig. For
 * example, a field holding bottomLeft becomes BOTTOM_LEFT. Its getText returns bottomLeft, and its
 * getConfig returns IxmeRioPreviewPositionConfig.BOTTOM_LEFT.
 */
package cloud.ixmerio.sdk.network.response;

import androidx.annotation.Keep;

import app.metadata.NonNullType;
import com.google.gson.annotations.SerializedName;

import cloud.ixmerio.sdk.common.IxmeRioPreviewPositionConfig;

import kotlin.NoWhenBranchMatchedException;

@Keep
public enum IxmeRioShortformPreviewPositionConfig {
    @SerializedName("topLeft") TOP_LEFT("topLeft") ,
    @SerializedName("topRight") TOP_RIGHT("topRight"),
    @SerializedName("bottomLeft") BOTTOM_LEFT("bottomLeft"),
    @SerializedName("bottomRight") BOTTOM_RIGHT("bottomRight") ;


    @NonNullType
    private final String text;

    IxmeRioShortformPreviewPositionConfig(String text) {
        this.text = text;
    }

    /**
     * Maps each constant one to one onto the common IxmeRioPreviewPositionConfig. A new constant
     * needs its own case here.
     */
    @NonNullType
    public final IxmeRioPreviewPositionConfig getConfig() {
        // The default branch throws Kotlin's NoWhenBranchMatchedException, so the null that config
        // starts with is never returned.
        IxmeRioPreviewPositionConfig config = null;
        switch (this) {
            case TOP_LEFT:
                config = IxmeRioPreviewPositionConfig.TOP_LEFT;
                break;
            case TOP_RIGHT:
                config = IxmeRioPreviewPositionConfig.TOP_RIGHT;
                break;
            case BOTTOM_LEFT:
                config = IxmeRioPreviewPositionConfig.BOTTOM_LEFT;
                break;
            case BOTTOM_RIGHT:
                config = IxmeRioPreviewPositionConfig.BOTTOM_RIGHT;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return config;
    }

    @NonNullType
    public final String getText() {
        return text;
    }
}
