package cloud.ixmerio.sdk;

/**
 * Build constants of the video SDK library. The SDK is built here in its standard flavour
 * (neither the "partner" nor the "ebay" variant the code checks for).
 */
public final class BuildConfig {
  public static final String FLAVOR = "standard";
}
