/*
 * Enumerates three genders, each carrying a one-letter code returned by getValue and a matching
 * IxmeRioCommonUserGender from toCommonUserGender; Female, for example, gives "f" and FEMALE. Keep
 * stops code shrinking from removing or renaming it.
 */
package cloud.ixmerio.sdk;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import cloud.ixmerio.sdk.common.IxmeRioCommonUserGender;

import kotlin.NoWhenBranchMatchedException;

/**
 * 컨텐츠 출력 계정 성별
 */
@Keep
public enum IxmeRioUserGender {
    /**
     * 남성
     */
    Male("m"),
    /**
     * 여성
     */
    Female("f"),
    /**
     * 성별 정보 제외
     */
    Neutral("n");

    /**
     * Enum constructors are implicitly private, so the three codes are fixed.
     */
    IxmeRioUserGender(String value) {
        this.value = value;
    }

    @NonNull
    private final String value;

    @NonNull
    public final String getValue() {
        return this.value;
    }

    @NonNull
    public final IxmeRioCommonUserGender toCommonUserGender() {
        final IxmeRioCommonUserGender result;

        switch (this) {
            case Male:
                result = IxmeRioCommonUserGender.MALE;
                break;
            case Female:
                result = IxmeRioCommonUserGender.FEMALE;
                break;
            case Neutral:
                result = IxmeRioCommonUserGender.NEUTRAL;
                break;
            default:
                // Unreachable for the current constants; a new constant without a case lands here
                // and throws at runtime, not at compile time.
                throw new NoWhenBranchMatchedException();
        }

        return result;
    }
}
