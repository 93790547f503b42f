/*
 * Renders the body of one delivery card inside a Compose column, picking a pending or a
 * handed-over layout from the delivery's status string. Only the exact status "AGUARDANDO" counts
 * as pending; any other value, including an empty one, falls into the delivered branch. The
 * pending branch wires two buttons: one runs the handler built by DeliveryNotifyAction with the
 * shared notifyState, and the other runs the one built by HandDeliveryAction with the context,
 * database, session and onChanged callback. Both handlers are remembered, so a new one is built
 * only when one of its keys changes.
 */
package br.com.calvonex

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

// Conteúdo principal do card de encomenda: ícone, unidade, empresa, destinatário,
// rastreio, status, avisos e botões de ação.
@Composable
internal fun ColumnScope.DeliveryCardContent(
    delivery: Delivery,
    context: Context,
    database: CondoDatabase,
    session: Session,
    onChanged: () -> Unit,
    notifyState: MutableState<Delivery?>,
) {
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // The icon background is a pale tint while pending and green at 12% alpha for any
            // other status.
            Surface(
                Modifier
                    .size(46.dp),
                CircleShape,
                if (delivery.status == "AGUARDANDO") Color(0xFFF3EEFF) else Green.copy(
                    alpha = 0.12f
                )
            ) { DeliveryIconContent(delivery = delivery) }
            Spacer(Modifier.width(12.dp))
            // A weight of 1f lets the text column take whatever row width is left after the 46dp
            // icon and the 12dp spacer.
            Column(Modifier.weight(1f)) {
                // The block part is dropped when blank, so block "A" with apartment "101" shows
                // "Bloco A • Apto 101", while an empty block shows just "Apto 101".
                Text(
                    text = listOfNotNull(
                        delivery.block.takeIf { it.isNotBlank() }?.let { "Bloco $it" },
                        "Apto ${delivery.apartment}",
                    )
                        .joinToString(" • "),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = Navy
                )
                // The company value "OUTROS" is swapped for the free-text otherCompany; any other
                // company string is shown as is.
                Text(
                    if (delivery.company == "OUTROS") delivery.otherCompany else delivery.company,
                    color = Color.Gray,
                    fontSize = 14.sp
                )
                // Recipient and tracking lines appear only when their text is not blank, so the
                // card shrinks for sparse records.
                if (delivery.recipientName.isNotBlank()) {
                    Text(
                        "Destinatário: ${delivery.recipientName}",
                        color = Color(0xFF315A70),
                        fontSize = 12.sp
                    )
                }
                if (delivery.trackingCode.isNotBlank()) {
                    Text(
                        "Rastreio: ${delivery.trackingCode}",
                        color = Color.Gray,
                        fontSize = 11.sp
                    )
                }
            }
        }
        Spacer(Modifier.height(7.dp))
        if (delivery.status == "AGUARDANDO") {
            Text("AGUARDANDO", color = Color(0xFFE08A00), fontWeight = FontWeight.Bold)
            // A blank receivedByName shows a dash rather than an empty label.
            Text(
                "Recebeu: " + delivery.receivedByName.ifBlank { "—" },
                color = Color(0xFF315A70),
                fontSize = 13.sp
            )
            // A timestamp of zero or below is treated as unset and hides the line; the pending
            // format omits the year.
            if (delivery.timestamp > 0) Text(
                SimpleDateFormat(
                    "dd/MM • HH:mm",
                    Locale("pt", "BR")
                ).format(Date(delivery.timestamp)),
                color = Color.Gray,
                fontSize = 11.sp
            )
            // A notifiedAt above zero marks the resident as notified, and the " por name" suffix
            // is added only when notifiedBy is not blank; otherwise the red warning takes its
            // place.
            if (delivery.notifiedAt > 0) Text(
                "✓ Avisado em " + SimpleDateFormat(
                    "dd/MM • HH:mm",
                    Locale("pt", "BR")
                ).format(Date(delivery.notifiedAt)) + (delivery.notifiedBy.takeIf { it.isNotBlank() }
                    ?.let { " por $it" }.orEmpty()),
                color = Green,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            ) else Text(
                "⚠ Morador ainda não avisado",
                color = Red,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(10.dp))
            // The notify handler is rebuilt only when the delivery changes.
            ElevatedButton(
                onClick = remember(delivery) { DeliveryNotifyAction(delivery = delivery, notifyState = notifyState) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.elevatedButtonColors(
                    containerColor = TealDark,
                    contentColor = Color.White
                )
            ) { DeliveryNotifyContent() }
            Spacer(Modifier.height(7.dp))
            OutlinedButton(
                onClick = remember(context, database, delivery, session, onChanged) {
                    HandDeliveryAction(
                        context,
                        database,
                        delivery,
                        session,
                        onChanged,
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(15.dp)
            ) { DeliveryHandOverContent(delivery = delivery) }
        } else {
            // handedToName is printed even when blank, leaving "Para: " with nothing after it.
            Text("ENTREGUE", color = Green, fontWeight = FontWeight.ExtraBold)
            Text("Para: ${delivery.handedToName}", color = Green, fontWeight = FontWeight.Bold)
            // The pickup time includes the year, unlike the day and month format of the pending
            // branch.
            if (delivery.handedAt > 0) Text(
                "Retirada: " + SimpleDateFormat(
                    "dd/MM/yyyy • HH:mm",
                    Locale("pt", "BR")
                ).format(Date(delivery.handedAt)), color = Color.Gray, fontSize = 12.sp
            )
        }
    }
}
