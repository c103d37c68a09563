package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {

    /**
     * Defaults let decoding succeed when the server omits any field.
     */
    @Serializable
    data class AppFeishuConfigResponse(
        val configured: Boolean = false,
        val appId: String = "",
        val appSecretConfigured: Boolean = false,
        val appSecretMasked: String = "",
        val driveFolderUrl: String = "",
        val updatedAt: String? = null
    )

    /**
     * month must be present; an absent scheduledDates decodes as empty.
     */
    @Serializable
    data class CalendarMonthResponse(val month: String, val scheduledDates: List<String> = emptyList())
}
