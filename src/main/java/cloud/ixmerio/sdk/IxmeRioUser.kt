/*
 * Describes the app user and converts it to IxmeRioCommonUser, where a null userId becomes an
 * empty string and a null gender stays null.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep

import cloud.ixmerio.sdk.common.IxmeRioCommonUser

@Keep
data class IxmeRioUser(
    var userId: String? = "",
    var userName: String? = null,
    var age: Int? = null,
    var gender: IxmeRioUserGender? = IxmeRioUserGender.Neutral

) {

    /**
     * Declared outside the constructor, so data class equality and copy ignore it.
     */
    var userScore: Int? = null

    val customParameters: LinkedHashMap<String, String> = linkedMapOf()

    fun addCustomParameter(key: String, value:String){
        // Keys keep insertion order, and adding an existing key replaces its value without moving
        // it.
        customParameters[key] = value
    }

    fun toCommonUser(): IxmeRioCommonUser {
        return IxmeRioCommonUser(
            userId = userId ?: "",
            userName = userName,
            age = age,
            gender = gender?.toCommonUserGender(),
            userScore = userScore,
            custom = customParameters
        )
    }

}
