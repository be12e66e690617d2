package com.nostra13.universalimageloader.utils;

import java.io.File;

import cache.FileCache;

public final class a_2
{
  private a_2()
  {
  }

  public static File a(String key, FileCache fileCache)
  {
    File file = fileCache.getFile(key);
    if ((file != null) && (file.exists()))
      return file;
    return null;
  }

  public static boolean b(String key, FileCache fileCache)
  {
    File file = fileCache.getFile(key);
    return (file != null) && (file.exists()) && (file.delete());
  }
}
