/*
 * Immutable record pairing a from block/apartment with a to block/apartment; id defaults to 0,
 * notes to empty.
 */
package br.com.calvonex

data class ParkingLoan(
    val id: Long = 0,
    val fromBlock: String,
    val fromApartment: String,
    val toBlock: String,
    val toApartment: String,
    val notes: String = ""
)
