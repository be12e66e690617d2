package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class e_2
{
  private static final String a = "_";
  private static final String b = "x";

  private e_2()
  {
  }

  /**
   * Keys that differ only in size compare equal: "photo_100x200" and "photo_50x50" both reduce to
   * "photo" and give 0. A key without "_" makes lastIndexOf return -1, and substring then throws.
   */
  public static Comparator<String> a()
  {
    return new Comparator<String>()
    {
      @Override
      public int compare(String key1, String key2)
      {
        return key1.substring(0, key1.lastIndexOf("_")).compareTo(key2.substring(0, key2.lastIndexOf("_")));
      }
    };
  }

  /**
   * Scans every key in the cache and returns, in iteration order, those starting with prefix.
   */
  public static List<String> b(String prefix, com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache)
  {
    ArrayList keys = new ArrayList();
    Iterator iterator = memoryCache.keys().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      if (key.startsWith(prefix))
        keys.add(key);
    }
    return keys;
  }

  /**
   * Returns the cached bitmaps whose keys start with prefix, fetched by key in the same pass.
   */
  public static List<Bitmap> c(String prefix, com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache)
  {
    ArrayList bitmaps = new ArrayList();
    Iterator iterator = memoryCache.keys().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      if (key.startsWith(prefix))
        bitmaps.add(memoryCache.get(key));
    }
    return bitmaps;
  }

  public static String d(String key, com.nostra13.universalimageloader.core.assist.ImageSize size)
  {
    // For example, key "photo" with a 100 by 200 size gives "photo_100x200".
    return new StringBuilder(key).append("_").append(size.getWidth()).append("x").append(size.getHeight()).toString();
  }

  public static void e(String prefix, com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache)
  {
    ArrayList keys = new ArrayList();
    Iterator keyIterator = memoryCache.keys().iterator();
    while (keyIterator.hasNext())
    {
      String key = (String)keyIterator.next();
      if (key.startsWith(prefix))
        keys.add(key);
    }
    // Keys are gathered into a separate list first, so the cache is not modified while its key
    // collection is being iterated.
    Iterator removeIterator = keys.iterator();
    while (removeIterator.hasNext())
      memoryCache.remove((String)removeIterator.next());
  }
}
