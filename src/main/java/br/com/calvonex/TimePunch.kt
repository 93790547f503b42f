/*
 * Records a person's event, with timestamp defaulting to creation time in epoch milliseconds.
 */
package br.com.calvonex

data class TimePunch(
    val id: Long = 0,
    val personId: Long,
    val personName: String,
    val eventType: String,
    val timestamp: Long = System.currentTimeMillis()
)
