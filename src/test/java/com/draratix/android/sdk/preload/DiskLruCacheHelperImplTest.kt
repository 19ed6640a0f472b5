/*
 * Checks DiskLruCacheHelperImpl, a keyed stream cache in filesDir/draratix_cache, through its
 * suspend API, which t runs under runBlocking. Every call before initialize succeeds returns an
 * empty answer. A put is visible through each lookup, a failed copy leaves only the journal, and
 * entries survive close and reopen.
 */
package com.draratix.android.sdk.preload

import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiskLruCacheHelperImplTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.filesDir, "draratix_cache")
    private val h = DiskLruCacheHelperImpl(app)
    private fun s(t: String) = t.byteInputStream()
    private fun t(b: suspend () -> Unit) = runBlocking { b() }

    @Test
    fun initializeOpensCacheInFilesDir() = t {
        // A plain file at the cache path makes initialize return null and leaves the helper
        // uninitialized.
        dir.writeText("a file in the way")
        assertNull(h.initialize())
        assertFalse(h.isInitialized())
        dir.delete()
        assertNotNull(h.initialize())
        assertTrue(h.isInitialized() && dir.isDirectory)
    }

    @Test
    fun putIsSeenByEveryLookup() = t {
        h.initialize()
        assertTrue(h.putToDiskCache("a", s("hello")))
        assertTrue(h.containsKeyDiskCache("a"))
        // Length is in bytes, so "hello" gives 5, and size totals all entries.
        assertEquals(5L, h.getLength("a"))
        assertEquals(5L, h.getSize())
        assertEquals("hello", File(h.getFilePathDiskCache("a", app)!!).readText())
    }

    @Test
    fun failedCopyLeavesNothingAndFreesKey() = t {
        h.initialize()
        val broken = object : InputStream() {
            var n = 0
            // Returns three bytes and then throws, so the copy fails partway through.
            override fun read() = if (n++ < 3) 1 else throw IOException()
        }
        assertFalse(h.putToDiskCache("a", broken))
        assertFalse(h.containsKeyDiskCache("a"))
        // The partial entry is removed and the key stays free for the next put.
        assertEquals(listOf("journal"), dir.list()!!.toList())
        assertTrue(h.putToDiskCache("a", s("x")))
    }

    @Test
    fun removeAndClearDelete() = t {
        h.initialize()
        h.putToDiskCache("a", s("aa"))
        h.putToDiskCache("b", s("b"))
        assertTrue(h.removeFromDiskCache("a"))
        assertFalse(h.removeFromDiskCache("a"))
        assertFalse(h.containsKeyDiskCache("a"))
        // With "a" (2 bytes) removed, size is b's single byte.
        assertEquals(1L, h.getSize())
        assertTrue(h.clearAllCache())
        // clearAllCache deletes the directory and leaves the helper uninitialized.
        assertFalse(dir.exists() || h.isInitialized())
    }

    @Test
    fun reopenedCacheKeepsEntries() = t {
        h.initialize()
        h.putToDiskCache("a", s("aa"))
        h.putToDiskCache("b", s("b"))
        h.removeFromDiskCache("b")
        // Closing also leaves it uninitialized; reopening keeps a's 2 bytes and keeps the removed
        // b gone.
        h.close()
        assertFalse(h.isInitialized())
        h.initialize()
        assertEquals(2L, h.getLength("a"))
        assertFalse(h.containsKeyDiskCache("b"))
        assertEquals(2L, h.getSize())
    }

    @Test
    fun beforeInitializeAllAnswersAreEmpty() = t {
        assertFalse(h.isInitialized())
        assertFalse(h.putToDiskCache("a", s("x")))
        assertFalse(h.containsKeyDiskCache("a"))
        assertFalse(h.removeFromDiskCache("a"))
        assertFalse(h.clearAllCache())
        assertNull(h.getFilePathDiskCache("a", app))
        assertEquals(0L, h.getLength("a"))
        assertEquals(0L, h.getSize())
        // close must not throw on a cache that was never opened.
        h.close()
    }
}
