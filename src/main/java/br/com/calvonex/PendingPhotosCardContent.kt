/*
 * Builds the card bodies in a pending-photos list: one overload for a Person and one for an
 * AdminProfile, both meant to sit inside a Column. Each shows a header row with an avatar, the
 * name, a subtitle and a "Pendente" badge, followed by two equal-width action buttons. The caller
 * hoists the camera, permission and gallery launchers and the shared target and path states, so
 * several cards can share them. A button writes which record is being edited into those states and
 * then starts a launcher. The launcher's result is delivered later, through whatever the caller
 * registered on it.
 */
package br.com.calvonex

import android.Manifest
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
 * Card body for one person with a pending photo, used inside a column. It takes the launchers and
 * shared states the two button handlers need.
 */
@Composable
internal fun ColumnScope.PendingPhotosCardContent(
    person: Person,
    context: Context,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    gallery: ManagedActivityResultLauncher<String, Uri?>,
    targetPersonState: MutableState<Person?>,
    targetAdminState: MutableState<AdminProfile?>,
    pendingPathState: MutableState<String?>,
) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    PersonAvatar(person)
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives this text column all the row width left after the avatar
                    // and the badge, so the badge is pushed to the right end.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(person.name, color = Navy, fontWeight = FontWeight.ExtraBold)
                        // Only the exact category "Morador" gets the block and apartment line, for
                        // example block "A" and apartment "101" give "Morador • Bloco A • Apto
                        // 101". Any other category, including a differently cased one, shows
                        // "Funcionário • " plus the company.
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
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // PendingPhotoCameraAction runs during composition and returns the click
                    // handler. remember keeps that handler until the context, a launcher or the
                    // person changes. Both buttons weigh 1f, so they split the row evenly.
                    OutlinedButton(onClick = remember(context, camera, permission, gallery, person) { PendingPhotoCameraAction(person, gallery, targetPersonState, targetAdminState, context, permission, camera, pendingPathState) }, modifier = Modifier.weight(1f)) {
                        Text("Biometria", fontSize = 10.sp)
                    }
                    // Uses the same remember keys as the camera button. The handler comes from
                    // PendingPhotoGalleryAction, which receives the same launchers and states.
                    OutlinedButton(onClick = remember(context, camera, permission, gallery, person) { PendingPhotoGalleryAction(person, gallery, targetPersonState, targetAdminState, context, permission, camera, pendingPathState) }, modifier = Modifier.weight(1f)) {
                        Text("Substituir foto", fontSize = 10.sp)
                    }
                }
            }
}

/**
 * Card body for an admin whose photo is pending: a header with avatar, name, role and a status
 * badge, followed by two actions that start taking or picking a new photo for this admin.
 */
@Composable
internal fun ColumnScope.PendingPhotosCardContent(
    profile: AdminProfile,
    context: Context,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    gallery: ManagedActivityResultLauncher<String, Uri?>,
    targetPersonState: MutableState<Person?>,
    targetAdminState: MutableState<AdminProfile?>,
    pendingPathState: MutableState<String?>,
) {
            Column(Modifier.padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The admin avatar is drawn at size 48, which is passed explicitly here. The
                    // person card calls PersonAvatar with no size.
                    AdminAvatar(profile, 48)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(profile.name, fontWeight = FontWeight.ExtraBold, color = Navy)
                        Text(profile.role, color = Green, fontSize = 11.sp)
                    }
                    // Uses the same badge background as the person card. The text is dark red at
                    // 11sp with wider padding, where the person card uses OrangeAlert at 10sp.
                    Surface(shape = RoundedCornerShape(9.dp), color = Color(0xFFFFF0D6)) {
                        Text(
                            "Pendente",
                            Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                            color = Color(0xFF800000),
                            fontWeight = FontWeight.Black,
                            fontSize = 11.sp,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The person target is cleared before the admin target is set, so both shared
                    // states never name a record at the same time. Both are set before the launch,
                    // so they already hold this admin when the permission result comes back.
                    OutlinedButton(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            targetPersonState.value = null
                            targetAdminState.value = profile
                            // The permission result continues into the camera capture.
                            permission.launch(Manifest.permission.CAMERA)
                        },
                    ) {
                        Text("Trocar")
                    }
                    // Uses the same target handling as "Trocar", but skips the camera permission.
                    // It opens the content picker filtered to image MIME types. The selected Uri,
                    // or null when the user cancels, goes to the gallery launcher's callback.
                    OutlinedButton(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            targetPersonState.value = null
                            targetAdminState.value = profile
                            gallery.launch("image/*")
                        },
                    ) {
                        Text("Galeria")
                    }
                }
            }
}
