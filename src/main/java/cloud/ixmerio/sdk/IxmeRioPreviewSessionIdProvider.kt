/*
 * Returns a new session id on every call by delegating to the common helper.
 */
package cloud.ixmerio.sdk

import cloud.ixmerio.sdk.common.IxmeRioCommon

object IxmeRioPreviewSessionIdProvider : () -> String {

    override fun invoke(): String {
        return IxmeRioCommon.makeIxmerioSeesionId()
    }
}
