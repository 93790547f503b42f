/*
 * The generation form keeps its inputs as strings and parses them only when Gerar is pressed.
 * Success is judged by comparing the block list before and after the call. Rename and delete each
 * use a MutableState holder, passed to SetEditingBlockAction and SetDeletingBlockAction from each
 * card. A non-null holder shows its dialog after the list, and every closing path resets the
 * holder.
 */
package br.com.calvonex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * "Blocos": generates a block's units, and lists the blocks to rename or delete.
 */
@Composable
internal fun BlocksSection(database: CondoDatabase) {
    val context = LocalContext.current
    var blocks by remember { mutableStateOf(database.blocks()) }
    var name by remember { mutableStateOf("") }
    var floors by remember { mutableStateOf("") }
    var unitsPerFloor by remember { mutableStateOf("") }
    var parkingSpaces by remember { mutableStateOf("") }
    // These are kept as state objects, not delegated vars, because the holder itself is handed to
    // the action objects.
    val editingBlockState = remember { mutableStateOf<BlockConfig?>(null) }
    val deletingBlockState = remember { mutableStateOf<BlockConfig?>(null) }
    // Shared text of the rename dialog. It is cleared on success, dismiss and cancel, so a
    // reopened dialog starts empty.
    var newName by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item {
            Text("Gerar bloco", fontWeight = FontWeight.ExtraBold, color = Navy, modifier = Modifier.padding(top = 8.dp))
            FormField("Nome do bloco", name) { name = it }
            FormField("Andares", floors, digits = true) { floors = it }
            FormField("Unidades por andar", unitsPerFloor, digits = true) { unitsPerFloor = it }
            FormField("Vagas por unidade", parkingSpaces, digits = true) { parkingSpaces = it }
            // Empty or non-numeric input becomes 0. For example, floors "10", units "4" and
            // parking "" call generateBlock(name, 10, 4, 0). The name is passed untrimmed, though
            // the toast shows it trimmed.
            Button(onClick = {
                val before = database.blocks()
                database.generateBlock(name, floors.toIntOrNull() ?: 0, unitsPerFloor.toIntOrNull() ?: 0, parkingSpaces.toIntOrNull() ?: 0)
                blocks = database.blocks()
                // A generated block is written anew with a new id, so an unchanged list means nothing was made.
                if (blocks == before) toast(context, "Nenhum bloco gerado: informe nome, andares e unidades")
                else { toast(context, "Bloco ${name.trim()} gerado"); name = "" }
            }, Modifier.fillMaxWidth().padding(vertical = 8.dp)) { Text("Gerar") }
        }
        items(blocks, key = { it.id }) { block ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Bloco ${block.name}", fontWeight = FontWeight.Bold, color = Navy)
                        // Queries the units of this block each time the card is composed.
                        Text("${database.units(block.name).size} unidades", color = Color.Gray)
                    }
                    IconButton(onClick = SetEditingBlockAction(block, editingBlockState)) { Icon(Icons.Default.Edit, "Renomear ${block.name}") }
                    IconButton(onClick = SetDeletingBlockAction(block, deletingBlockState)) { Icon(Icons.Default.Delete, "Excluir ${block.name}", tint = Red) }
                }
            }
        }
    }
    // If renameBlock returns false, the dialog stays open with the typed name and shows a toast.
    // If it succeeds, the dialog closes and the list reloads.
    editingBlockState.value?.let { block ->
        AlertDialog(
            onDismissRequest = { editingBlockState.value = null; newName = "" },
            title = { Text("Renomear bloco ${block.name}") },
            text = { FormField("Novo nome", newName) { newName = it } },
            confirmButton = {
                TextButton(onClick = {
                    if (database.renameBlock(block.id, newName)) { editingBlockState.value = null; newName = ""; blocks = database.blocks() }
                    else toast(context, "Nome inválido ou já usado por outro bloco")
                }) { Text("Renomear") }
            },
            dismissButton = { TextButton(onClick = { editingBlockState.value = null; newName = "" }) { Text("Cancelar") } },
        )
    }
    // Confirming deletes the block, closes the dialog and reloads the list, with no toast.
    deletingBlockState.value?.let { block ->
        AlertDialog(
            onDismissRequest = { deletingBlockState.value = null },
            title = { Text("Excluir bloco ${block.name} e suas unidades?") },
            confirmButton = { TextButton(onClick = { database.deleteBlock(block.id); deletingBlockState.value = null; blocks = database.blocks() }) { Text("Excluir") } },
            dismissButton = { TextButton(onClick = { deletingBlockState.value = null }) { Text("Cancelar") } },
        )
    }
}
