package com.elteren.feishuteleprompter.android.ui.calendar

import java.time.LocalDate
import java.time.YearMonth

// Monday-first grid, padded with neighbouring days to whole weeks.
internal fun buildCalendarDays(
    month: YearMonth,
    today: LocalDate,
    scheduledDates: Set<LocalDate>,
): List<CalendarDayUi> {
    val firstDay = month.atDay(1)
    // DayOfWeek.value is 1 for Monday, so a month starting on Wednesday gets 2 leading days.
    val leadingDays = firstDay.dayOfWeek.value - 1
    val gridStart = firstDay.minusDays(leadingDays.toLong())
    val visibleDays = month.lengthOfMonth() + leadingDays
    // Rounds up to whole weeks: 31 days plus 2 leading is 33, giving 35 cells.
    val totalCells = ((visibleDays + 6) / 7) * 7

    return List(totalCells) { index ->
        val date = gridStart.plusDays(index.toLong())
        CalendarDayUi(
            date = date,
            label = date.dayOfMonth.toString(),
            style = dayStyle(date, month, today, scheduledDates),
        )
    }
}

private fun dayStyle(
    date: LocalDate,
    month: YearMonth,
    today: LocalDate,
    scheduledDates: Set<LocalDate>,
): CalendarDayStyle = when {
    // Order matters: out-of-month days stay Previous even when scheduled, and a scheduled today
    // shows Accent, not Today.
    YearMonth.from(date) != month -> CalendarDayStyle.Previous
    scheduledDates.contains(date) -> CalendarDayStyle.Accent
    date == today -> CalendarDayStyle.Today
    date.isBefore(today) -> CalendarDayStyle.Dark
    else -> CalendarDayStyle.Light
}

internal fun chineseText(dayOfWeek: java.time.DayOfWeek): String = when (dayOfWeek) {
    java.time.DayOfWeek.MONDAY -> "周一"
    java.time.DayOfWeek.TUESDAY -> "周二"
    java.time.DayOfWeek.WEDNESDAY -> "周三"
    java.time.DayOfWeek.THURSDAY -> "周四"
    java.time.DayOfWeek.FRIDAY -> "周五"
    java.time.DayOfWeek.SATURDAY -> "周六"
    java.time.DayOfWeek.SUNDAY -> "周日"
}
