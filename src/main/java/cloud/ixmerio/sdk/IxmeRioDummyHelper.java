/*
 * Its only method, release, has an empty body, so calling it does nothing.
 */
package cloud.ixmerio.sdk;

public final class IxmeRioDummyHelper {
    public static void release() {
    }
}
