/*
 * One row in the day's schedule list; date holds an MM/dd label and defaults to empty.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

data class CalendarScheduleUi(
    val documentId: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val date: String = "",
)
