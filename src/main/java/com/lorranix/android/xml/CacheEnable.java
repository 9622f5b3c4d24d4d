package com.lorranix.android.xml;

/**
 * Marks an Image kept in the device database by its type.
 */
public interface CacheEnable {
}
