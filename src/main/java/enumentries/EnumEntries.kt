package enumentries

/**
 * The entries of an enum class as an immutable list, indexed by ordinal.
 */
public interface EnumEntries<E : Enum<E>> : List<E>
