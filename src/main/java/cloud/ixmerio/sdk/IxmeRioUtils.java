/*
 * Final class with no declared members and only an implicit constructor.
 */
package cloud.ixmerio.sdk;

public final class IxmeRioUtils {
}
