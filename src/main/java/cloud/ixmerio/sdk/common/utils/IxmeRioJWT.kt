/*
 * Builds a JWT-style token string from SDK user data. User fields and the access key become a
 * payload map, and a fixed typ header is added. Both are turned into JSON and then into Base64.
 * The overloads chain from user data down to header plus payload. The result is the header segment
 * and the payload segment, each followed by a dot.
 */
package cloud.ixmerio.sdk.common.utils

import android.util.Base64
import androidx.annotation.Keep
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonUser
import java.sql.Timestamp
import java.util.TreeMap
import org.json.JSONObject

internal class IxmeRioJWT {

    @Keep
    data class Header(
        @JvmField val data: Map<String, Any>
    )

    @Keep
    data class Payload(
        @JvmField val data: Map<String, Any?>
    )

    internal companion object {
        @JvmStatic
        @Throws(IxmeRioCommonError::class)
        fun make(
            userData: IxmeRioCommonUser
        ): String {
            val accessKey = IxmeRioCommon.accessKey
                ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
            return make(accessKey, userData)
        }

        @JvmStatic
        fun make(
            accessKey: String,
            userData: IxmeRioCommonUser
        ): String {
            val data = mutableMapOf<String, Any?>(
                "userId" to userData.userId
            ).also {
                userData.userName?.let { userName -> it["userName"] = userName }
                userData.age?.let { age -> it["age"] = age }
                userData.gender?.let { gender -> it["gender"] = gender.text }
                userData.userScore?.let { userScore -> it["userScore"] = userScore }
                it["accessKey"] = accessKey
                // Optional fields are added only when they are non-null. Custom entries go in
                // last, so a custom key such as accessKey or userId replaces the value set above.
                it.putAll(userData.custom ?: emptyMap())
            }
            return make(Payload(data))
        }

        @JvmStatic
        internal fun make(
            payload: Payload
        ): String {
            val header = Header (mapOf("typ" to "JWT"))
            return make(header, payload)
        }

        @JvmStatic
        internal fun make(
            header: Header,
            payload: Payload
        ): String {
            val builder = StringBuilder()
            val headerJson = JSONObject(header.data).toString().toByteArray()
            // Uses standard Base64 with the padding removed, not the URL-safe alphabet.
            builder.append(Base64.encodeToString(headerJson, Base64.NO_WRAP).replace("=", ""))
            builder.append('.')
            val updatedPayload = payload.data.toMutableMap()
            // iat is filled in only when the caller did not supply one, and it is in whole
            // seconds: 12,345 ms becomes 12.
            if (!updatedPayload.containsKey("iat")) {
                updatedPayload["iat"] = Timestamp(System.currentTimeMillis() / 1000).time
            }
            // TreeMap sorts the keys alphabetically, so the same data always encodes to the same
            // JSON.
            val payloadJson = JSONObject(
                TreeMap(updatedPayload)
            ).toString().toByteArray(Charsets.UTF_8)
            builder.append(Base64.encodeToString(payloadJson, Base64.NO_WRAP).replace("=", "")).append('.')
            return builder.toString()
        }
    }
}
