/*
 * Checks that a fresh start shows the login screen and that only PIN 2468 opens the admin session.
 * Unlike the other UI tests, it sets no screen qualifier. The printed semantics tree only goes to
 * the test output.
 */
package br.com.calvonex

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun freshInstallOpensOnLoginAndOnlyTheAdminPinGetsIn() {
        println(rule.onRoot().printToString())
        rule.onNodeWithText("Entrar").performClick()
        // An empty PIN is rejected, and so is the unknown 1111 below.
        rule.onNodeWithText("PIN inválido").assertExists()
        rule.onNodeWithText("PIN").performTextInput("1111")
        rule.onNodeWithText("Entrar").performClick()
        rule.onNodeWithText("PIN inválido").assertExists()
        // Cleared because typing would add to the rejected 1111.
        rule.onNodeWithText("PIN").performTextClearance()
        rule.onNodeWithText("PIN").performTextInput("2468")
        rule.onNodeWithText("Entrar").performClick()
        rule.onNodeWithText("Administrador").assertExists()
        rule.onNodeWithText("Fotos pendentes").assertExists()
    }
}
