package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.utility.DiskLruCache
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Helper class to make it easy to cache items to disk.
 *
 * @param context the Application context
 */
internal class DiskLruCacheHelperImpl(
    private val context: Context,
) : DiskLruCacheHelper {

    private val mutex = Mutex()
    private var diskLruCache: DiskLruCache? = null

    /**
     * Add a file to the cache.
     *
     * @param key key to reference the cached file handle
     * @param inputStream the stream of bytes to add to the cache
     *
     * @return boolean success of caching file
     */
    override suspend fun putToDiskCache(key: String, inputStream: InputStream) =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                // Returns false when the cache was never created or no editor is available for the
                // key.
                val editor = diskLruCache?.edit(key) ?: return@withContext false
                try {
                    // Index 0 is the only value slot, because the cache is opened with one value
                    // per entry.
                    val outputStream = editor.newOutputStream(0)
                    try {
                        inputStream.copyTo(outputStream)
                    } finally {
                        // The stream is closed before commit so all copied bytes are written
                        // before the entry is published.
                        outputStream.close()
                    }
                    editor.commit()
                    true
                } catch (e: IOException) {
                    // Aborting after an IOException keeps a partly written entry from being
                    // published under the key.
                    editor.abort()
                    false
                }
            }
        }

    /**
     * Create a DiskLRUCache used to cache remote content to disk.
     */
    override suspend fun initialize(): Unit? {
        return withContext(Dispatchers.IO) {
            val appCacheDir = File(context.filesDir.path + File.separator + "draratix_cache")
            diskLruCache = try {
                // Opened with app version 1 and one value per entry.
                DiskLruCache.open(appCacheDir, 1, 1, 0L)
            } catch (e: IOException) {
                DraraTixLog.e("Unable to create DiskLruCache", e)
                null
            }

            diskLruCache?.let { DraraTixLog.d("DiskLRUCache created successfully") }
        }
    }

    /**
     * Get a file from the cache.
     *
     * @param key key to reference the cached file handle
     *
     * @return The file path if successful, otherwise null
     */
    override suspend fun getFilePathDiskCache(key: String, context: Context?) =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val snapshot = diskLruCache?.get(key) ?: return@withContext null
                // The snapshot is closed at once because only its existence is checked; the caller
                // reads the file by path.
                snapshot.close()
                val filesDir = context?.filesDir ?: return@withContext null
                // The path is rebuilt by hand instead of taken from the snapshot, so it must match
                // the directory used in initialize and the ".0" file of value index 0.
                filesDir.path + File.separator + "draratix_cache" + File.separator + key + ".0"
            }
        }

    suspend fun isInitialized() = withContext(Dispatchers.IO) {
        // journalWriter is initialized only when diskLruCache was created successfully, otherwise it's still null and diskLruCache parameters won't be accessible
        diskLruCache?.run { synchronized(this) { journalWriter != null } } ?: false
    }

    override fun close() {
        diskLruCache?.close()
    }

    /**
     * Reports 0 when no cache exists.
     */
    override fun getSize() = diskLruCache?.run { synchronized(this) { size } } ?: 0L

    override suspend fun clearAllCache() = mutex.withLock {
        withContext(Dispatchers.IO) {
            try {
                // Without a cache nothing was deleted (files of an earlier run may still be there).
                val cache = diskLruCache ?: return@withContext false
                cache.delete()
                true
            } catch (e: IOException) {
                false
            }
        }
    }

    override suspend fun removeFromDiskCache(key: String) =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    // A missing cache counts as nothing removed.
                    diskLruCache?.remove(key) ?: false
                } catch (e: IOException) {
                    false
                }
            }
        }

    override suspend fun containsKeyDiskCache(key: String) =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val snapshot = diskLruCache?.get(key)
                snapshot?.close()
                snapshot != null
            }
        }

    override suspend fun getLength(key: String) = mutex.withLock {
        withContext(Dispatchers.IO) {
            val snapshot = diskLruCache?.get(key) ?: return@withContext 0L
            // The length is read before closing the snapshot, which releases its streams.
            val length = snapshot.getLength(0)
            snapshot.close()
            length
        }
    }
}
