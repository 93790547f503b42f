package br.com.calvonex

/**
 * Module-internal; instructions is an empty string, never null, when omitted.
 */
internal data class PickupLocation(
    val name: String,
    val instructions: String = ""
)
