/*
 * Immutable record of one package delivery; only apartment and company must be given, and every
 * other field has a default.
 */
package br.com.calvonex

/**
 * The timestamp default reads the system clock in milliseconds at construction, and copy() keeps
 * the stored value.
 */
data class Delivery(
    val id: Long = 0,
    val apartment: String,
    val courierName: String = "",
    val company: String,
    val otherCompany: String = "",
    val receivedByType: String = "Funcionário",
    val receivedByName: String = "",
    val packagePhotoPath: String = "",
    val status: String = "AGUARDANDO",
    val timestamp: Long = System.currentTimeMillis(),
    val handedToName: String = "",
    val handedAt: Long = 0,
    val block: String = "",
    val recipientName: String = "",
    val trackingCode: String = "",
    val notifiedAt: Long = 0,
    val notifiedBy: String = "",
    val pickupLocation: String = "",
    val pickupInstructions: String = "",
)
