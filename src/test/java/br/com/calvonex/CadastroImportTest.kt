/*
 * Feeds a semicolon-separated CSV to the Cadastros import by answering the activity it starts with
 * the file's uri. It then checks the preview counts and the rows that are saved.
 */
package br.com.calvonex

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1600dp-h5000dp")
class CadastroImportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun aCsvIsPreviewedAndItsValidRowsSaved() {
        val database = appDatabase()
        // Its digits-only document equals the masked one on the fourth line, which makes that line
        // a duplicate.
        database.savePerson(Person(name = "Rui Prado", category = "Morador", document = "99988877766"))
        val csv = File(rule.activity.cacheDir, "moradores.csv").apply {
            writeText("categoria;nome;documento;nascimento;telefone;email;bloco;apartamento;tipo;cargo\n" +
                "Morador;Ana Lima;111.222.333-44;01/01/1980;(11) 99999-0000;ana@exemplo.com;A;101;Proprietário;\n" +
                "Funcionário;José Silva;55566677788;;;;;;;Zelador\n" +
                "Morador;Rui Prado;999.888.777-66;;;;A;102;;\n" +
                "Visitante;Fulano;;;;;;;;\n")
        }
        rule.login("2468", "Cadastros")
        rule.click("Importar CSV")
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, RESULT_OK, Intent().setData(Uri.fromFile(csv)))
        rule.onNodeWithText("Válidos: 2 (moradores 1, funcionários 1)").assertExists()
        rule.onNodeWithText("Duplicados: 1 • Erros: 1").assertExists()
        rule.onNodeWithText("Linha 5: Fulano — categoria inválida").assertExists()
        rule.click("Importar")
        val ana = database.people(query = "Ana").single()
        // The import strips punctuation from the document and phone and keeps the block, flat and
        // type; the employee's cargo column lands in company.
        assertEquals(listOf("11122233344", "11999990000", "A", "101", "Proprietário"), listOf(ana.document, ana.phone, ana.block, ana.apartment, ana.residentType))
        assertEquals("Zelador", database.people("Funcionário").single().company)
        // The seeded person plus the two valid rows; neither the duplicate nor the error row is
        // saved.
        assertEquals(3, database.people().size)
    }
}
