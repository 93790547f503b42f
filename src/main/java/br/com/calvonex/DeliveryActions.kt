/*
 * Holds the icon-and-label content of the two delivery card buttons and the Function0 classes that
 * serve as their click handlers. DeliveryNotifyAction only places its delivery in the shared
 * notifyState, leaving the database write to the dialog in DeliveriesSection. HandDeliveryAction
 * writes the hand-over right away, shows a toast, and calls onChanged so the caller reloads.
 */
package br.com.calvonex

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun DeliveryNotifyContent() {
    Icon(Icons.Default.Notifications, null)
    Spacer(Modifier.width(8.dp))
    Text("Avisar morador", fontWeight = FontWeight.Bold)
}

@Composable
internal fun DeliveryHandOverContent(delivery: Delivery) {
    Icon(Icons.Default.CheckCircle, null, tint = Green)
    Spacer(Modifier.width(8.dp))
    Text("Entregar ao morador", color = Navy, fontWeight = FontWeight.Bold)
}

/**
 * Callback that stores this delivery as the one whose notify dialog is shown.
 */
internal class DeliveryNotifyAction(
    private val delivery: Delivery,
    private val notifyState: MutableState<Delivery?>
) : Function0<Unit> {
    /**
     * No database write happens here, so a delivery whose dialog is cancelled stays unnotified.
     */
    override fun invoke() {
        notifyState.value = delivery
    }
}

/**
 * Callback that records the hand-over to the recipient, or to the unit when no recipient was
 * named, and tells the desk user.
 */
internal class HandDeliveryAction(
    private val context: Context,
    private val database: CondoDatabase,
    private val delivery: Delivery,
    private val session: Session,
    private val onChanged: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // For example, block "A" and apartment "12" give "Bloco A • Apto 12", while a blank block
        // gives just "Apto 12".
        val unit = listOfNotNull(delivery.block.takeIf { it.isNotBlank() }?.let { "Bloco $it" }, "Apto ${delivery.apartment}").joinToString(" • ")
        // A named recipient is stored as the person who took the package; otherwise the unit label
        // is stored.
        val recipient = delivery.recipientName.ifBlank { unit }
        database.markDeliveryDelivered(delivery.id, recipient)
        toast(context, "Entregue a $recipient por ${session.displayName}")
        // onChanged runs after the write, so the reload sees the delivery as handed over.
        onChanged()
    }
}
