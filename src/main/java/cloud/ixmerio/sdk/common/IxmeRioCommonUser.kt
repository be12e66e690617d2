/*
 * Holds one user's profile, with a required id and optional attributes, and flattens it into a
 * string-keyed map. toMap writes the fixed keys that toKey lists and then merges the custom
 * entries. The setters give Java callers a way to assign fields one at a time.
 */
package cloud.ixmerio.sdk.common

import androidx.annotation.Keep

@Keep
data class IxmeRioCommonUser(
    @JvmField val userId: String,
    @JvmField var userName:String? = null,
    @JvmField var age: Int? = null,
    @JvmField var gender: IxmeRioCommonUserGender? = null,
    @JvmField var userScore: Int? = null,
    @JvmField var custom: Map<String, Any?>? = LinkedHashMap()
){
    /**
     * Passes null for custom, unlike the primary default of an empty LinkedHashMap; toMap treats
     * both the same.
     */
    constructor(userId: String) : this(userId, null, null, null, null,null)

    fun setUserName(userName: String?) {
        this.userName = userName
    }

    fun setAge(age: Int?) {
        this.age = age
    }

    fun setGender(gender: IxmeRioCommonUserGender?) {
        this.gender = gender
    }

    fun setUserScore(userScore: Int?) {
        this.userScore = userScore
    }

    // Stores a copy of the given map; null becomes an empty map
    fun setCustom(custom: Map<String, Any?>?) {
        val map = LinkedHashMap<String, Any?>()
        map.putAll(custom ?: emptyMap())
        this.custom = map
    }

    fun toMap(): Map<String, Any?>{
        val map = mutableMapOf<String, Any?>()
        map["userId"] = userId
        map["userName"] = userName
        map["age"] = age
        // Stores the gender's text rather than the enum, or null when unset.
        map["gender"] = gender?.text

        map["userScore"] = userScore
        // Custom entries go in last, so one named like a fixed key replaces it: custom {"age" to
        // "x"} makes toMap()["age"] equal "x".
        map.putAll(custom ?: emptyMap())

        return map
    }

    companion object {
        /**
         * Lists only the fixed keys, never custom ones.
         */
        fun toKey(): List<String> {
            return listOf("userId", "userName", "age", "gender", "userScore")
        }
    }
}
