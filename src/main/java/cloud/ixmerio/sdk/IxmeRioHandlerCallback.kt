package cloud.ixmerio.sdk

import androidx.annotation.Keep

@Keep
abstract class IxmeRioHandlerCallback {

    /**
     * Marks the processing as complete.
     */
    abstract fun complete()

    /**
     * Reports the outcome of a coupon action.
     *
     * @param success Whether the coupon action succeeded.
     * @param message Descriptive text for the result.
     * @param couponStatus Coupon popup state after processing.
     * @param type Alert type for the result, if any.
     */
    open fun couponResult(success: Boolean, message: String?, couponStatus: IxmeRio.CouponPopupStatus, type: IxmeRio.CouponPopupResultAlertType?) {

    }

    /**
     * Reports the outcome of a custom action.
     *
     * @param success Whether the custom action succeeded.
     * @param message Descriptive text for the result.
     * @param couponStatus Coupon popup state after processing.
     * @param type Alert type for the result, if any.
     */
    open fun customActionResult(success: Boolean, message: String?, couponStatus: IxmeRio.CouponPopupStatus, type: IxmeRio.CouponPopupResultAlertType?) {

    }
}
