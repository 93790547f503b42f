/*
 * Immutable admin profile, where phone, email, pin and photo default to empty and active defaults
 * to true.
 */
package br.com.calvonex

data class AdminProfile(
    val id: Long = 0,
    val name: String,
    val role: String,
    val phone: String = "",
    val email: String = "",
    val pin: String = "",
    val active: Boolean = true,
    val photoPath: String = ""
)
