/*
 * Extends FileProvider so that an IllegalArgumentException thrown while the parent attaches its
 * provider info is logged as a warning instead of propagating.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

public class SafeFileProvider extends FileProvider {
  @Override
  public void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
    try {
      super.attachInfo(context, info);
    } catch (IllegalArgumentException e) {
      Logger.warn(e.toString());
    }
  }
}
