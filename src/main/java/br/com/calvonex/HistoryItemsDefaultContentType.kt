/*
 * Supplies a null content type for every item, whatever its value.
 */
package br.com.calvonex

internal object HistoryItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
