package cloud.ixmerio.sdk.network

import androidx.annotation.Keep

import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerEventTraceRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformEventTraceRequest
import cloud.ixmerio.sdk.network.request.IxmeRioEventRequest

import com.google.gson.Gson

import com.google.gson.annotations.SerializedName

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * `IxmeRioEvent` is a class that provides functionality to send various event traces
 * related to IxmeRio analytics. This includes sending conversion data, player event traces,
 * and short-form event traces to the IxmeRio server.
 */
class IxmeRioEvent {

    @Keep
    enum class EventCategory {
        @SerializedName("DETAIL_PLAYER")
        DETAIL_PLAYER,

        @SerializedName("PREVIEW")
        PREVIEW,

        @SerializedName("PIP")
        PIP,

    }


    @Keep
    enum class EventType {
        @SerializedName("SYSTEM")
        SYSTEM,

        @SerializedName("USER")
        USER,

    }

    companion object {

        /**
         * Sends a conversion event to the IxmeRio server.
         *
         * This function sends conversion data (such as product details, order information, etc.)
         * to track the conversion of a user on the platform. The data includes information
         * such as the type of conversion, the list of products, the order ID, and the referrer.
         *
         * @param data [IxmeRioConversionData] containing the conversion details to be sent to the server.
         */
        @JvmStatic
        fun sendConversionEvent(
            data:IxmeRioConversionData
        ) {
            // Fire-and-forget: each call creates a new scope on the IO dispatcher, so this returns
            // before the request is sent and nothing waits for or cancels it.
            CoroutineScope(Dispatchers.IO).launch {
                // Any failure, including serialization, is caught and dropped, so callers never
                // see an error or learn whether the event arrived.
                try {
                    // custom carries the whole ConversionData serialized by Gson, products and
                    // custom map included, alongside the separate fields; createDate is read when
                    // the coroutine runs, not at call time.
                    IxmeRioEventServiceImpl().conversion(
                        IxmeRioEventRequest(
                            anonId = IxmeRioCommon.anonId,
                            custom = Gson().toJson(data),
                            clientType = "SDK",
                            ceId = IxmeRioCommon.ceId,
                            adId = IxmeRioCommon.adIdentifier,
                            category ="a",
                            products = data.products?.map { it.toRequest() },
                            referrer = data.referrer,
                            type = data.type,
                            userId = IxmeRioCommon.userId,
                            orderId= data.orderId,
                            createDate = System.currentTimeMillis()
                        )
                    )
                } catch ( t: Throwable) {
                }
            }
        }

        /**
         * Sends a player event trace to the IxmeRio server.
         *
         * @param request [IxmeRioPlayerEventTraceRequest] containing the player event trace data.
         */
        @JvmStatic
        fun sendPlayerEventTrace(
            request:IxmeRioPlayerEventTraceRequest
        ) {
            // Same fire-and-forget pattern as conversion: the request is passed unchanged and
            // errors are swallowed.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    IxmeRioEventServiceImpl().sendPlayerEventTrace(
                        request
                    )
                } catch ( t:Throwable) {
                }
            }
        }

        /**
         * Sends a short-form event trace to the IxmeRio server.
         *
         * @param request [IxmeRioShortformEventTraceRequest] containing the short-form event trace data.
         */
        @JvmStatic
        fun sendShortformEventTrace(
            request: IxmeRioShortformEventTraceRequest
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    IxmeRioEventServiceImpl().sendShortformEventTrace(
                        request
                    )
                } catch ( t: Throwable) {
                }
            }
        }
    }
}
