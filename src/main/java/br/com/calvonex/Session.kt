/*
 * displayName falls back from the admin's name to the employee's name, then to role.
 */
package br.com.calvonex

data class Session(
    val role: String,
    val employee: Person? = null,
    val admin: AdminProfile? = null
) {
    val displayName: String
        get() = admin?.name ?: employee?.name ?: role
}
