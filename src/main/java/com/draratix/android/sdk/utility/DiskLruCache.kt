package com.draratix.android.sdk.utility

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer

/**
 * A cache of files on disk, each entry under a key, that drops the least recently used entries once
 * it holds more than its maximum size.
 *
 * An entry holds valueCount values, and value i of a key is the file `<directory>/<key>.<i>`. An
 * edit writes `<key>.<i>.tmp` and renames it to the value on commit, so the value file is never
 * half written.
 *
 * The file `journal` in the directory records the changes, one line each, so that the entries
 * survive a close and a reopen:
 * ```
 * draratix-disk-lru-cache   magic
 * 1                         journal version
 * 1                         app version
 * 1                         values per entry
 * DIRTY <key>               an edit began
 * CLEAN <key> <length>...   an edit was committed, with the length of each value
 * REMOVE <key>              the entry was removed, evicted, or its edit aborted
 * READ <key>                the entry was read, which makes it the most recently used
 * ```
 * [open] replays the journal, drops the entries whose edit never ended or whose files are missing,
 * and writes the journal anew with a line per entry. It is also written anew when it has grown well
 * past the entries it describes.
 *
 * A journal that does not match the header (another app version, say) or holds a line that can't be
 * read is not trusted: the directory is emptied and the cache starts empty.
 */
class DiskLruCache private constructor(
    private val directory: File,
    private val appVersion: Int,
    private val valueCount: Int,
    private val maxSize: Long,
) {
    /** The entries, from the least to the most recently used. */
    private val entries = LinkedHashMap<String, Entry>()

    /** Bytes held by the committed values. */
    var size = 0L
        private set

    /** Appends to the journal; null until the cache is open, and again once it is closed. */
    var journalWriter: Writer? = null
        private set

    /** Lines in the journal after its header, to tell when it has grown well past the entries. */
    private var journalLines = 0

    /**
     * One key's state. Its lengths count only while readable; an entry that is not readable exists
     * only for its open edit.
     */
    private inner class Entry(val key: String) {
        val lengths = LongArray(valueCount)

        /** True once values have been committed; until then the entry is only being edited. */
        var readable = false

        /**
         * The open edit of the key, or null. While set, edit returns null for the key, and remove
         * returns false.
         */
        var editor: Editor? = null
    }

    /**
     * Writes the values of one entry. Nothing of the edit can be read until [commit]; an edit that is
     * aborted or fails leaves nothing under the key, not even the values it would have replaced.
     */
    inner class Editor internal constructor(private val key: String) {
        /**
         * Which values had a stream opened; commit needs every one.
         */
        private val written = BooleanArray(valueCount)

        /**
         * A new stream into value [index]. The caller closes it before [commit].
         */
        @Throws(IOException::class)
        fun newOutputStream(index: Int): OutputStream = synchronized(this@DiskLruCache) {
            // Throws once the cache is closed or the edit has ended, so a stale editor can't leave
            // .tmp files that a newer edit of the key would then commit.
            currentEntry()
            require(index in 0 until valueCount) { "index $index is not below $valueCount" }
            // Opening it again truncates the same .tmp file, so a value can be rewritten before
            // commit.
            val stream = FileOutputStream(tempFile(key, index))
            // Set only once the file opened, so a failed open leaves the value unwritten and
            // commit aborts.
            written[index] = true
            stream
        }

        /**
         * Publishes the values written. Every value must have been written through
         * [newOutputStream]; otherwise the edit is aborted and IllegalStateException is thrown.
         */
        @Throws(IOException::class)
        fun commit(): Unit = synchronized(this@DiskLruCache) {
            val entry = currentEntry()
            // Only checks that each stream was opened; whatever reached the file, even nothing, is
            // committed.
            if (!written.all { it }) {
                discard(entry)
                throw IllegalStateException("an edit of $key ended before all its values were written")
            }
            val lengths = LongArray(valueCount)
            try {
                for (i in 0 until valueCount) {
                    val value = valueFile(key, i)
                    // A failure partway leaves some values already replaced; discard then deletes
                    // the whole entry rather than leave old and new values mixed.
                    if (!tempFile(key, i).renameTo(value)) throw IOException("Unable to write $value")
                    lengths[i] = value.length()
                }
                // The entry counts as committed only once its CLEAN line is in the journal;
                // without it the DIRTY line would drop the entry on the next open.
                appendJournal(cleanLine(key, lengths))
            } catch (e: IOException) {
                discard(entry)
                throw e
            }
            // Example: replacing a committed entry of 300 bytes with one of 500 adds 200; a new
            // entry adds all 500.
            size += lengths.sum() - (if (entry.readable) entry.lengths.sum() else 0L)
            lengths.copyInto(entry.lengths)
            entry.readable = true
            entry.editor = null
            // Touched before trimming, so the new entry is evicted last; one larger than maxSize
            // on its own is still evicted once every older entry is gone.
            touch(entry)
            trimToSize()
            compactJournalIfLong()
        }

        /**
         * Drops the edit and whatever the key held. Does nothing once the edit has ended.
         */
        fun abort(): Unit = synchronized(this@DiskLruCache) {
            val entry = entries[key]
            // Compared by identity, so an editor whose edit already ended leaves a later edit of
            // the same key alone.
            if (entry?.editor === this) discard(entry)
        }

        private fun currentEntry(): Entry {
            // Checked before the entry, so a closed cache gives IOException rather than
            // IllegalStateException.
            if (journalWriter == null) throw IOException("The cache was closed during the edit of $key")
            val entry = entries[key]
            check(entry?.editor === this) { "The edit of $key has ended" }
            return entry!!
        }
    }

    /**
     * The lengths of an entry's values when [get] returned it.
     */
    class Snapshot internal constructor(private val lengths: LongArray) {
        /**
         * An index outside 0 until valueCount throws ArrayIndexOutOfBoundsException.
         */
        fun getLength(index: Int): Long = lengths[index]

        /**
         * The snapshot holds no open file, as the values are read by path, so there is nothing to
         * release; callers close each snapshot all the same.
         */
        fun close() {}
    }

    /**
     * An editor for the entry under [key], or null while another edit of the key is open.
     */
    @Synchronized
    @Throws(IOException::class)
    fun edit(key: String): Editor? {
        checkOpen()
        checkKey(key)
        val entry = entries[key]
        if (entry?.editor != null) return null
        // The line is written before any file of the edit, so an edit cut short is dropped on the
        // next open.
        appendJournal("$DIRTY $key")
        // A new key's entry is not readable, so get returns null for it until the edit commits.
        val edited = entry ?: Entry(key).also { entries[key] = it }
        return Editor(key).also { edited.editor = it }
    }

    /**
     * The entry under [key], or null when the key holds no committed values. Makes the entry the
     * most recently used.
     */
    @Synchronized
    fun get(key: String): Snapshot? {
        checkOpen()
        checkKey(key)
        val entry = entries[key]
        // A key that has only been edited, never committed, reads as absent.
        if (entry == null || !entry.readable) return null
        if ((0 until valueCount).any { !valueFile(key, it).exists() }) {
            // A value deleted behind the cache's back: the entry is gone. An entry under edit is
            // left to its editor.
            if (entry.editor == null) discard(entry)
            return null
        }
        touch(entry)
        appendJournalQuietly("$READ $key")
        compactJournalIfLong()
        // A copy, so a later commit to the key does not change the lengths the caller holds.
        return Snapshot(entry.lengths.copyOf())
    }

    /**
     * Deletes the entry under [key]. False when the key holds nothing, or while it is being edited.
     */
    @Synchronized
    @Throws(IOException::class)
    fun remove(key: String): Boolean {
        checkOpen()
        checkKey(key)
        val entry = entries[key]
        if (entry == null || entry.editor != null) return false
        // Throws, keeping the entry, when a file can't be deleted, so remove then throws rather
        // than returning false.
        deleteEntry(entry)
        compactJournalIfLong()
        return true
    }

    /**
     * Closes the cache; the edits still open are aborted. Closing a closed cache does nothing.
     */
    @Synchronized
    fun close() {
        val writer = journalWriter ?: return
        // filter copies the list first, as discard removes from entries.
        entries.values.filter { it.editor != null }.forEach { discard(it) }
        try {
            writer.close()
        } catch (e: IOException) {
            // Each line was flushed when it was written, so nothing is lost.
        }
        // From here on, edit, get and remove throw IllegalStateException.
        journalWriter = null
    }

    /**
     * Closes the cache and deletes its directory with everything in it.
     */
    @Synchronized
    @Throws(IOException::class)
    fun delete() {
        // Closed first, which aborts the open edits, so their editors throw rather than write into
        // a deleted directory.
        close()
        entries.clear()
        size = 0L
        if (!directory.deleteRecursively()) throw IOException("Unable to delete $directory")
    }

    private fun load() {
        val journal = File(directory, JOURNAL)
        // Left by a rewrite of the journal that never finished; the journal itself is whole.
        File(directory, JOURNAL_TMP).delete()
        if (journal.exists()) {
            try {
                replay(journal)
            } catch (e: IOException) {
                entries.clear()
                size = 0L
                // An untrusted journal makes every file in the directory suspect, so all of them
                // go, not only those the journal named.
                if (!directory.deleteRecursively() || !directory.mkdirs()) {
                    throw IOException("Unable to empty $directory")
                }
            }
        }
        // Always written anew after the replay, which drops READ, REMOVE and dead lines, so
        // journalLines starts from the live entries alone.
        rewriteJournal()
        // A maxSize smaller than the one of the previous open evicts here.
        trimToSize()
    }

    private fun replay(journal: File) {
        // ASCII is enough: keys match [a-z0-9_-] and the rest is digits and fixed words.
        val lines = journal.readText(Charsets.US_ASCII).split('\n')
        // Also rejects a journal cut off inside its header. A whole header of 4 lines ends in a
        // line break, so it splits into at least 5 pieces.
        if (lines.size <= HEADER_LINES || lines.subList(0, HEADER_LINES) != header()) {
            throw IOException("The journal's header does not match this cache")
        }
        val dirty = HashSet<String>()
        // The last piece follows the last line break: empty, or a line cut short by a crash.
        for (line in lines.subList(HEADER_LINES, lines.size - 1)) {
            val parts = line.split(' ')
            val key = parts.getOrNull(1)
            // Every kind of line has its key at parts[1], so one check covers them all and no line
            // can name a file outside the key pattern.
            if (key == null || !KEY_PATTERN.matches(key)) throw IOException("Unreadable journal line: $line")
            when {
                parts[0] == DIRTY && parts.size == 2 -> {
                    dirty.add(key)
                    // Creates the entry even though it is not readable, so the last pass finds it
                    // and deletes the .tmp files the unfinished edit left.
                    if (key !in entries) entries[key] = Entry(key)
                }
                parts[0] == CLEAN && parts.size == 2 + valueCount -> {
                    // touch below stores a newly made entry in the map.
                    val entry = entries[key] ?: Entry(key)
                    for (i in 0 until valueCount) {
                        // A negative or non-numeric length makes the whole journal untrusted.
                        entry.lengths[i] = parts[2 + i].toLongOrNull()?.takeIf { it >= 0 }
                            ?: throw IOException("Unreadable journal line: $line")
                    }
                    entry.readable = true
                    dirty.remove(key)
                    touch(entry)
                }
                parts[0] == REMOVE && parts.size == 2 -> {
                    entries.remove(key)
                    dirty.remove(key)
                }
                // A READ of a key with no entry is passed over rather than rejected.
                parts[0] == READ && parts.size == 2 -> entries[key]?.let { touch(it) }
                else -> throw IOException("Unreadable journal line: $line")
            }
        }
        // Copied, as the loop removes entries.
        for (entry in entries.values.toList()) {
            // A DIRTY with no CLEAN after it means the edit never ended. Commit renames values one
            // by one, so the values may be half replaced, and the whole entry goes.
            val intact = entry.readable && entry.key !in dirty && (0 until valueCount).all {
                val value = valueFile(entry.key, it)
                // A length that differs from the journal's means the file was changed outside the
                // cache.
                value.exists() && value.length() == entry.lengths[it]
            }
            if (intact) {
                size += entry.lengths.sum()
            } else {
                entries.remove(entry.key)
                // The .tmp files are deleted too, being what an unfinished edit left.
                for (i in 0 until valueCount) {
                    valueFile(entry.key, i).delete()
                    tempFile(entry.key, i).delete()
                }
            }
        }
    }

    /**
     * Writes the journal anew, a line per entry, and appends to it from then on.
     */
    private fun rewriteJournal() {
        val temp = File(directory, JOURNAL_TMP)
        val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(temp), Charsets.US_ASCII))
        var lines = 0
        try {
            header().forEach { writer.write(it + "\n") }
            for (entry in entries.values) {
                // A committed entry under edit gets CLEAN and then DIRTY, so a crash before its
                // commit drops it on replay, as an abort would in the running cache.
                if (entry.readable) {
                    writer.write(cleanLine(entry.key, entry.lengths) + "\n")
                    lines++
                }
                if (entry.editor != null) {
                    writer.write("$DIRTY ${entry.key}\n")
                    lines++
                }
            }
            // Flushed before the rename, so the renamed file already holds every line.
            writer.flush()
            // Renamed while open, so the writer goes on appending to the new journal. The rename
            // replaces the old journal in one step: a crash leaves either the old or the new one.
            if (!temp.renameTo(File(directory, JOURNAL))) throw IOException("Unable to replace the journal")
        } catch (e: IOException) {
            closeQuietly(writer)
            temp.delete()
            throw e
        }
        // The old writer is closed only after the rename succeeded; on a failure it stays and
        // keeps appending to the old journal.
        journalWriter?.let { closeQuietly(it) }
        journalWriter = writer
        journalLines = lines
    }

    private fun compactJournalIfLong() {
        // Example: 1,000 entries and 3,000 lines leave 2,000 extra, which reaches max(2000, 1000),
        // so the journal is rewritten.
        if (journalLines - entries.size < maxOf(COMPACT_SLACK, entries.size)) return
        try {
            rewriteJournal()
        } catch (e: IOException) {
            // The long journal still holds every change; the next change tries again.
        }
    }

    private fun appendJournal(line: String) {
        // IllegalStateException, not IOException, so appendJournalQuietly does not swallow a write
        // after close.
        val writer = checkNotNull(journalWriter) { "The cache is closed" }
        writer.write(line + "\n")
        // Flushed per line, so a crash can cut off at most the last line, which replay passes over
        // as the piece after the last break.
        writer.flush()
        journalLines++
    }

    /**
     * For the READ and REMOVE lines, which the journal can do without: a missed READ only leaves
     * the entry older, and the files of a missed REMOVE are gone, so the entry is dropped on replay.
     */
    private fun appendJournalQuietly(line: String) {
        try {
            appendJournal(line)
        } catch (e: IOException) {
            // See above.
        }
    }

    /**
     * Drops the entry and its files, whether committed or under edit. Files that can't be deleted
     * are dropped all the same, so this does not fail.
     */
    private fun discard(entry: Entry) {
        // Cleared so the editor, if it still holds the entry, sees its edit as ended.
        entry.editor = null
        for (i in 0 until valueCount) {
            tempFile(entry.key, i).delete()
            valueFile(entry.key, i).delete()
        }
        // Only a committed entry's lengths were counted into size.
        if (entry.readable) size -= entry.lengths.sum()
        entries.remove(entry.key)
        appendJournalQuietly("$REMOVE ${entry.key}")
    }

    /**
     * Removes a committed entry that is not under edit. Throws, keeping the entry, when one of its
     * files can't be deleted.
     */
    private fun deleteEntry(entry: Entry) {
        for (i in 0 until valueCount) {
            val value = valueFile(entry.key, i)
            // delete is false for a file already gone too; only a file still there is a failure.
            if (!value.delete() && value.exists()) throw IOException("Unable to delete $value")
        }
        // Reached only once every file is gone. A throw above keeps the entry even with some
        // values deleted, and the next get drops it.
        size -= entry.lengths.sum()
        entries.remove(entry.key)
        appendJournalQuietly("$REMOVE ${entry.key}")
    }

    /**
     * Evicts the least recently used entries until the cache holds no more than maxSize, unless
     * maxSize is 0. Stops at an entry whose files can't be deleted.
     */
    private fun trimToSize() {
        if (maxSize == 0L) return
        while (size > maxSize) {
            // Entries under edit are passed over; when only they are left, the cache stays over
            // maxSize.
            val eldest = entries.values.firstOrNull { it.editor == null } ?: return
            try {
                deleteEntry(eldest)
            } catch (e: IOException) {
                // Stops here rather than try the same eldest entry forever.
                return
            }
        }
    }

    /** Makes the entry the most recently used. */
    private fun touch(entry: Entry) {
        // LinkedHashMap keeps insertion order, so taking the entry out and putting it back moves
        // it to the end, the most recently used.
        entries.remove(entry.key)
        entries[entry.key] = entry
    }

    private fun checkOpen() {
        checkNotNull(journalWriter) { "The cache is closed" }
    }

    private fun checkKey(key: String) {
        // Keys hold no space or dot, so journal lines split on spaces and each file name maps back
        // to one key and index.
        require(KEY_PATTERN.matches(key)) { "A key must match ${KEY_PATTERN.pattern}: \"$key\"" }
    }

    /**
     * Checked line by line on replay, so a new appVersion or valueCount starts the cache empty.
     */
    private fun header() = listOf(MAGIC, JOURNAL_VERSION, appVersion.toString(), valueCount.toString())

    private fun cleanLine(key: String, lengths: LongArray) = "$CLEAN $key " + lengths.joinToString(" ")

    private fun valueFile(key: String, index: Int) = File(directory, "$key.$index")

    private fun tempFile(key: String, index: Int) = File(directory, "$key.$index.tmp")

    private fun closeQuietly(writer: Writer) {
        try {
            writer.close()
        } catch (e: IOException) {
            // Nothing more can be done with it.
        }
    }

    companion object {
        private const val JOURNAL = "journal"
        private const val JOURNAL_TMP = "journal.tmp"
        private const val MAGIC = "draratix-disk-lru-cache"
        private const val JOURNAL_VERSION = "1"
        private const val HEADER_LINES = 4
        private const val DIRTY = "DIRTY"
        private const val CLEAN = "CLEAN"
        private const val REMOVE = "REMOVE"
        private const val READ = "READ"

        /** Lines past the entries that the journal may hold before it is written anew. */
        private const val COMPACT_SLACK = 2000

        private val KEY_PATTERN = Regex("[a-z0-9_-]{1,120}")

        /**
         * Opens the cache in [directory], creating the directory if needed, with the entries a
         * previous open left there. Each entry holds [valueCount] values; a [maxSize] of 0 sets no
         * limit on the bytes held, a positive one evicts the least recently used entries past it.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): DiskLruCache {
            // Both throw IllegalArgumentException.
            require(valueCount > 0) { "valueCount must be positive" }
            require(maxSize >= 0) { "maxSize must not be negative" }
            // isDirectory first, as mkdirs returns false for a directory that exists; a plain file
            // at the path fails both.
            if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Unable to create $directory")
            // Loaded before it is returned, so no call sees a half-loaded cache and a failed load
            // throws from open.
            return DiskLruCache(directory, appVersion, valueCount, maxSize).also { it.load() }
        }
    }
}
