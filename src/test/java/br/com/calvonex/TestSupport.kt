package br.com.calvonex

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider

/** The database that MainActivity opens. */
fun appDatabase() = CondoDatabase(ApplicationProvider.getApplicationContext())

fun AndroidComposeTestRule<*, *>.login(pin: String, section: String? = null) {
    onNodeWithText("PIN").performTextInput(pin)
    onNodeWithText("Entrar").performClick()
    if (section != null) onNodeWithText(section).performClick()
}

fun AndroidComposeTestRule<*, *>.type(label: String, text: String) = onNodeWithText(label).performTextInput(text)

/** Clicks the first node with this text: a form's chip before the list's labels. */
fun AndroidComposeTestRule<*, *>.click(text: String) = onAllNodesWithText(text)[0].performClick()
