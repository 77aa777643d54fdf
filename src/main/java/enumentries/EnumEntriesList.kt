package enumentries

import java.io.Serializable

/**
 * Implementation of [EnumEntries] backed by the given array of values [entries].
 */
internal class EnumEntriesList<T : Enum<T>>(entries: Array<T>) : EnumEntries<T>, AbstractList<T>(), Serializable {
    private val values = entries

    override val size: Int get() = values.size

    /**
     * The explicit check reports the list size rather than an array exception.
     */
    override fun get(index: Int): T {
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
        return values[index]
    }

    // Checks the entry at the element's ordinal instead of scanning the list
    override fun contains(element: T): Boolean = containsEntry(element)

    /**
     * Identity check at the ordinal, so an entry absent from the array or stored elsewhere gives
     * false.
     */
    private fun containsEntry(element: T): Boolean = values.getOrNull(element.ordinal) === element

    // The index of an entry is its ordinal when the entry is at that position
    override fun indexOf(element: T): Int = findOrdinalIndex(element)

    // Entries are unique, so the last index is the same as the first
    override fun lastIndexOf(element: T): Int = indexOfEntry(element)

    /**
     * Example: an entry with ordinal 2 found at index 2 gives 2; any other entry gives -1.
     */
    private fun findOrdinalIndex(element: T): Int {
        val ordinal = element.ordinal
        return if (values.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * Delegates to indexOf, so overriding indexOf also changes lastIndexOf.
     */
    private fun indexOfEntry(element: T): Int = indexOf(element)
}
