/*
 * Drives the admin screens through the UI and checks the results in toasts, visible text and the
 * database. Every test first logs in with PIN 2468 and usually opens a section by its label. It
 * then fills fields by label and clicks the first node with a given text, so a label shared by a
 * form and a list resolves to the form.
 */
package br.com.calvonex

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The qualifier gives a 1600dp by 5000dp screen, so lazy lists lay out rows that a normal screen
 * would leave unreached.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1600dp-h5000dp")
class AdminTest {
    /**
     * Starts MainActivity for each test and gives the helpers its Compose nodes to find, type into
     * and click.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * An empty field must be refused with a toast; after the change, the old PIN fails and the new
     * one opens the admin session.
     */
    @Test fun theAdminPinChangesAndOnlyTheNewOneLogsIn() {
        rule.login("2468", "Condomínio")
        rule.click("Alterar PIN")
        assertEquals("Informe o novo PIN", ShadowToast.getTextOfLatestToast())
        rule.type("Novo PIN", "9753")
        rule.click("Alterar PIN")
        rule.click("Sair")
        rule.login("2468")
        rule.onNodeWithText("PIN inválido").assertExists()
        // The failed login leaves 2468 in the field, so it is cleared first, because typing adds
        // to the text already there.
        rule.onNodeWithText("PIN").performClick()
        rule.onNodeWithText("PIN").performTextClearance()
        rule.login("9753")
        rule.onNodeWithText("Administrador").assertExists()
    }

    /**
     * The second name differs from the first only in case, and the test expects it to be refused
     * as a repeat.
     */
    @Test fun savedPickupLocationsAreOfferedToANewDelivery() {
        rule.login("2468", "Condomínio")
        rule.type("Novo local", "Guarita")
        rule.type("Instruções", "Portão dos fundos")
        rule.click("Adicionar local")
        rule.type("Novo local", "guarita")
        rule.click("Adicionar local")
        assertEquals("Nome vazio ou repetido", ShadowToast.getTextOfLatestToast())
        rule.click("Salvar locais")
        // After saving, the location is offered as a chip in the deliveries form, and choosing it
        // copies both its name and its instructions into the delivery.
        rule.click("Encomendas")
        rule.type("Apartamento", "202")
        rule.click("Guarita")
        rule.click("Registrar encomenda")
        val delivery = appDatabase().deliveries().single()
        assertEquals(listOf("Guarita", "Portão dos fundos"), listOf(delivery.pickupLocation, delivery.pickupInstructions))
    }

    @Test fun aBlockIsGeneratedRenamedAndDeleted() {
        rule.login("2468", "Blocos")
        rule.click("Gerar")
        // Generating with empty fields must fail and say which inputs are needed.
        assertEquals("Nenhum bloco gerado: informe nome, andares e unidades", ShadowToast.getTextOfLatestToast())
        // B gives 2 floors × 2 units = 4 units and D gives 1 × 2 = 2; the numeric fields are
        // cleared each round because typing appends.
        listOf("B" to "2", "D" to "1").forEach { (name, floors) ->
            rule.type("Nome do bloco", name); rule.type("Andares", floors); rule.type("Unidades por andar", "2")
            rule.click("Gerar")
            rule.onNodeWithText("Andares").performTextClearance(); rule.onNodeWithText("Unidades por andar").performTextClearance()
        }
        rule.onNodeWithText("4 unidades").assertExists()
        rule.onNodeWithContentDescription("Renomear B").performClick()
        // Typed in lowercase, yet shown as Bloco C afterwards, so the rename is expected to
        // upper-case the name.
        rule.type("Novo nome", "c")
        rule.click("Renomear")
        rule.onNodeWithText("Bloco C").assertExists()
        rule.onNodeWithContentDescription("Renomear C").performClick()
        rule.type("Novo nome", "d")
        rule.click("Renomear")
        // Renaming C to d collides with the existing D, so an error toast appears and the dialog
        // is cancelled.
        assertEquals("Nome inválido ou já usado por outro bloco", ShadowToast.getTextOfLatestToast())
        rule.click("Cancelar")
        rule.onNodeWithContentDescription("Excluir D").performClick()
        rule.click("Excluir")
        // Only C remains with its 4 units: deleting D removed its 2 units, and the rename kept
        // B's.
        assertEquals(listOf("C"), appDatabase().blocks().map { it.name })
        assertEquals(4, appDatabase().units().size)
    }

    @Test fun aParkingLoanIsListed() {
        rule.login("2468", "Vagas")
        rule.type("Bloco de origem", "A"); rule.type("Apto de origem", "101")
        rule.type("Bloco de destino", "B"); rule.type("Apto de destino", "202")
        rule.click("Registrar empréstimo")
        // The loan is expected as the origin block and flat, an arrow, then the destination.
        rule.onNodeWithText("Bloco A • Apto 101 → Bloco B • Apto 202").assertExists()
    }

    /**
     * A new admin profile shows as active, and its own PIN opens a session that, like the default
     * admin's, offers pending photos.
     */
    @Test fun anAdminProfilesPinLogsIn() {
        rule.login("2468", "Administradores")
        rule.type("Nome", "Paula Lima"); rule.type("Função", "Síndica"); rule.type("PIN", "4321")
        rule.click("Salvar administrador")
        rule.onNodeWithText("Síndica • Ativo").assertExists()
        rule.click("Sair")
        rule.login("4321")
        rule.onNodeWithText("Paula Lima").assertExists()
        rule.onNodeWithText("Fotos pendentes").assertExists()
    }
}
