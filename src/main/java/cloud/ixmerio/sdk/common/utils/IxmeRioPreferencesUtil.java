/*
 * Nullable getter and setter pairs for a stored CeId and guest uid.
 */
package cloud.ixmerio.sdk.common.utils;

import app.metadata.NullableType;

public interface IxmeRioPreferencesUtil {
    @NullableType
    String getCeId();
    void setCeId(@NullableType String id);
    @NullableType
    String getGuestUid();
    void setGuestUid(@NullableType String id);
}
