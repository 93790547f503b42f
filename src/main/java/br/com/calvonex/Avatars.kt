/*
 * Draws circular avatars for people and admin profiles through one shared Avatar. It shows a photo
 * decoded from a file path when possible, otherwise initials on navy.
 */
package br.com.calvonex

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PersonAvatar(person: Person) = Avatar(person.name, person.photoPath, 44)

@Composable
internal fun AdminAvatar(profile: AdminProfile, size: Int) = Avatar(profile.name, profile.photoPath, size)

/**
 * The photo at photoPath when it can be read, else the name's initials in a circle.
 */
@Composable
private fun Avatar(name: String, photoPath: String, size: Int) {
    // Decoded once per photoPath. A blank path skips decoding. BitmapFactory.decodeFile returns
    // null for a file it cannot read, which falls back to initials.
    val photo = remember(photoPath) { photoPath.takeIf { it.isNotBlank() }?.let { BitmapFactory.decodeFile(it) }?.asImageBitmap() }
    val modifier = Modifier.size(size.dp).clip(CircleShape)
    if (photo != null) Image(photo, "Foto de $name", modifier, contentScale = ContentScale.Crop)
    else Box(modifier.background(Navy), contentAlignment = Alignment.Center) {
        // Takes the first letter of the first two words, so "maria da silva" gives "MD". A blank
        // name gives an empty circle.
        val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
        // Text size follows the avatar size: 44 gives 14sp, and 40 gives 13sp by integer division.
        Text(initials, color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size / 3).sp)
    }
}
