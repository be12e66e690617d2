/*
 * Integer error codes kept in a runtime-retained annotation type. Each code appears twice with the
 * same value, once as an interface constant and once as a static constant on the nested Companion.
 * Codes are grouped in ranges: 9000s for missing setup values, 9050 for a required activity, 9300s
 * for encoding and removed or thumbnail-less media, 9500s for unsupported features, 9800 for the
 * player, 9900s for network and JSON, and 10000 for unexpected errors.
 */
package cloud.ixmerio.sdk.common;

import app.metadata.NonNullType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IxmeRioCommonErrorCode {
    int FAILED_COVER_ENCODING = 9302;
    int FAILED_ENCODING = 9300;
    int FAILED_JSON_PARSING = 9901;
    int FAILED_NETWORK = 9900;
    int FAILED_PLAYER = 9800;
    int FAILED_VIDEO_ENCODING = 9301;
    int NOT_INITIALIZED_ACCESS_KEY = 9000;
    int NOT_INITIALIZED_CAMPAIGN_KEY = 9003;
    int NOT_INITIALIZED_CONFIG = 9002;
    int NOT_INITIALIZED_SHARE_URL = 9001;
    int REMOVED_VIDEO = 9310;
    int REQUIRED_COMPONENT_ACTIVITY = 9050;
    int UNEXPECTED_ERROR = 10000;
    int UNSUPPORTED_MEDIA = 9501;
    int UNSUPPORTED_OS_PIP_MODE = 9500;
    int WITHOUT_THUMBNAIL = 9320;

    final class Companion {
        public static final int UNEXPECTED_ERROR = 10000;

        public static final int NOT_INITIALIZED_ACCESS_KEY = 9000;
        public static final int NOT_INITIALIZED_SHARE_URL = 9001;
        public static final int NOT_INITIALIZED_CONFIG = 9002;
        public static final int NOT_INITIALIZED_CAMPAIGN_KEY = 9003;

        public static final int REQUIRED_COMPONENT_ACTIVITY = 9050;

        public static final int UNSUPPORTED_OS_PIP_MODE = 9500;
        public static final int UNSUPPORTED_MEDIA = 9501;

        public static final int FAILED_PLAYER = 9800;

        public static final int FAILED_NETWORK = 9900;
        public static final int FAILED_JSON_PARSING = 9901;

        public static final int FAILED_ENCODING = 9300;
        public static final int FAILED_VIDEO_ENCODING = 9301;
        public static final int FAILED_COVER_ENCODING = 9302;
        public static final int REMOVED_VIDEO = 9310;
        public static final int WITHOUT_THUMBNAIL = 9320;
        /**
         * The only Companion instance, since the constructor is private; the interface field
         * Companion points to it.
         */
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        };

    }

    @NonNullType
    Companion Companion = IxmeRioCommonErrorCode.Companion.$$INSTANCE;
}
