/*
 * Draws one delivery history entry as a row: an icon, a weighted text column and a timestamp. The
 * item's withdrawal flag picks the icon, tint, title and which person line appears. Block,
 * apartment, company, names and pickup place are read from the delivery argument, not from
 * item.delivery, and only item.time is used for the date.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Outbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ===================== HISTÓRICO =====================

@Composable
internal fun ColumnScope.HistoryItemContent(item: HistoryItem, delivery: Delivery) {
    Row(
        Modifier.padding(13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        Icon(
            if (item.withdrawal) Icons.Default.Outbox else Icons.Default.Inventory2,
            null,
            tint = if (item.withdrawal) Red else Blue
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the remaining width, so the timestamp stays at the
        // right edge.
        Column(
            Modifier.weight(1f),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start
        ) {
            Text(
                if (item.withdrawal) "ENCOMENDA RETIRADA" else "ENCOMENDA RECEBIDA",
                fontWeight = FontWeight.Bold
            )
            // When company is the literal "OUTROS", the free-text otherCompany is shown instead;
            // e.g. company "OUTROS" with otherCompany "Padaria" shows "Padaria".
            val company = if (delivery.company == "OUTROS") delivery.otherCompany else delivery.company
            Text(
                "${delivery.block} • Apto ${delivery.apartment} • $company",
                color = Color.Gray
            )
            // Mostrar quem fez a ação
            if (item.withdrawal) {
                // Blank names are skipped, so no empty "Retirada por:" label appears.
                if (delivery.handedToName.isNotBlank())
                    Text("Retirada por: ${delivery.handedToName}", fontSize = 12.sp)
            } else {
                if (delivery.receivedByName.isNotBlank())
                    Text("Recebida por: ${delivery.receivedByName}", fontSize = 12.sp)
            }
            if (delivery.pickupLocation.isNotBlank())
                Text("Retirada: ${delivery.pickupLocation}", color = TealDark, fontSize = 12.sp)
        }
        // Formats epoch millis as day/month and 24-hour time, without a year, in the device's
        // default time zone; a new formatter is built on each recomposition.
        Text(
            SimpleDateFormat("dd/MM HH:mm", Locale("pt", "BR")).format(Date(item.time)),
            color    = Color.Gray,
            fontSize = 12.sp
        )
    }
}
