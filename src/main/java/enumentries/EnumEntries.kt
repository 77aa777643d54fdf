package enumentries

/**
 * The entries of an enum class as an immutable list, indexed by ordinal.
 */
public interface EnumEntries<E : Enum<E>> : List<E>

/**
 * The array is kept as given, not copied, so later changes show through.
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
