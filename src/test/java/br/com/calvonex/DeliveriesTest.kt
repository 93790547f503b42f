/*
 * Follows deliveries through the UI. The first test takes one package from registration through
 * notifying the resident to handing it over, checking the saved fields and each step's label. The
 * second seeds an access and a delivery with fixed timestamps and compares on-screen positions in
 * the history.
 */
package br.com.calvonex

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1600dp-h5000dp")
class DeliveriesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun aPackageIsReceivedNotifiedAndHandedOver() {
        appDatabase().savePerson(Person(name = "Ana Lima", category = "Morador", phone = "11999990000", block = "A", apartment = "101"))
        rule.login("2468")
        rule.click("Registrar encomenda")
        // Registering before a flat is typed only shows a toast and saves nothing.
        assertEquals("Informe o apartamento", ShadowToast.getTextOfLatestToast())
        rule.type("Bloco", "A")
        rule.type("Apartamento", "101")
        rule.click("CORREIOS")
        rule.click("Ana Lima")
        rule.type("Código de rastreio", "BR123")
        rule.click("Registrar encomenda")
        val saved = appDatabase().deliveries().single()
        // The clicked resident becomes the recipient, the logged-in admin is stored as the
        // receiver, and the pickup location defaults to Portaria.
        assertEquals(listOf("A", "101", "CORREIOS", "Ana Lima", "BR123", "Administrador", "Portaria"),
            listOf(saved.block, saved.apartment, saved.company, saved.recipientName, saved.trackingCode, saved.receivedByName, saved.pickupLocation))
        rule.onNodeWithText("⚠ Morador ainda não avisado").assertExists()
        rule.click("Avisar morador")
        // The notify dialog shows the resident's name and phone from the seeded record.
        rule.onNodeWithText("Ana Lima • 11999990000").assertExists()
        rule.click("Confirmar aviso")
        // A substring match, because the notified line holds more than the actor's name.
        rule.onNodeWithText("por Administrador", substring = true).assertExists()
        rule.click("Entregar ao morador")
        rule.onNodeWithText("ENTREGUE").assertExists()
        rule.onNodeWithText("Para: Ana Lima").assertExists()
        assertEquals("Entregue a Ana Lima por Administrador", ShadowToast.getTextOfLatestToast())
    }

    @Test fun historyListsReceivedWithdrawnAndAccessItemsNewestFirst() {
        val database = appDatabase()
        database.addAccess(AccessEvent(personId = 1, personName = "Carlos Dias", apartment = "12", category = "Visitante", eventType = "ENTRADA", timestamp = 1_000))
        // The access is at 1 000 ms and the delivery at 2 000 ms; marking it delivered adds a
        // withdrawal entry, which is expected above both.
        database.addDelivery(Delivery(apartment = "101", company = "SHEIN", timestamp = 2_000))
        database.markDeliveryDelivered(database.deliveries().single().id, "Ana Lima")
        rule.login("2468", "Histórico")
        val tops = listOf("ENCOMENDA RETIRADA", "ENCOMENDA RECEBIDA", "Carlos Dias").map { rule.onNodeWithText(it).getUnclippedBoundsInRoot().top.value }
        // The tops are equal to their sorted order only if withdrawn, received and the access
        // appear from top to bottom.
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText("Retirada por: Ana Lima").assertExists()
    }
}
