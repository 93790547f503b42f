/*
 * Loads the condo's settings from the database into local state once and writes them back only
 * when a save button is pressed. Contact data is saved as one group, and a new admin PIN is saved
 * as soon as it is confirmed. Pickup locations are edited only in memory: new ones are added by
 * the form, and existing rows are handled by CondoLocationRow through the shared list and default
 * states. The list and the default name are written together only by "Salvar locais", so changes
 * are lost if the section leaves composition before that.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * "Condomínio": the condo's name and contacts, the admin PIN, and the pickup locations offered to
 * new deliveries.
 */
@Composable
internal fun CondoSection(database: CondoDatabase) {
    val context = LocalContext.current
    // Each setting is read once, when the section enters composition, so a change made elsewhere
    // while it is shown does not refresh these fields.
    var name by remember { mutableStateOf(database.setting("condo_name")) }
    var phone by remember { mutableStateOf(database.setting("condo_phone")) }
    var email by remember { mutableStateOf(database.setting("condo_email")) }
    // The PIN field always starts empty and is cleared after a change, so the stored PIN is never
    // read back into the screen.
    var pin by remember { mutableStateOf("") }
    // The list and the default name are kept as MutableState objects rather than values, so each
    // CondoLocationRow can replace them and "Salvar locais" writes what the rows changed.
    val locationsState = remember { mutableStateOf(readPickupLocations(database.setting("pickup_locations"))) }
    val defaultNameState = remember { mutableStateOf(database.setting("pickup_default")) }
    var locationName by remember { mutableStateOf("") }
    var instructions by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            Text("Condomínio", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 8.dp))
            FormField("Nome do condomínio", name) { name = it }
            FormField("Telefone", phone) { phone = it }
            FormField("E-mail", email) { email = it }
            // All three fields are trimmed and saved together, even the ones that were not edited.
            Button(onClick = {
                database.setSetting("condo_name", name.trim()); database.setSetting("condo_phone", phone.trim()); database.setSetting("condo_email", email.trim())
                toast(context, "Dados salvos")
            }, Modifier.fillMaxWidth()) { Text("Salvar dados") }
            Text("PIN de administrador", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 16.dp))
            FormField("Novo PIN", pin, digits = true) { pin = it }
            // A blank PIN is refused. Any other value is passed to setAdminPin, whatever its
            // length, and the field has already reduced it to digits.
            Button(onClick = {
                if (pin.isBlank()) toast(context, "Informe o novo PIN")
                else { database.setAdminPin(pin); pin = ""; toast(context, "PIN alterado") }
            }, Modifier.fillMaxWidth()) { Text("Alterar PIN") }
            Text("Locais de retirada", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 16.dp))
        }
        // Reading locationsState.value here makes the rows recompose whenever the add button or a
        // row replaces the list.
        items(locationsState.value.size) { i -> CondoLocationRow(locationsState.value[i], defaultNameState, locationsState) }
        item {
            FormField("Novo local", locationName) { locationName = it }
            FormField("Instruções", instructions) { instructions = it }
            // The duplicate check ignores case and compares the trimmed name, so " portaria " is
            // refused when "Portaria" exists. An accepted location is only appended in memory.
            OutlinedButton(onClick = {
                val clean = locationName.trim()
                if (clean.isBlank() || locationsState.value.any { it.name.equals(clean, true) }) toast(context, "Nome vazio ou repetido")
                else { locationsState.value = locationsState.value + PickupLocation(clean, instructions.trim()); locationName = ""; instructions = "" }
            }, Modifier.fillMaxWidth()) { Text("Adicionar local") }
            // The default name is saved as it stands and is not checked here against the saved
            // list.
            Button(onClick = {
                database.setSetting("pickup_locations", writePickupLocations(locationsState.value))
                database.setSetting("pickup_default", defaultNameState.value)
                toast(context, "Locais salvos")
            }, Modifier.fillMaxWidth().padding(vertical = 8.dp)) { Text("Salvar locais") }
        }
    }
}
