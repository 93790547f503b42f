/*
 * Holds every form field as remembered state, plus a snapshot of access events. The register
 * lambda builds an AccessEvent from the picked person and the trimmed fields, saves it, clears the
 * form and reloads the snapshot. The inside count is tied to that snapshot, so it refreshes
 * exactly when register reloads events. Search lists up to five active people; picking one fills
 * block and apartment, which stay editable.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * "Acessos": how many are inside, the entry or exit of a person picked by search, and the latest
 * events.
 */
@Composable
internal fun AccessSection(database: CondoDatabase, session: Session) {
    val context = LocalContext.current
    // Read once when first composed. Only register replaces it, after a save.
    var events by remember { mutableStateOf(database.accessEvents()) }
    var query by remember { mutableStateOf("") }
    var person by remember { mutableStateOf<Person?>(null) }
    var block by remember { mutableStateOf("") }
    var apartment by remember { mutableStateOf("") }
    var authorizedBy by remember { mutableStateOf("") }
    var relationship by remember { mutableStateOf("") }
    var authorizationMethod by remember { mutableStateOf("") }
    var vehiclePlate by remember { mutableStateOf("") }
    var serviceDetail by remember { mutableStateOf("") }
    // Called with "ENTRADA" or "SAÍDA". Person is copied to a local so the null check holds inside
    // the lambda. With nobody picked, nothing is saved and only a toast appears.
    val register = { eventType: String ->
        val picked = person
        if (picked == null) toast(context, "Selecione uma pessoa")
        else {
            database.addAccess(AccessEvent(
                personId = picked.id, personName = picked.name, apartment = apartment.trim(), category = picked.category,
                eventType = eventType, authorizedBy = authorizedBy.trim(), block = block.trim(), relationship = relationship.trim(),
                authorizationMethod = authorizationMethod.trim(), registeredBy = session.displayName,
                vehiclePlate = vehiclePlate.trim().uppercase(), serviceDetail = serviceDetail.trim(),
            ))
            // Block and apartment are not cleared. They keep their values until another pick
            // overwrites them.
            person = null; query = ""; authorizedBy = ""; relationship = ""; authorizationMethod = ""; vehiclePlate = ""; serviceDetail = ""
            // Reloading makes both the list and the remembered inside count (keyed on events)
            // include the new event.
            events = database.accessEvents()
            toast(context, "$eventType registrada")
        }
    }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            // remember(events) re-reads insideCount only when events is replaced by a new list,
            // not on every recomposition.
            Text("Dentro agora: ${remember(events) { database.insideCount() }}", fontWeight = FontWeight.ExtraBold, color = Navy, fontSize = 18.sp, modifier = Modifier.padding(vertical = 8.dp))
            val picked = person
            if (picked == null) {
                FormField("Buscar pessoa", query) { query = it }
                // Runs the people query on each recomposition while the query is non-blank. Only
                // the first five matches are shown.
                if (query.isNotBlank()) database.people(query = query, onlyActive = true).take(5).forEach {
                    // Picking keeps the query text. If Trocar is pressed later, the old search and
                    // its results show again.
                    TextButton(onClick = { person = it; block = it.block; apartment = it.apartment }) { Text("${it.name} • ${it.category}") }
                }
            } else Row {
                Text("${picked.name} • ${picked.category}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(top = 12.dp))
                // Clears only the person. Block, apartment and the other fields keep what was
                // typed.
                TextButton(onClick = { person = null }) { Text("Trocar") }
            }
            FormField("Bloco", block) { block = it }
            FormField("Apartamento", apartment) { apartment = it }
            FormField("Autorizado por", authorizedBy) { authorizedBy = it }
            FormField("Relação", relationship) { relationship = it }
            FormField("Forma de autorização", authorizationMethod) { authorizationMethod = it }
            // register trims and uppercases the plate, so "abc1d23" is saved as "ABC1D23".
            FormField("Placa do veículo", vehiclePlate) { vehiclePlate = it }
            FormField("Serviço", serviceDetail) { serviceDetail = it }
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { register("ENTRADA") }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Green)) { Text("Registrar entrada") }
                Button(onClick = { register("SAÍDA") }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Red)) { Text("Registrar saída") }
            }
        }
        // Rows are keyed by event id, so ids in the list must be unique.
        items(events, key = { it.id }) { event ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Column(Modifier.padding(10.dp)) {
                    // Any event type other than "ENTRADA" is drawn red.
                    Text("${event.eventType} • ${event.personName}", fontWeight = FontWeight.Bold, color = if (event.eventType == "ENTRADA") Green else Red)
                    Text("${event.block} • Apto ${event.apartment} • por ${event.registeredBy}", color = Color.Gray, fontSize = 12.sp)
                    // The timestamp is read as epoch milliseconds and shown in the default time
                    // zone with no year, such as 05/03 14:07.
                    Text(SimpleDateFormat("dd/MM HH:mm", Locale("pt", "BR")).format(Date(event.timestamp)), color = Color.Gray, fontSize = 11.sp)
                }
            }
        }
    }
}
