/*
 * Holds four integer totals reported for one import run.
 */
package br.com.calvonex

internal data class CadastroImportResult(
    val imported: Int,
    val residents: Int,
    val employees: Int,
    val skipped: Int
)
