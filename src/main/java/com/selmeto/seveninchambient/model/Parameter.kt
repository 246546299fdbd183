package com.selmeto.seveninchambient.model

/**
 * One reading: its display name, value as text (replaced when factors apply), unit, icon and the
 * sensor id the server knows it by.
 */
data class Parameter(
    val name: String,
    var value: String,
    val unit: String,
    val iconRes: Int,
    val sensorId: Int,
)
