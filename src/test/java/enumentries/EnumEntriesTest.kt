/*
 * Checks enumEntries on a three-letter enum: index errors name both the index and the size, and
 * lookups only match an entry at its own ordinal.
 */
package enumentries

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EnumEntriesTest {
    private enum class Letter { A, B, C }

    @Test
    fun getOutOfRangeNamesIndexAndSize() {
        val entries = enumEntries(Letter.values())
        assertEquals(Letter.C, entries[2])
        assertEquals("index: 3, size: 3", assertThrows(IndexOutOfBoundsException::class.java) { entries[3] }.message)
        assertEquals("index: -1, size: 3", assertThrows(IndexOutOfBoundsException::class.java) { entries[-1] }.message)
    }

    @Test
    fun lookupsGoByIdentityAtTheOrdinal() {
        val entries = enumEntries(Letter.values())
        assertTrue(entries.contains(Letter.B))
        assertEquals(2, entries.indexOf(Letter.C))
        assertEquals(2, entries.lastIndexOf(Letter.C))

        // Lookups go by ordinal: A has ordinal 0 but index 0 holds B, and C's ordinal 2 lies past
        // the size of 2.
        val shuffled = enumEntries(arrayOf(Letter.B, Letter.A))
        assertFalse(shuffled.contains(Letter.A))
        assertFalse(shuffled.contains(Letter.C))
        assertEquals(-1, shuffled.indexOf(Letter.B))
        assertEquals(-1, shuffled.lastIndexOf(Letter.A))
    }
}
