/*
 * Records parking spaces lent from one unit to another and lists the saved loans. The list is
 * loaded from the database once. It is re-queried only by this screen's register button, which
 * stores a ParkingLoan built from the trimmed fields and then clears the form.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * "Vagas": parking spaces lent from one unit to another.
 */
@Composable
internal fun ParkingSection(database: CondoDatabase) {
    // Only the register button below reloads this list; loans changed elsewhere appear when the
    // section re-enters composition.
    var loans by remember { mutableStateOf(database.parkingLoans()) }
    var fromBlock by remember { mutableStateOf("") }
    var fromApartment by remember { mutableStateOf("") }
    var toBlock by remember { mutableStateOf("") }
    var toApartment by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            Text("Empréstimo de vaga", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 8.dp))
            FormField("Bloco de origem", fromBlock) { fromBlock = it }
            FormField("Apto de origem", fromApartment) { fromApartment = it }
            FormField("Bloco de destino", toBlock) { toBlock = it }
            FormField("Apto de destino", toApartment) { toApartment = it }
            FormField("Observações", notes) { notes = it }
            // No field is required, so blank fields are stored as empty strings. The form is
            // cleared before the list is re-queried.
            Button(onClick = {
                database.addParkingLoan(ParkingLoan(fromBlock = fromBlock.trim(), fromApartment = fromApartment.trim(), toBlock = toBlock.trim(), toApartment = toApartment.trim(), notes = notes.trim()))
                fromBlock = ""; fromApartment = ""; toBlock = ""; toApartment = ""; notes = ""
                loans = database.parkingLoans()
            }, Modifier.fillMaxWidth().padding(vertical = 8.dp)) { Text("Registrar empréstimo") }
        }
        // Keying by loan id keeps each card's identity across reloads.
        items(loans, key = { it.id }) { loan ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Column(Modifier.padding(10.dp)) {
                    // Each loan reads origin → destination, e.g. "Bloco A • Apto 12 → Bloco B •
                    // Apto 31".
                    Text("Bloco ${loan.fromBlock} • Apto ${loan.fromApartment} → Bloco ${loan.toBlock} • Apto ${loan.toApartment}", fontWeight = FontWeight.Bold, color = Navy)
                    // The notes line is left out when the notes are blank.
                    if (loan.notes.isNotBlank()) Text(loan.notes, color = Color.Gray)
                }
            }
        }
    }
}
