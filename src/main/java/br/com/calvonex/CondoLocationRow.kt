/*
 * Draws one pickup location as a selectable row with a delete button, reading and writing two
 * state holders shared with the caller. One holds the list of locations and the other holds the
 * name of the default location. Choosing a row sets the default, and deleting a row edits the list
 * and may move the default.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@androidx.compose.runtime.Composable
internal fun CondoLocationRow(
    location: PickupLocation,
    defaultNameState: MutableState<String>,
    locationsState: MutableState<List<PickupLocation>>
) {
    // The default is matched by name, not by object identity, so every location whose name equals
    // the stored default name shows as selected.
    val isDefault = location.name == defaultNameState.value
    Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only the name is stored, and each row works out its own selected state again when it
        // recomposes.
        RadioButton(selected = isDefault, onClick = { defaultNameState.value = location.name })
        Column(modifier = Modifier.weight(1f)) {
            Text(location.name, fontWeight = FontWeight.Bold, color = Navy)
            if (location.instructions.isNotBlank()) Text(location.instructions, fontSize = 10.sp, color = Color.Gray)
            if (isDefault) Text("Local padrão", fontSize = 9.sp, color = TealDark, fontWeight = FontWeight.Bold)
        }
        // The filter removes every entry equal to this location, so deleting A from [A, B] leaves
        // [B].
        IconButton(onClick = {
            locationsState.value = locationsState.value.filter { it != location }
            // The removed location was the default one: fall back to the first remaining location
            if (defaultNameState.value == location.name) defaultNameState.value = locationsState.value.first().name
        }, enabled = locationsState.value.size > 1) {
            // The tint follows the button's enabled condition: red when more than one location
            // exists, gray otherwise.
            Icon(Icons.Default.Delete, null, tint = if (locationsState.value.size > 1) Color.Red else Color.Gray)
        }
    }
}
