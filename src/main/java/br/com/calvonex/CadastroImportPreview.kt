/*
 * Counts parsed import rows on each read; categories are matched exactly, so valid can exceed
 * residents plus employees.
 */
package br.com.calvonex

internal data class CadastroImportPreview(
    val rows: List<CadastroImportRow>,
    val sourceName: String = ""
) {
    val valid: Int get() = rows.count { it.error.isBlank() && !it.duplicate }
    val residents: Int get() = rows.count { it.category == "Morador" && it.error.isBlank() && !it.duplicate }
    val employees: Int get() = rows.count { it.category == "Funcionário" && it.error.isBlank() && !it.duplicate }
    /**
     * A row that is both duplicate and erroneous counts here and in errors.
     */
    val duplicates: Int get() = rows.count { it.duplicate }
    val errors: Int get() = rows.count { it.error.isNotBlank() }
}
