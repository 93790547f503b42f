/*
 * A single form state holds an AdminProfile. An id of 0 marks a new profile in the title. Tapping
 * a card puts that stored profile, id included, into the form. Saving hands a trimmed copy to
 * database.saveAdmin, then resets the form to a blank profile and reloads the list.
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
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
 * "Administradores": the admin profiles, added or edited; an active profile's pin logs in.
 */
@Composable
internal fun AdminsSection(database: CondoDatabase) {
    val context = LocalContext.current
    // Read once; only a save reloads it.
    var admins by remember { mutableStateOf(database.admins()) }
    // This blank profile is also used to reset the form after a save and by Limpar.
    var form by remember { mutableStateOf(AdminProfile(name = "", role = "")) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            // Each field handler copies edit with one field changed. Every keystroke therefore
            // replaces the whole form value instead of mutating it.
            val edit = form
            Text(if (edit.id == 0L) "Novo administrador" else "Editar administrador", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 8.dp))
            FormField("Nome", edit.name) { form = edit.copy(name = it) }
            FormField("Função", edit.role) { form = edit.copy(role = it) }
            FormField("Telefone", edit.phone) { form = edit.copy(phone = it) }
            FormField("E-mail", edit.email) { form = edit.copy(email = it) }
            // login matches this pin against the profiles returned by admins(true).
            FormField("PIN", edit.pin, digits = true) { form = edit.copy(pin = it) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(edit.active, { form = edit.copy(active = it) })
                Text("Ativo")
            }
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only name and role are trimmed; phone, email and pin are saved as typed. There
                // is no check here, so a blank name is passed on too.
                Button(onClick = {
                    database.saveAdmin(edit.copy(name = edit.name.trim(), role = edit.role.trim()))
                    form = AdminProfile(name = "", role = "")
                    admins = database.admins()
                    toast(context, "Administrador salvo")
                }) { Text("Salvar administrador") }
                OutlinedButton(onClick = { form = AdminProfile(name = "", role = "") }) { Text("Limpar") }
            }
        }
        // Keyed by profile id, so ids in the list must be unique.
        items(admins, key = { it.id }) { profile ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { form = profile }) {
                Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    AdminAvatar(profile, 40)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(profile.name, fontWeight = FontWeight.Bold, color = Navy)
                        // Blank parts are dropped. For example, role "Síndico", an empty phone and
                        // active give "Síndico • Ativo".
                        Text(listOf(profile.role, profile.phone, if (profile.active) "Ativo" else "Inativo").filter { it.isNotBlank() }.joinToString(" • "), color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
