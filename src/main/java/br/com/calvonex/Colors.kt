/*
 * Shared colors for the screens; the 0xFF alpha byte makes each one fully opaque.
 */
package br.com.calvonex

import androidx.compose.ui.graphics.Color

val Navy = Color(0xFF1B2A4A)
val TealDark = Color(0xFF00796B)
val Red = Color(0xFFD32F2F)
val Blue = Color(0xFF1976D2)
val Green = Color(0xFF2E7D32)
val OrangeAlert = Color(0xFFE65100)
