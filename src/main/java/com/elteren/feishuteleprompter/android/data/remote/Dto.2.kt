package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    /**
     * Only subtitle and document may be absent from the JSON.
     */
    @Serializable
    data class CalendarSchedule(
        val id: String,
        val date: String,
        val time: String,
        val title: String,
        val subtitle: String = "",
        val documentId: String,
        val document: Document? = null,
    )

    /**
     * A missing schedules key decodes as an empty list.
     */
    @Serializable
    data class CalendarSchedulesResponse(
        val date: String,
        val schedules: List<CalendarSchedule> = emptyList(),
    )
}
