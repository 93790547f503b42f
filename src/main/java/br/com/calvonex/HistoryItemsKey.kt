package br.com.calvonex

/**
 * Maps an index in the list to the key of the item at that index.
 */
internal class HistoryItemsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * index must be within items, otherwise the list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
