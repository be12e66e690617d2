package cloud.ixmerio.sdk.network

import androidx.annotation.Keep

import cloud.ixmerio.sdk.network.request.IxmeRioEventProduct

/**
 * Represents the product data required for a conversion event in the IxmeRio SDK.
 * This data class contains all necessary product details involved in a conversion event.
 *
 * @property productId The product id associated with the conversion, if any.
 * @property customerProductId The customer product id associated with the conversion, if any.
 * @property sku The stock keeping unit (SKU) of the product.
 * @property url The URL of the product page.
 * @property purchaseQuantity The quantity of products purchased.
 * @property purchaseUnitPrice The price per unit of the product purchased.
 */
@Keep
data class IxmeRioConversionProductData(
    val productId:String? = null,
    val customerProductId:String? = null,
    val sku:String? = null,
    val url:String? = null,
    val purchaseQuantity:Int? = 0,
    val purchaseUnitPrice:Double? = 0.0
) {
    /**
     * Arguments are passed by position and the first four are all String, so reordering parameters
     * here or in IxmeRioEventProduct would swap values without a compile error. Explicit null
     * quantity or price passes through unchanged.
     */
    fun toRequest(): IxmeRioEventProduct {
        return IxmeRioEventProduct(productId, customerProductId, sku, url, purchaseQuantity, purchaseUnitPrice)
    }
}
