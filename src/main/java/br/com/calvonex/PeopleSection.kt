/*
 * Shows the people registry: a search by name and a category filter drive a query that is
 * remembered on query, category and version. Each save, delete or CSV import bumps version, which
 * re-runs the query. A single nullable Person form state switches the header between the action
 * buttons and the editor. Each edit builds a copy of that Person, so nothing is written until
 * "Salvar". Tapping a card opens it in the editor, and the delete icon opens a confirmation
 * dialog.
 */
package br.com.calvonex

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This order is the chip order, and "Morador" is also the category of a new person.
 */
internal val PersonCategories = listOf("Morador", "Funcionário", "Visitante", "Prestador")

/** 12345678901 shows as 123.456.789-01. */
internal fun cpfMask(digits: String) = buildString {
    digits.forEachIndexed { i, c -> if (i == 3 || i == 6) append('.'); if (i == 9) append('-'); append(c) }
}

/** 1198765432 shows as (11) 9876-5432, and 11987654321 as (11) 98765-4321. */
internal fun phoneMask(digits: String) = buildString {
    // The dash goes before digit 6 for up to 10 digits and before digit 7 for 11. Partial input
    // works too: "119" shows as "(11) 9".
    val dash = if (digits.length > 10) 7 else 6
    digits.forEachIndexed { i, c -> if (i == 0) append('('); if (i == 2) append(") "); if (i == dash) append('-'); append(c) }
}

/**
 * "Cadastros": people found by name and category, a form that adds or edits one, and for an
 * admin the CSV import.
 */
@Composable
internal fun PeopleSection(database: CondoDatabase, admin: Boolean) {
    val context = LocalContext.current
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("Todos") }
    var version by remember { mutableStateOf(0) }
    var form by remember { mutableStateOf<Person?>(null) }
    var deleting by remember { mutableStateOf<Person?>(null) }
    val people = remember(query, category, version) { database.people(category.takeIf { it != "Todos" }, query) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            val edit = form
            if (edit == null) Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { form = Person(name = "", category = "Morador") }) { Text("Nova pessoa") }
                if (admin) CadastroImportButton(database) { version++ }
            } else Column {
                // An id of 0 marks a record not yet saved; any other id is an edit.
                Text(if (edit.id == 0L) "Nova pessoa" else "Editar pessoa", fontWeight = FontWeight.ExtraBold, color = Navy)
                FormField("Nome", edit.name) { form = edit.copy(name = it) }
                ChoiceRow(PersonCategories, edit.category) { form = edit.copy(category = it) }
                // Digits are capped at 11 and stored unmasked; the mask only formats them on
                // screen.
                FormField("CPF", edit.document, digits = true, visualTransformation = DynamicMaskTransformation(::cpfMask)) { form = edit.copy(document = it.take(11)) }
                FormField("Telefone", edit.phone, digits = true, visualTransformation = DynamicMaskTransformation(::phoneMask)) { form = edit.copy(phone = it.take(11)) }
                FormField("E-mail", edit.email) { form = edit.copy(email = it) }
                FormField("Bloco", edit.block) { form = edit.copy(block = it) }
                FormField("Apartamento", edit.apartment) { form = edit.copy(apartment = it) }
                FormField("Tipo de morador", edit.residentType) { form = edit.copy(residentType = it) }
                FormField("Início da estadia", edit.stayStart) { form = edit.copy(stayStart = it) }
                FormField("Fim da estadia", edit.stayEnd) { form = edit.copy(stayEnd = it) }
                FormField("Empresa", edit.company) { form = edit.copy(company = it) }
                FormField("Nascimento", edit.birthDate) { form = edit.copy(birthDate = it) }
                // Plates are uppercased as they are typed, so the stored value is always
                // uppercase.
                FormField("Placa", edit.vehiclePlate) { form = edit.copy(vehiclePlate = it.uppercase()) }
                FormField("Placa 2", edit.vehiclePlate2) { form = edit.copy(vehiclePlate2 = it.uppercase()) }
                FormField("Modelo do veículo", edit.vehicleModel) { form = edit.copy(vehicleModel = it) }
                FormField("Cor do veículo", edit.vehicleColor) { form = edit.copy(vehicleColor = it) }
                // The employee PIN keeps only digits and has no length limit.
                FormField("PIN de funcionário", edit.employeePin, digits = true) { form = edit.copy(employeePin = it) }
                FormField("Observações", edit.notes) { form = edit.copy(notes = it) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(edit.active, { form = edit.copy(active = it) })
                    Text("Ativo")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the name is required, and it is trimmed on save. A save then closes the
                    // editor, bumps version and shows a toast.
                    Button(onClick = {
                        if (edit.name.isBlank()) toast(context, "Informe o nome")
                        else { database.savePerson(edit.copy(name = edit.name.trim())); form = null; version++; toast(context, "Cadastro salvo") }
                    }) { Text("Salvar") }
                    OutlinedButton(onClick = { form = null }) { Text("Cancelar") }
                }
            }
            FormField("Buscar", query) { query = it }
            ChoiceRow(listOf("Todos") + PersonCategories, category) { category = it }
        }
        items(people, key = { it.id }) { person ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { form = person }) {
                Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    PersonAvatar(person)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(person.name, fontWeight = FontWeight.Bold, color = Navy)
                        // Blank parts are dropped, so category "Morador", a blank block and
                        // apartment "12" read "Morador • 12".
                        Text(listOf(person.category, person.block, person.apartment, person.company).filter { it.isNotBlank() }.joinToString(" • "), color = Color.Gray, fontSize = 12.sp)
                    }
                    IconButton(onClick = { deleting = person }) { Icon(Icons.Default.Delete, "Excluir ${person.name}", tint = Red) }
                }
            }
        }
    }
    // A person is deleted only after "Excluir" is confirmed, and version is then bumped to reload
    // the list.
    deleting?.let { person ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("Excluir ${person.name}?") },
            confirmButton = { TextButton(onClick = { database.deletePerson(person.id); deleting = null; version++ }) { Text("Excluir") } },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("Cancelar") } },
        )
    }
}
