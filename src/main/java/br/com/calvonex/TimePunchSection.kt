/*
 * Shows the time-punch list and, for an employee session, a button that records the punch opposite
 * to their last one. An admin session lists everyone's punches and has no button. The list lives
 * in Compose state and is reloaded after each insert, which also re-derives the next punch type.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * "Ponto": an employee records the next punch and sees their own; an admin sees everyone's.
 */
@Composable
internal fun TimePunchSection(database: CondoDatabase, session: Session) {
    // A null employee marks an admin session, which selects the unfiltered query below.
    val employee = session.employee
    val load = { if (employee != null) database.timePunches(employee.id) else database.timePunches() }
    // Loaded on first composition and reassigned only by the button below.
    var punches by remember { mutableStateOf(load()) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        if (employee != null) item {
            // Keyed on the list, so the reload after a punch re-reads the latest one.
            val last = remember(punches) { database.lastTimePunch(employee.id) }
            // No punch yet, or a last SAÍDA, gives ENTRADA; any other last type gives SAÍDA, so
            // punches alternate.
            val next = if (last == null || last.eventType == "SAÍDA") "ENTRADA" else "SAÍDA"
            Button(onClick = {
                database.addTimePunch(TimePunch(personId = employee.id, personName = employee.name, eventType = next))
                punches = load()
            }, Modifier.fillMaxWidth().padding(vertical = 8.dp)) { Text("Registrar $next") }
        }
        items(punches, key = { it.id }) { punch ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                // The timestamp is read as epoch milliseconds; only ENTRADA is green, and every
                // other type is red.
                Text(
                    "${punch.eventType} • ${punch.personName} • " + SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("pt", "BR")).format(Date(punch.timestamp)),
                    Modifier.padding(10.dp), fontWeight = FontWeight.Bold, color = if (punch.eventType == "ENTRADA") Green else Red,
                )
            }
        }
    }
}
