/*
 * File-private record of one package scan; every field defaults to an empty string.
 */
package br.com.calvonex

private data class PackageScan(
    val company: String = "",
    val block: String = "",
    val apartment: String = "",
    val tracking: String = "",
    val recipient: String = ""
)
