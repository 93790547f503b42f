package br.com.calvonex

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card body for one person with a pending photo, used as the content lambda of a column. It
 * carries the launchers and shared states the two button handlers need.
 */
internal class PendingPhotosCardContent(
    private val person: Person,
    private val context: Context,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val gallery: ManagedActivityResultLauncher<String, Uri?>,
    private val targetPersonState: MutableState<Person?>,
    private val targetAdminState: MutableState<AdminProfile?>,
    private val pendingPathState: MutableState<String?>,
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        columnScope.run {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    PersonAvatar(person)
                    Spacer(Modifier.width(10.dp))
                    // Weight makes the name column take the leftover width, so the "Pendente"
                    // badge stays at the right edge.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(person.name, color = Navy, fontWeight = FontWeight.ExtraBold)
                        // Only the exact category "Morador" shows block and apartment. Any other
                        // value shows the company line.
                        Text(
                            text = if (person.category == "Morador") "Morador • Bloco ${person.block} • Apto ${person.apartment}" else "Funcionário • ${person.company}",
                            color = Color.Gray,
                            fontSize = 11.sp,
                        )
                    }
                    Surface(shape = RoundedCornerShape(9.dp), color = Color(0xFFFFF0D6)) {
                        Text("Pendente", color = OrangeAlert, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Both buttons get weight 1f, so they split the row width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The handler is rebuilt only when the context, a launcher or the person
                    // changes. The state holders are not keys, but the handler receives the
                    // MutableState objects themselves, not their current values.
                    OutlinedButton(onClick = remember(context, camera, permission, gallery, person) { PendingPhotosFirstClick(person, gallery, targetPersonState, targetAdminState, context, permission, camera, pendingPathState) }, modifier = Modifier.weight(1f)) {
                        Text("Biometria", fontSize = 10.sp)
                    }
                    // Uses the same keys and arguments as the first button.
                    OutlinedButton(onClick = remember(context, camera, permission, gallery, person) { PendingPhotosSecondClick(person, gallery, targetPersonState, targetAdminState, context, permission, camera, pendingPathState) }, modifier = Modifier.weight(1f)) {
                        Text("Substituir foto", fontSize = 10.sp)
                    }
                }
            }
        }
    }
}
