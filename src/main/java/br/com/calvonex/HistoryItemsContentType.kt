package br.com.calvonex

/**
 * Maps an index in the list to the content type of the item at that index.
 */
internal class HistoryItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Same bounds rule as HistoryItemsKey. The contentType lambda may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
