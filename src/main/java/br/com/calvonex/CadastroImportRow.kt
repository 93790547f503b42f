/*
 * Holds one parsed import line, with its line number and its field values as strings.
 */
package br.com.calvonex

internal data class CadastroImportRow(
    val line: Int,
    val category: String,
    val name: String,
    val document: String,
    val birthDate: String,
    val phone: String,
    val email: String,
    val block: String,
    val apartment: String,
    val residentType: String,
    val job: String,
    val error: String = "",
    val duplicate: Boolean = false
)
