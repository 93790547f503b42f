/*
 * Merges access events and deliveries into one timeline, newest first, and draws one card per
 * entry. historyItems turns each delivery into a receipt entry at its timestamp, plus a withdrawal
 * entry at handedAt when that is above zero. The section remembers the list with no keys, so it is
 * built once per entry into composition and does not refresh while shown.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Access events, received deliveries and, for those handed over, their withdrawals, newest first.
 */
internal fun historyItems(database: CondoDatabase): List<HistoryItem> =
    (database.accessEvents().map { HistoryItem(it.timestamp, access = it) } +
        database.deliveries().flatMap { d ->
            listOfNotNull(HistoryItem(d.timestamp, delivery = d), if (d.handedAt > 0) HistoryItem(d.handedAt, delivery = d, withdrawal = true) else null)
        }).sortedByDescending { it.time }

@Composable
internal fun HistorySection(database: CondoDatabase) {
    val items = remember { historyItems(database) }
    // Lazy list keys must be unique. Access events use their id, and delivery keys add the
    // withdrawal flag, so delivery 7 yields "delivery-7-false" and "delivery-7-true".
    val key: (HistoryItem) -> Any = { item -> item.access?.let { "access-${it.id}" } ?: "delivery-${item.delivery?.id}-${item.withdrawal}" }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        items(items.size, HistoryItemsKey(key, items), HistoryItemsContentType(HistoryItemsDefaultContentType, items)) { index ->
            val item = items[index]
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                val delivery = item.delivery
                val access = item.access
                // Delivery entries, both receipts and withdrawals, are drawn by
                // HistoryItemContent. An item with neither a delivery nor an access event leaves
                // the card empty.
                if (delivery != null) HistoryItemContent(item, delivery)
                else if (access != null) Row(Modifier.padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(access.personName, fontWeight = FontWeight.Bold)
                        // Only "ENTRADA" is green; every other event type is shown in red.
                        Text(access.eventType, color = if (access.eventType == "ENTRADA") Green else Red, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        Text("${access.block} • Apto ${access.apartment}", color = Color.Gray)
                    }
                    // The time is formatted in the pt-BR locale without a year, so 14:05 on 3
                    // March shows as "03/03 14:05".
                    Text(SimpleDateFormat("dd/MM HH:mm", Locale("pt", "BR")).format(Date(item.time)), color = Color.Gray, fontSize = 12.sp)
                }
            }
        }
    }
}
