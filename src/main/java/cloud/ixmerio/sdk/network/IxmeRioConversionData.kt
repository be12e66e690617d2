package cloud.ixmerio.sdk.network

import androidx.annotation.Keep

/**
 * Represents the data required for a conversion event in the IxmeRio SDK.
 * This data class encapsulates all necessary information to track a conversion,
 * such as the type of conversion, associated products, and additional metadata.
 *
 * @property type The type of conversion event.
 * @property products A list of products associated with the conversion event. It can be nullable if no products are involved.
 * @property orderId The order ID associated with the conversion, if any.
 * @property referrer The referrer information, typically indicating the source of the conversion.
 * @property custom A map of custom key-value pairs that allow for additional data to be included in the conversion event.
 */
@Keep
data class IxmeRioConversionData(
    val type:String?,
    val products:List<IxmeRioConversionProductData>?,
    val orderId:String? = null,
    val referrer:String? = null,
    val custom:Map<String,Any>? = null
)
