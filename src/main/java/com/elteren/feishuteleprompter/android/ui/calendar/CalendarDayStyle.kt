/*
 * The visual categories a calendar grid cell can take, chosen by dayStyle.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

enum class CalendarDayStyle {
    Previous,
    Dark,
    Light,
    Accent,
    Today
}
