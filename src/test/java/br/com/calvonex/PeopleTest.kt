/*
 * Covers person records, employee time punches, input masks and access logging. The UI tests go
 * through the Cadastros, Ponto and Acessos sections. The mask test calls DynamicMaskTransformation
 * directly and checks both directions of its offset mapping.
 */
package br.com.calvonex

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.AnnotatedString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1600dp-h5000dp")
class PeopleTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun aPersonIsSavedAndFoundButNotWithABlankName() {
        rule.login("2468", "Cadastros")
        rule.click("Nova pessoa")
        rule.click("Salvar")
        assertEquals("Informe o nome", ShadowToast.getTextOfLatestToast())
        // A blank name is refused with a toast and nothing is written.
        assertEquals(0, appDatabase().people().size)
        rule.type("Nome", "Maria Souza")
        rule.click("Funcionário")
        rule.type("CPF", "123.456.789-01")
        // The field shows the CPF masked, while the saved document keeps only its 11 digits.
        rule.onNodeWithText("123.456.789-01").assertExists()
        rule.type("PIN de funcionário", "1357")
        rule.click("Salvar")
        val saved = appDatabase().people().single()
        assertEquals(listOf("Maria Souza", "Funcionário", "12345678901", "1357"), listOf(saved.name, saved.category, saved.document, saved.employeePin))
        rule.type("Buscar", "Souza")
        rule.onNodeWithText("Maria Souza").assertExists()
        // Typing appends, so the query becomes Souzax and matches no one.
        rule.type("Buscar", "x")
        rule.onNodeWithText("Maria Souza").assertDoesNotExist()
    }

    @Test fun anEmployeesPunchesAlternate() {
        // savePerson returns the new id, which is used to read that employee's punches.
        val id = appDatabase().savePerson(Person(name = "Joana Reis", category = "Funcionário", employeePin = "1357"))
        rule.login("1357", "Ponto")
        // An employee PIN opens an employee session, which lacks the admin's pending-photos
        // section.
        rule.onNodeWithText("Fotos pendentes").assertDoesNotExist()
        rule.click("Registrar ENTRADA")
        rule.click("Registrar SAÍDA")
        rule.onNodeWithText("Registrar ENTRADA").assertExists()
        // Newest first: the later SAÍDA comes before ENTRADA.
        assertEquals(listOf("SAÍDA", "ENTRADA"), appDatabase().timePunches(id).map { it.eventType })
    }

    @Test fun cpfAndPhoneMasksMapOffsets() {
        val cpf = DynamicMaskTransformation(::cpfMask).filter(AnnotatedString("12345678901"))
        assertEquals("123.456.789-01", cpf.text.text)
        // For 12345678901 masked as 123.456.789-01, the original offsets 3, 4 and 11 map to 3, 5
        // and 14, skipping the inserted dot.
        assertEquals(listOf(0, 3, 5, 14), listOf(0, 3, 4, 11).map { cpf.offsetMapping.originalToTransformed(it) })
        // Going back, transformed 4, just past a dot, maps to 3, and 5 maps to 4.
        assertEquals(listOf(3, 3, 4, 11), listOf(3, 4, 5, 14).map { cpf.offsetMapping.transformedToOriginal(it) })
        val phone = DynamicMaskTransformation(::phoneMask).filter(AnnotatedString("1132654321"))
        assertEquals("(11) 3265-4321", phone.text.text)
        // In (11) 3265-4321, original 2 maps to 3, before the closing parenthesis, and 3 maps to
        // 6, past ") 3".
        assertEquals(listOf(0, 3, 6, 14), listOf(0, 2, 3, 10).map { phone.offsetMapping.originalToTransformed(it) })
        // Eleven digits give a five-digit first group.
        assertEquals("(11) 98765-4321", phoneMask("11987654321"))
    }

    @Test fun entryThenExitChangesTheInsideCount() {
        val database = appDatabase()
        database.savePerson(Person(name = "Carlos Dias", category = "Visitante", block = "A", apartment = "12"))
        rule.login("2468", "Acessos")
        rule.click("Registrar entrada")
        // Registering with no person selected must fail.
        assertEquals("Selecione uma pessoa", ShadowToast.getTextOfLatestToast())
        rule.type("Buscar pessoa", "Carl")
        rule.click("Carlos Dias • Visitante")
        rule.click("Registrar entrada")
        // Entry raises the inside count to 1, and the later exit lowers it to 0.
        rule.onNodeWithText("Dentro agora: 1").assertExists()
        rule.type("Buscar pessoa", "Carl")
        rule.click("Carlos Dias • Visitante")
        rule.click("Registrar saída")
        rule.onNodeWithText("Dentro agora: 0").assertExists()
        assertEquals(listOf("SAÍDA", "ENTRADA"), database.accessEvents().map { it.eventType })
        // Events come back newest first and carry the person's block.
        assertEquals("A", database.accessEvents()[0].block)
    }
}
