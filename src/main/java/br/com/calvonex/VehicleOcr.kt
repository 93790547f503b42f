/*
 * Holds vehicle plate, model and color fields, each defaulting to an empty string.
 */
package br.com.calvonex

internal data class VehicleOcr(
    val plate: String = "",
    val model: String = "",
    val color: String = ""
)
