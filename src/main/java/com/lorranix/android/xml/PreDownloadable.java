package com.lorranix.android.xml;

/**
 * Marks an Image whose bitmap is fetched as soon as its URL is set.
 */
public interface PreDownloadable {
}
