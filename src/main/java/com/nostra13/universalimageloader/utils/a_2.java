/*
 * Disk-cache lookups that count an entry as present only when its file exists on disk. One returns
 * the file or null; the other deletes the file and reports whether the delete succeeded.
 */
package com.nostra13.universalimageloader.utils;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class a_2
{
  private a_2()
  {
  }

  public static File a(String key, DiskCache fileCache)
  {
    File file = fileCache.get(key);
    if ((file != null) && (file.exists()))
      return file;
    return null;
  }

  public static boolean b(String key, DiskCache fileCache)
  {
    File file = fileCache.get(key);
    return (file != null) && (file.exists()) && (file.delete());
  }
}
