/*
 * Immutable calendar screen state. The header texts come from selectedDate, while the day grid
 * comes from visibleMonth, so paging to another month leaves the header unchanged. loadedMonth
 * records which month scheduledDates was last fetched for.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

data class CalendarUiState(
    val visibleMonth: YearMonth,
    val selectedDate: LocalDate,
    val loadedMonth: YearMonth? = null,
    val scheduledDates: Set<LocalDate> = emptySet(),
    val schedules: List<CalendarScheduleUi> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val showFeishuSettings: Boolean = false,
    val isSavingFeishuConfig: Boolean = false,
    val feishuConfigError: String? = null,
    val feishuConfigForm: FeishuConfigForm = FeishuConfigForm(),
) {
    val monthText: String = "${selectedDate.monthValue}月"
    val monthEnglishText: String = selectedDate.month
        .getDisplayName(TextStyle.FULL, Locale.US)
        .uppercase(Locale.US)
    val yearText: String = selectedDate.year.toString()
    val dayText: String = selectedDate.dayOfMonth.toString()
    /**
     * A Monday gives "周一  Mon", with two spaces between the parts.
     */
    val weekdayText: String = "${chineseText(selectedDate.dayOfWeek)}  ${
        selectedDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US)
    }"
    /**
     * This is computed in the initializer, so every copy() rebuilds the whole grid and reads
     * today's date again.
     */
    val days: List<CalendarDayUi> = buildCalendarDays(
        month = visibleMonth,
        today = LocalDate.now(),
        scheduledDates = scheduledDates,
    )
}
