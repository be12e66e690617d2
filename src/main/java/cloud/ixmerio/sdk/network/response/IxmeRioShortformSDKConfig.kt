/*
 * Holds shortform SDK settings that Gson fills from a JSON response, with one public getter per
 * setting that returns a fixed default whenever the raw value is null or absent. The raw fields
 * are private, nullable and bound to JSON keys by @SerializedName. Each getter recomputes on every
 * call, so nothing is cached or written back.
 */
package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IxmeRioShortformSDKConfig(
    val detailUrl:String?,
    val ugcUrl:String?,
    val youtubeUrl:String?,
    @SerializedName("detailApiInitializeCount") private val _detailApiInitializeCount:Int?,
    @SerializedName("detailApiPaginationCount") private val _detailApiPaginationCount:Int?,
    @SerializedName("listApiInitializeCount") private val _listApiInitializeCount:Int?,
    @SerializedName("listApiPaginationCount") private val _listApiPaginationCount:Int?,
    @SerializedName("previewMargin") private val _previewMargin: IxmeRioShortformPreviewSizeConfig?,
    @SerializedName("previewMaxSize") private val _previewMaxSize:Int?,
    @SerializedName("previewRadius") private val _previewRadius:Int?,
    @SerializedName("previewPosition") private val _previewPosition: IxmeRioShortformPreviewPositionConfig?,
    @SerializedName("enabledSwipeOut") private val _enabledSwipeOut:Boolean?,
    @SerializedName("previewUseCloseButton") private val _previewUseCloseButton:Boolean?,
    @SerializedName("previewDetailCollectionListAll") private val _previewDetailCollectionListAll:Boolean?,
    @SerializedName("mixWithOthers") private val _mixWithOthers:Boolean?,
    @SerializedName("isCached") private val _isCached:Boolean?,
    @SerializedName("previewIsMuted") private val _previewIsMuted:Boolean?,
){
    /**
     * Missing counts fall back to 3 for the first detail load and 10 for detail paging, list load
     * and list paging.
     */
    val detailApiInitializeCount:Int get() = _detailApiInitializeCount ?: 3
    val detailApiPaginationCount:Int get() = _detailApiPaginationCount ?: 10
    val listApiInitializeCount:Int get() = _listApiInitializeCount ?: 10
    val listApiPaginationCount:Int get() = _listApiPaginationCount ?: 10

    /**
     * Each side is read from the nested margin object on its own, and a missing margin object
     * gives 16 on every side.
     */
    val previewMarginTop: Int get() =  _previewMargin?.top ?: 16
    val previewMarginBottom: Int get() =  _previewMargin?.bottom ?: 16
    val previewMarginLeft: Int get() =  _previewMargin?.left ?: 16
    val previewMarginRight: Int get() =  _previewMargin?.right ?: 16

    /**
     * Without values, the preview has a maximum size of 180 and a radius of 10, and is placed
     * BOTTOM_RIGHT.
     */
    val previewMaxSize:Int get() = _previewMaxSize ?: 180
    val previewRadius:Int get() = _previewRadius ?: 10
    val previewPosition: IxmeRioShortformPreviewPositionConfig get() = _previewPosition ?: IxmeRioShortformPreviewPositionConfig.BOTTOM_RIGHT
    /**
     * Every flag except previewDetailCollectionListAll defaults to true, so an empty config turns
     * swipe-out, the close button, mixing, caching and muting on.
     */
    val enabledSwipeOut:Boolean get() = _enabledSwipeOut ?: true
    val previewUseCloseButton:Boolean get() = _previewUseCloseButton ?: true
    val previewDetailCollectionListAll:Boolean get() = _previewDetailCollectionListAll ?: false
    val mixWithOthers:Boolean get() = _mixWithOthers ?: true
    val isCached:Boolean get() = _isCached ?: true
    val previewIsMuted:Boolean get() = _previewIsMuted ?: true
}
