/*
 * Enum of user genders, each carrying a one-letter code, m, f or n, returned by getText.
 */
package cloud.ixmerio.sdk.common;

import androidx.annotation.Keep;

import app.metadata.NonNullType;

/**
 * 사용자 성별 enum.
 */

@Keep
public enum IxmeRioCommonUserGender {



    MALE("m"),
    FEMALE("f"),
    NEUTRAL("n");

    IxmeRioCommonUserGender(String s) {
        this.text = s;
    }

    @NonNullType
    private final String text;

    @NonNullType
    public final String getText() {
        return text;
    }
}
