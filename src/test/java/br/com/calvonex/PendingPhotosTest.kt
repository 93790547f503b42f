/*
 * Walks the pending-photos section, with camera and gallery results faked on the activity, and
 * checks the stored photo files. Each click starts an activity for a result, and answer() replies
 * to it. A successful camera reply writes 3 bytes to the capture uri, while a gallery reply points
 * at a 2-byte file, which lets the checks tell the sources apart.
 */
package br.com.calvonex

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1600dp-h5000dp")
class PendingPhotosTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Plays the camera or gallery app: a capture that succeeds writes the photo to the given uri. */
    private fun answer(resultCode: Int, data: Intent? = null) {
        // Consumes the next started-for-result intent, which is the one the preceding click
        // opened.
        val activity = shadowOf(rule.activity)
        val started = activity.nextStartedActivityForResult.intent
        // Only a successful camera capture writes data; a gallery reply carries the picked uri in
        // data, and a cancel writes nothing.
        if (started.action == MediaStore.ACTION_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            val output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            rule.activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        }
        activity.receiveResult(started, resultCode, data)
        // Lets the result handler and recomposition finish before the caller asserts.
        rule.waitForIdle()
    }

    private fun photo(path: String) = File(path).readBytes()

    @Test fun cameraAndGalleryPhotosAreSavedForPeopleAndAdminsAndACancelSavesNothing() {
        val database = appDatabase()
        database.savePerson(Person(name = "Rita Alves", category = "Morador"))
        database.savePerson(Person(name = "Sofia Melo", category = "Funcionário"))
        database.saveAdmin(AdminProfile(name = "Bruno Costa", role = "Síndico"))
        database.saveAdmin(AdminProfile(name = "Clara Reis", role = "Síndico"))
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val picked = File(rule.activity.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(9, 9)) }
        rule.login("2468", "Fotos pendentes")
        rule.click("Biometria")
        answer(RESULT_CANCELED)
        // A cancelled capture leaves the first person without a photo path.
        assertEquals("", database.people().first().photoPath)
        rule.click("Biometria")
        answer(RESULT_OK)
        assertArrayEquals(byteArrayOf(1, 2, 3), photo(database.people().first { it.name == "Rita Alves" }.photoPath))
        // Once photographed, the person leaves the pending list.
        rule.onNodeWithText("Rita Alves").assertDoesNotExist()
        rule.click("Substituir foto")
        answer(RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The employee's photo comes from the picked file, so it holds its 2 bytes.
        assertArrayEquals(byteArrayOf(9, 9), photo(database.people().first { it.name == "Sofia Melo" }.photoPath))
        rule.click("Trocar")
        answer(RESULT_OK)
        rule.click("Galeria")
        answer(RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The first admin got the camera photo and the second the gallery photo, so sizes read 3
        // then 2 in admins() order.
        assertEquals(listOf(3, 2), database.admins().map { photo(it.photoPath).size })
        // With all four photographed, the empty-state text appears.
        rule.onNodeWithText("Nenhuma foto pendente").assertExists()
    }
}
