package br.com.calvonex

// ===================== HISTÓRICO =====================

data class HistoryItem(
    val time:       Long,
    val access:     AccessEvent? = null,
    val delivery:   Delivery?   = null,
    val withdrawal: Boolean     = false
)
