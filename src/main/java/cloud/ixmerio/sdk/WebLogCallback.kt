/*
 * Forwards each web log message to the internal logger under the web log type.
 */
package cloud.ixmerio.sdk

internal object WebLogCallback : (String) -> Unit {
    override operator fun invoke(message: String) {
        IxmeRio.logInternal("IxmeRioLogType.WEB", message)
    }
}
