/*
 * Private result pairing a validity flag and message with optional validUntil and plan strings.
 */
package br.com.calvonex

private data class LicenseInfo(val valid: Boolean, val message: String, val validUntil: String = "", val plan: String = "")
