/*
 * Reads a leading four-digit month-day prefix from a title and builds that date in the given year;
 * isInMonth passes the month's own year, so a title counts only when that date exists and falls in
 * that month.
 */
package com.elteren.feishuteleprompter.android.domain.calendar

import java.time.DateTimeException
import java.time.LocalDate
import java.time.YearMonth

object CalendarTitleDateParser {
    private val prefixPattern = Regex("""^(\d{2})(\d{2})""")

    fun parse(title: String, year: Int): LocalDate? {
        // The pattern is anchored and only leading spaces are skipped, so "  0315 Review" gives
        // March 15, while "Review 0315" or "315" gives null.
        val match = prefixPattern.find(title.trimStart()) ?: return null
        val month = match.groupValues[1].toIntOrNull() ?: return null
        val day = match.groupValues[2].toIntOrNull() ?: return null
        return try {
            // An impossible prefix such as "1340" or "0230" throws here and becomes null.
            LocalDate.of(year, month, day)
        } catch (_: DateTimeException) {
            null
        }
    }

    fun isInMonth(title: String, month: YearMonth): Boolean {
        val day = parse(title, month.year) ?: return false
        return YearMonth.from(day) == month
    }
}
