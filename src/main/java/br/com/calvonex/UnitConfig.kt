/*
 * Describes one block-and-apartment unit and its parking space count, which defaults to zero.
 */
package br.com.calvonex

data class UnitConfig(
    val id: Long = 0,
    val block: String,
    val apartment: String,
    val parkingSpaces: Int = 0
)
