/*
 * Defines the event kinds a log entry can carry and a Data record that converts to and from JSON.
 * toJSONObject writes the four fields; fromJSONObject reads them back, requiring name and feature
 * and treating campaignKey and parameter as optional.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
class IxmeRioLog {

    /**
     * @suppress
     */
    @Keep
    enum class Feature(val text: String) {
        CLICK("click"),

        SHOW("show"),

        ACTION("action")
    }

    /**
     * @suppress
     */
    @Keep
    data class Data(
        @JvmField val name: String,
        @JvmField val feature: String,
        @JvmField val campaignKey: String?,
        @JvmField val parameter: Map<String, Any>?
    ) {

        /** @suppress */
        fun toJSONObject(): JSONObject {
            return JSONObject().also {
                it.put("name", name)
                it.put("feature", feature)
                it.put("campaignKey", campaignKey)
                // A null campaignKey or parameter leaves that key out of the object, because
                // JSONObject.put with a null value removes the mapping.
                it.put("parameter", parameter?.let { it1 -> JSONObject(it1) })
            }
        }

        companion object {

            private fun toMap(jsonObject: JSONObject?): Map<String, Any>?{
                jsonObject ?: return null

                val retVal = HashMap<String, Any>()

                val keysItr: Iterator<String> = jsonObject.keys()
                while (keysItr.hasNext()) {
                    val key = keysItr.next()
                    // Values are stored as raw JSON types, so nested objects stay JSONObject
                    // instances rather than becoming maps.
                    val value: Any = jsonObject.get(key)
                    retVal[key] = value
                }

                return retVal

            }

            /** @suppress */
            @JvmStatic
            fun fromJSONObject(jsonObject: JSONObject): Data?{
                // A missing name or feature makes getString throw, and the whole parse then yields
                // null instead of an exception.
                return runCatching {
                    Data(
                        name = jsonObject.getString("name"),
                        feature = jsonObject.getString("feature"),
                        campaignKey = runCatching { jsonObject.getString("campaignKey") }.getOrNull(),
                        parameter = toMap(runCatching { jsonObject.getJSONObject("parameter") }.getOrNull())
                    )
                }.getOrNull()
            }
        }
    }
}
