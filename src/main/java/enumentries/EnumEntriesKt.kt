package enumentries

/**
 * The array is kept as given, not copied, so later changes show through.
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
