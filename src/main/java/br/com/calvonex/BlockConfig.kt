/*
 * Immutable block layout, where floors and unitsPerFloor default to zero when not given.
 */
package br.com.calvonex

data class BlockConfig(val id: Long = 0, val name: String, val floors: Int = 0, val unitsPerFloor: Int = 0)
