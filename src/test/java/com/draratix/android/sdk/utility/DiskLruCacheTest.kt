/*
 * Exercises DiskLruCache in a fresh temporary folder for each test. It covers recency order that
 * persists through the journal, eviction by size, recovery from half-written edits and from
 * unreadable journal lines, and journal compaction. Each cache opens with app version 1, one value
 * per entry and a 10-byte limit, so two 4-byte entries fit and a third forces an eviction.
 */
package com.draratix.android.sdk.utility

import java.io.File
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DiskLruCacheTest {
    @get:Rule val tmp = TemporaryFolder()
    private val dir by lazy { tmp.root }
    private fun open() = DiskLruCache.open(dir, 1, 1, 10)
    private fun DiskLruCache.put(k: String, v: String) =
        edit(k)!!.run { newOutputStream(0).use { it.write(v.toByteArray()) }; commit() }

    @Test
    fun lruOrderSurvivesReopenAndDrivesEviction() {
        var c = open()
        c.put("a", "1234")
        c.put("b", "1234")
        // Reading a makes it more recent than b, and the read goes into the journal, so after
        // reopening b is the least recently used.
        c.get("a")
        c.close()
        c = open()
        // Three 4-byte values exceed the 10-byte limit, so the oldest, b, is evicted and its file
        // deleted, leaving 4 + 4 = 8 bytes.
        c.put("c", "1234")
        assertNull(c.get("b"))
        assertNotNull(c.get("a"))
        assertNotNull(c.get("c"))
        assertEquals(8L, c.size)
        assertFalse(File(dir, "b.0").exists())
    }

    @Test
    fun editsCutShortByCrashAreNotPublished() {
        val c = open()
        c.edit("a")!!.newOutputStream(0).use { it.write(1) }
        c.edit("b")!!.newOutputStream(0).close()
        // Mimics a crash after the write: the temp file is moved into place and a CLEAN line for b
        // is appended by hand, with no trailing newline.
        File(dir, "b.0.tmp").renameTo(File(dir, "b.0"))
        File(dir, "journal").appendText("CLEAN b 0")
        val r = open()
        assertNull(r.get("a"))
        assertNull(r.get("b"))
        // After reopening, neither unfinished edit is readable, and their files are gone, leaving
        // only the journal.
        assertEquals(listOf("journal"), dir.list()!!.toList())
    }

    @Test
    fun unreadableJournalStartsEmpty() {
        open().run { put("a", "1"); close() }
        // A size that is not a number makes the line unreadable; the cache is expected to drop
        // everything, keep only a new journal and still accept writes.
        File(dir, "journal").appendText("CLEAN a x\n")
        val c = open()
        assertNull(c.get("a"))
        assertEquals(listOf("journal"), dir.list()!!.toList())
        c.put("b", "2")
        assertNotNull(c.get("b"))
    }

    @Test
    fun compactedJournalKeepsEntriesAndLaterChanges() {
        var c = open()
        c.put("a", "1")
        // Each read appends a journal line; 2000 of them must trigger a rebuild that keeps the
        // journal under 500 bytes, and both entries must survive a reopen.
        repeat(2000) { c.get("a") }
        assertTrue(File(dir, "journal").length() < 500)
        c.put("b", "2")
        c.close()
        c = open()
        assertNotNull(c.get("a"))
        assertNotNull(c.get("b"))
    }
}
