package cloud.ixmerio.sdk.common.utils;

import app.metadata.Nullable;

/**
 * Either id may be absent: the getters can return null and the setters accept null.
 */
public interface IxmeRioPreferencesUtil {
    @Nullable
    String getCeId();
    void setCeId(@Nullable String id);
    @Nullable
    String getGuestUid();
    void setGuestUid(@Nullable String id);
}
