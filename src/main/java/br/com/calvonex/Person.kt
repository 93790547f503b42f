/*
 * Immutable person record where only name and category are required; every other string defaults
 * to empty, id to 0 and active to true.
 */
package br.com.calvonex

/**
 * As a data class, equality, hashing and copy() cover all twenty-two fields; birthDate and the
 * stay dates are plain strings, so no format is enforced.
 */
data class Person(
    val id: Long = 0,
    val name: String,
    val category: String,
    val document: String = "",
    val phone: String = "",
    val email: String = "",
    val apartment: String = "",
    val company: String = "",
    val birthDate: String = "",
    val notes: String = "",
    val photoPath: String = "",
    val documentPhotoPath: String = "",
    val vehiclePlate: String = "",
    val vehiclePlate2: String = "",
    val vehicleModel: String = "",
    val vehicleColor: String = "",
    val employeePin: String = "",
    val active: Boolean = true,
    val block: String = "",
    val residentType: String = "",
    val stayStart: String = "",
    val stayEnd: String = ""
)
