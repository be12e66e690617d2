package cloud.ixmerio.sdk.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * IxmeRioCommon 이 들고 있는 인증/식별 값 묶음. 화면 상태 저장 시 Parcelable 로 보관된다.
 */
@Keep
data class IxmeRioCommonAuth(
    val accessKey: String? = null,
    val anonId: String? = null,
    val userJWT: String? = null,
    val generatedJWT: String? = null,
    val userId: String? = null,
    val guestUid: String? = null,
    val ceId: String? = null,
    val utmSource: String? = null,
    val utmMedium: String? = null,
    val utmCampaign: String? = null,
    val utmContent: String? = null,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(accessKey, anonId, userJWT, generatedJWT, userId, guestUid, ceId,
            utmSource, utmMedium, utmCampaign, utmContent).forEach { dest.writeString(it) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IxmeRioCommonAuth> {
        override fun createFromParcel(source: Parcel): IxmeRioCommonAuth = IxmeRioCommonAuth(
            source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString()
        )

        override fun newArray(size: Int): Array<IxmeRioCommonAuth?> = arrayOfNulls(size)
    }
}
