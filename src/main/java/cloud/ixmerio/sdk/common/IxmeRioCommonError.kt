package cloud.ixmerio.sdk.common

import androidx.annotation.Keep

/**
 * SDK 오류. code 는 IxmeRioCommonErrorData 의 코드 또는 서버의 HTTP 상태 코드.
 */
@Keep
class IxmeRioCommonError(
    val code: Int,
    override val message: String?,
    cause: Throwable? = null
) : Exception(message, cause) {

    constructor(error: IxmeRioCommonErrorData, cause: Throwable? = null) : this(error.code, error.message, cause)

    override fun toString(): String = "IxmeRioCommonError(code=$code, message=$message)"
}
