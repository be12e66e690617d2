/*
 * Static log entry points at debug, info and error level taking a nullable message; error also
 * accepts a nullable Exception.
 */
package cloud.ixmerio.sdk.extension;

import androidx.annotation.Nullable;

public final class LogExtensionKt {

    public static final void debugIxmeRioLog(@Nullable String $this$debug) {
    }

    public static final void errorIxmeRioLog(@Nullable String $this$error) {
    }

    public static final void errorIxmeRioLog(@Nullable Exception $this$error) {
    }

    public static final void infoIxmeRioLog(@Nullable String $this$info) {
    }
}
