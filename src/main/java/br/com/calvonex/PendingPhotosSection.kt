/*
 * Lists active people and admins who have no photo and lets the user take or pick one for each. A
 * camera capture runs in a fixed order. The action sets the target and a pending file path. The
 * permission result, on grant, launches TakePicture with a FileProvider URI for that file. The
 * capture result then saves the path to the target. A gallery pick copies the chosen image into a
 * new file before saving it. The target states are shared by all cards, so the last tap decides
 * who gets the photo. savePhoto clears the targets and bumps version, which re-queries both lists
 * so the person drops out.
 */
package br.com.calvonex

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File

/** A new file in the photos folder that res/xml/file_paths.xml shares through the FileProvider. */
internal fun newPhotoFile(context: Context): File = File.createTempFile("foto_", ".jpg", File(context.filesDir, "photos").apply { mkdirs() })

/**
 * "Biometria": targets this person and asks for the camera permission; the photo goes to a new
 * file whose path waits in pendingPathState.
 */
internal class PendingPhotoCameraAction(
    private val person: Person,
    private val gallery: ManagedActivityResultLauncher<String, Uri?>,
    private val targetPersonState: MutableState<Person?>,
    private val targetAdminState: MutableState<AdminProfile?>,
    private val context: Context,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingPathState: MutableState<String?>,
) : Function0<Unit> {
    // Clearing the admin target means savePhoto writes only to this person. The path is set before
    // the permission request because the permission result reuses it for the camera.
    override fun invoke() {
        targetPersonState.value = person
        targetAdminState.value = null
        pendingPathState.value = newPhotoFile(context).path
        permission.launch(Manifest.permission.CAMERA)
    }
}

/**
 * "Substituir foto": targets this person and opens the gallery for an image.
 */
internal class PendingPhotoGalleryAction(
    private val person: Person,
    private val gallery: ManagedActivityResultLauncher<String, Uri?>,
    private val targetPersonState: MutableState<Person?>,
    private val targetAdminState: MutableState<AdminProfile?>,
    private val context: Context,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingPathState: MutableState<String?>,
) : Function0<Unit> {
    /**
     * No pending path is set here, because the gallery result creates its own file.
     */
    override fun invoke() {
        targetPersonState.value = person
        targetAdminState.value = null
        gallery.launch("image/*")
    }
}

/**
 * "Fotos pendentes": active people and admins with no photo, each with its camera and gallery
 * buttons. A photo is saved as the photoPath of whichever target the last click set.
 */
@Composable
internal fun PendingPhotosSection(database: CondoDatabase) {
    val context = LocalContext.current
    var version by remember { mutableStateOf(0) }
    val targetPersonState = remember { mutableStateOf<Person?>(null) }
    val targetAdminState = remember { mutableStateOf<AdminProfile?>(null) }
    val pendingPathState = remember { mutableStateOf<String?>(null) }
    // Writes the path to whichever target is set. If both are null, only version is bumped.
    val savePhoto = { path: String ->
        targetPersonState.value?.let { database.savePerson(it.copy(photoPath = path)) }
        targetAdminState.value?.let { database.saveAdmin(it.copy(photoPath = path)) }
        targetPersonState.value = null
        targetAdminState.value = null
        version++
    }
    // The pending path is cleared before the check, so a cancelled capture cannot leave an old
    // path for the next permission grant.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val path = pendingPathState.value
        pendingPathState.value = null
        if (taken && path != null) savePhoto(path)
    }
    // When the permission is denied, the pending path is dropped and the target stays set until
    // the next tap replaces it.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // The admin card's "Trocar" asks for the permission without a file of its own.
            val file = pendingPathState.value?.let(::File) ?: newPhotoFile(context)
            pendingPathState.value = file.path
            // getUriForFile throws IllegalArgumentException when the file is outside the paths
            // configured for this authority, so the photos folder must stay listed there.
            camera.launch(FileProvider.getUriForFile(context, "br.com.calvonex.fileprovider", file))
        } else pendingPathState.value = null
    }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val file = newPhotoFile(context)
            // The picked content is copied into an app file, and that file's path, rather than the
            // content URI, is what gets saved.
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            savePhoto(file.path)
        }
    }
    // Both queries are keyed on version, and only blank photoPath values pass, so a saved photo
    // removes its owner from the list.
    val people = remember(version) { database.people(onlyActive = true).filter { it.photoPath.isBlank() } }
    val admins = remember(version) { database.admins().filter { it.photoPath.isBlank() } }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        // The empty message appears only when both the people list and the admin list are empty.
        if (people.isEmpty() && admins.isEmpty()) item { Text("Nenhuma foto pendente", color = Color.Gray, modifier = Modifier.padding(16.dp)) }
        // The "person-" and "admin-" prefixes give a person and an admin with the same id
        // different keys.
        items(people, key = { "person-${it.id}" }) { person ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                PendingPhotosCardContent(person, context, camera, permission, gallery, targetPersonState, targetAdminState, pendingPathState)
            }
        }
        items(admins, key = { "admin-${it.id}" }) { profile ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                PendingPhotosCardContent(profile, context, camera, permission, gallery, targetPersonState, targetAdminState, pendingPathState)
            }
        }
    }
}
