package com.draratix.android.sdk.preload

import android.content.Context
import java.io.InputStream

/**
 * Keeps downloaded files in a cache on disk, each under a key.
 */
interface DiskLruCacheHelper {
    /**
     * Copies the stream into the cache under the key; false when the file could not be cached.
     */
    suspend fun putToDiskCache(key: String, inputStream: InputStream): Boolean

    /**
     * Opens the cache on disk; null when no cache was opened.
     */
    suspend fun initialize(): Unit?

    /**
     * The path of the file cached under the key, or null when the key holds nothing or no context
     * is given.
     */
    suspend fun getFilePathDiskCache(key: String, context: Context?): String?

    fun close()

    /**
     * Bytes held by the cache.
     */
    fun getSize(): Long

    /**
     * Deletes every cached file; false when they could not be deleted.
     */
    suspend fun clearAllCache(): Boolean

    /**
     * Deletes the file cached under the key; false when there was nothing to delete.
     */
    suspend fun removeFromDiskCache(key: String): Boolean

    /**
     * True when a file is cached under the key.
     */
    suspend fun containsKeyDiskCache(key: String): Boolean

    /**
     * Length in bytes of the file cached under the key, or 0 when the key holds nothing.
     */
    suspend fun getLength(key: String): Long
}
