/*
 * One calendar grid cell: its date, the day-of-month label and its style.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import java.time.LocalDate

data class CalendarDayUi(
    val date: LocalDate,
    val label: String,
    val style: CalendarDayStyle,
)
