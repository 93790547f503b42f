/*
 * Provides form helpers shared by the sections: a single-line labelled text field, a row of chips
 * that picks one string, and a short toast. Both inputs are controlled: they show the value passed
 * in and report changes through a callback. The caller must store the reported value, or nothing
 * typed appears.
 */
package br.com.calvonex

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * One labelled text field of a form. With digits, only digits are kept and the number keyboard
 * is shown.
 */
@Composable
internal fun FormField(
    label: String,
    value: String,
    digits: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValueChange: (String) -> Unit,
) {
    // The filtering happens before the callback, so pasting "123.456-78" reports "12345678". A
    // visualTransformation changes only what is shown, so masked fields keep plain digits in
    // state.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(if (digits) it.filter(Char::isDigit) else it) },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = if (digits) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
    )
}

/**
 * A scrollable row of chips, one per option; the selected one is the current value.
 */
@Composable
internal fun ChoiceRow(options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip is selected by string equality. If selected matches no option, no chip is
        // highlighted, and repeated option strings are highlighted together.
        options.forEach { option -> FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(option) }) }
    }
}

/**
 * Shows the message for Toast.LENGTH_SHORT in the given context.
 */
internal fun toast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
