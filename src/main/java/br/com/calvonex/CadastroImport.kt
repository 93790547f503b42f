/*
 * parseCadastroCsv turns the file text into preview rows, each carrying an error text and a
 * duplicate flag. CadastroImportButton reads the picked file as UTF-8 and parses it against the
 * documents already stored, then shows the preview in a dialog. Confirming runs importCadastro,
 * which saves only rows with no error and no duplicate flag, and returns the counts for the toast.
 */
package br.com.calvonex

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each line after the header is a row with the columns of CadastroImportRow, separated by ";" or
 * ",". Documents and phones keep their digits, as the people form does.
 */
internal fun parseCadastroCsv(text: String, registeredDocuments: Set<String>, sourceName: String = ""): CadastroImportPreview {
    val lines = text.lines()
    // The separator is chosen from the header line alone: any ';' in it selects ';', otherwise
    // ','. Quotes are not handled, so a value holding the separator splits into two columns.
    val separator = if (lines.first().contains(';')) ';' else ','
    // Starts from the stored documents, so a row is a duplicate of either a saved person or an
    // earlier row in the same file.
    val seen = registeredDocuments.toMutableSet()
    val rows = lines.withIndex().drop(1).filter { it.value.isNotBlank() }.map { (index, line) ->
        val c = line.split(separator).map { it.trim() } + List(10) { "" }
        // Document and phone keep only digits, so "123.456.789-00" becomes "12345678900".
        val row = CadastroImportRow(index + 1, c[0], c[1], c[2].filter(Char::isDigit), c[3], c[4].filter(Char::isDigit), c[5], c[6], c[7], c[8], c[9])
        // The first failing rule sets the error. Category must match exactly, so "morador" is
        // reported as "categoria inválida".
        val error = when {
            row.name.isBlank() -> "nome vazio"
            row.category != "Morador" && row.category != "Funcionário" -> "categoria inválida"
            row.category == "Morador" && row.apartment.isBlank() -> "morador sem apartamento"
            else -> ""
        }
        // seen.add returns false for a document already present. Rows with an error still add
        // their document, so a later valid row with the same document is flagged as a duplicate. A
        // blank document is never a duplicate.
        row.copy(error = error, duplicate = row.document.isNotBlank() && !seen.add(row.document))
    }
    return CadastroImportPreview(rows, sourceName)
}

/** Saves the preview's valid rows as people; a row's job goes to the person's company. */
internal fun importCadastro(database: CondoDatabase, preview: CadastroImportPreview): CadastroImportResult {
    // Rows with an error or a duplicate flag are not saved.
    val valid = preview.rows.filter { it.error.isBlank() && !it.duplicate }
    valid.forEach {
        database.savePerson(Person(
            name = it.name, category = it.category, document = it.document, phone = it.phone, email = it.email, apartment = it.apartment,
            company = it.job, birthDate = it.birthDate, block = it.block, residentType = it.residentType,
        ))
    }
    // skipped counts every row that was not saved, with errors and duplicates together. For
    // example, 10 rows with 7 valid give 3 skipped.
    return CadastroImportResult(valid.size, preview.residents, preview.employees, preview.rows.size - valid.size)
}

/**
 * "Importar CSV": picks a text file, shows its preview and, on confirm, imports it.
 */
@Composable
internal fun CadastroImportButton(database: CondoDatabase, onImported: () -> Unit) {
    val context = LocalContext.current
    var preview by remember { mutableStateOf<CadastroImportPreview?>(null) }
    // GetContent gives a null uri when the picker is cancelled, and then nothing happens.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // A null stream gives an empty text and the "Arquivo vazio" toast. The whole file is
            // read into memory.
            val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            // Compared with the non-blank documents of all people returned by database.people().
            // The uri's last path segment becomes the dialog title.
            if (text.isBlank()) toast(context, "Arquivo vazio")
            else preview = parseCadastroCsv(text, database.people().map { it.document }.filter { it.isNotBlank() }.toSet(), uri.lastPathSegment.orEmpty())
        }
    }
    OutlinedButton(onClick = { picker.launch("text/*") }) { Text("Importar CSV") }
    // Shown while a preview exists. Confirm imports it, clears the preview and calls onImported so
    // the caller can reload; dismiss or cancel only drops the preview.
    preview?.let { p ->
        AlertDialog(
            onDismissRequest = { preview = null },
            title = { Text("Importar ${p.sourceName}") },
            text = {
                Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                    Text("Válidos: ${p.valid} (moradores ${p.residents}, funcionários ${p.employees})", fontWeight = FontWeight.Bold)
                    Text("Duplicados: ${p.duplicates} • Erros: ${p.errors}")
                    p.rows.forEach { row ->
                        val problem = listOfNotNull(row.error.ifBlank { null }, "duplicado".takeIf { row.duplicate }).joinToString(", ")
                        Text("Linha ${row.line}: ${row.name}" + if (problem.isNotBlank()) " — $problem" else "", color = if (problem.isBlank()) Color.Unspecified else Red, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val result = importCadastro(database, p)
                    preview = null
                    onImported()
                    toast(context, "Importados: ${result.imported} (moradores ${result.residents}, funcionários ${result.employees}), ignorados: ${result.skipped}")
                }) { Text("Importar") }
            },
            dismissButton = { TextButton(onClick = { preview = null }) { Text("Cancelar") } },
        )
    }
}
