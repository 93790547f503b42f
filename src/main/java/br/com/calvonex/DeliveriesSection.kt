/*
 * Runs the delivery desk: a form that registers packages, the list of deliveries, and the notify
 * dialog. The list is held in state, and reload replaces it with a fresh database query. The same
 * reload runs after a registration, after a notify confirmation, and from the cards through
 * DeliveryCardContent. Cards open the dialog by setting the shared notifyState, and the dialog is
 * what writes the notification.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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

/**
 * "Encomendas": the form that receives a package, and the list of deliveries with their notify
 * and hand-over buttons.
 */
@Composable
internal fun DeliveriesSection(database: CondoDatabase, session: Session) {
    val context = LocalContext.current
    var deliveries by remember { mutableStateOf(database.deliveries()) }
    // reload is remembered so that every card gets the same lambda, and each call re-queries the
    // database, which recomposes the list.
    val reload = remember { { deliveries = database.deliveries() } }
    val notifyState = remember { mutableStateOf<Delivery?>(null) }
    // Pickup locations are read once, so locations saved in "Condomínio" appear only after this
    // section re-enters composition.
    val locations = remember { readPickupLocations(database.setting("pickup_locations")) }
    var block by remember { mutableStateOf("") }
    var apartment by remember { mutableStateOf("") }
    // mapOf keeps insertion order, so the first chip, "AMAZON", is also the default company.
    var company by remember { mutableStateOf(CompanyLogos.keys.first()) }
    var otherCompany by remember { mutableStateOf("") }
    var recipient by remember { mutableStateOf("") }
    var tracking by remember { mutableStateOf("") }
    // The saved default name is not checked against the locations. If it matches none of them, no
    // chip is highlighted, but the name is still stored with the delivery.
    var pickup by remember { mutableStateOf(database.setting("pickup_default")) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            Text("Receber encomenda", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 8.dp))
            FormField("Bloco", block) { block = it }
            FormField("Apartamento", apartment) { apartment = it }
            // "OUTROS" is always the last choice, and only that choice shows the field for a
            // free-text company name.
            ChoiceRow(CompanyLogos.keys.toList() + "OUTROS", company) { company = it }
            if (company == "OUTROS") FormField("Nome da empresa", otherCompany) { otherCompany = it }
            // Residents are queried again on each recomposition for the block and apartment typed
            // so far. Tapping one fills the recipient, which stays editable in the field below.
            ChoiceRow(database.residentsFor(block, apartment).map { it.name }, recipient) { recipient = it }
            FormField("Destinatário", recipient) { recipient = it }
            FormField("Código de rastreio", tracking) { tracking = it }
            ChoiceRow(locations.map { it.name }, pickup) { pickup = it }
            Button(onClick = {
                when {
                    // Only the apartment is required; block, recipient and tracking code may be
                    // left blank.
                    apartment.isBlank() -> toast(context, "Informe o apartamento")
                    company == "OUTROS" && otherCompany.isBlank() -> toast(context, "Informe o nome da empresa")
                    else -> {
                        // The instructions are copied from the matching location at registration,
                        // so later edits to that location leave this delivery unchanged. If no
                        // name matches, they are empty.
                        database.addDelivery(Delivery(
                            apartment = apartment.trim(), company = company, otherCompany = otherCompany.trim(),
                            receivedByName = session.displayName, block = block.trim(), recipientName = recipient.trim(),
                            trackingCode = tracking.trim(), pickupLocation = pickup,
                            pickupInstructions = locations.firstOrNull { it.name == pickup }?.instructions.orEmpty(),
                        ))
                        // Block, company and pickup location are kept, so several packages for the
                        // same block can be registered without typing them again.
                        apartment = ""; otherCompany = ""; recipient = ""; tracking = ""
                        reload()
                        toast(context, "Encomenda registrada")
                    }
                }
            }, Modifier.fillMaxWidth().padding(vertical = 8.dp)) { Text("Registrar encomenda") }
        }
        // Keying by delivery id lets each card keep its identity when reload returns a list in a
        // new order or with a new length.
        items(deliveries, key = { it.id }) { delivery ->
            Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                DeliveryCardContent(delivery, context, database, session, reload, notifyState)
            }
        }
    }
    // The dialog shows while notifyState holds a delivery. Dismissing it or pressing "Cancelar"
    // clears the state without writing anything.
    notifyState.value?.let { delivery ->
        AlertDialog(
            onDismissRequest = { notifyState.value = null },
            title = { Text("Avisar Apto ${delivery.apartment}") },
            text = {
                Column {
                    // Residents are looked up when the dialog is drawn. Even with none registered,
                    // the notice can still be confirmed.
                    val residents = database.residentsFor(delivery.block, delivery.apartment)
                    if (residents.isEmpty()) Text("Nenhum morador cadastrado nesta unidade", color = Color.Gray)
                    residents.forEach { Text("${it.name} • ${it.phone.ifBlank { "sem telefone" }}") }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    database.markDeliveryNotified(delivery.id, session.displayName)
                    notifyState.value = null
                    reload()
                }) { Text("Confirmar aviso") }
            },
            dismissButton = { TextButton(onClick = { notifyState.value = null }) { Text("Cancelar") } },
        )
    }
}
