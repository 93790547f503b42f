/*
 * Immutable record of one access event for a person and apartment, where the optional text fields
 * default to empty strings.
 */
package br.com.calvonex

/**
 * The timestamp defaults to epoch milliseconds, read when each instance is constructed.
 */
data class AccessEvent(
    val id: Long = 0,
    val personId: Long,
    val personName: String,
    val apartment: String,
    val category: String,
    val eventType: String,
    val authorizedBy: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val block: String = "",
    val relationship: String = "",
    val relationshipOther: String = "",
    val authorizationMethod: String = "",
    val authorizationOther: String = "",
    val registeredBy: String = "",
    val vehiclePlate: String = "",
    val vehiclePlatePhoto: String = "",
    val serviceDetail: String = ""
)
