/*
 * Unit-checks the calendar's month grid builder and the Feishu settings form's validation in
 * CalendarViewModel. buildCalendarDays is given a month, a today and a set of scheduled days, and
 * the test reads back each cell's date and style. The form test builds the view model by hand over
 * a real database, config store and backend API, and only calls paths that stop at validation.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository
import com.elteren.feishuteleprompter.android.di.AppModule
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The calendar's grid rules and the settings form's validation (no request is made on these paths). */
@RunWith(RobolectricTestRunner::class)
class CalendarRulesTest {
    @Test
    fun gridIsMondayFirstWholeWeeksWithStylesInPriorityOrder() {
        val today = LocalDate.of(2026, 4, 15)
        val scheduled = setOf(today, LocalDate.of(2026, 3, 31), LocalDate.of(2026, 4, 20))
        // Maps each cell's date to its style; the dates are distinct, so the map size is the cell
        // count.
        val days = buildCalendarDays(YearMonth.of(2026, 4), today, scheduled).associate { it.date to it.style }
        // The month starts on a Wednesday and the grid pads it to Monday-first whole weeks: 35
        // cells, five weeks.
        assertEquals(35, days.size)
        // The first cell is the Monday before the month's first day.
        assertEquals(LocalDate.of(2026, 3, 30), days.keys.first())
        // Reads, in order: a scheduled day outside the month stays Previous, a scheduled today is
        // Accent, a scheduled later day is Accent, yesterday is Dark, tomorrow is Light, and a
        // trailing day of the next month is Previous.
        assertEquals(
            listOf(CalendarDayStyle.Previous, CalendarDayStyle.Accent, CalendarDayStyle.Accent, CalendarDayStyle.Dark, CalendarDayStyle.Light, CalendarDayStyle.Previous),
            listOf("03-31", "04-15", "04-20", "04-14", "04-16", "05-03").map { days.getValue(LocalDate.parse("2026-$it")) },
        )
        // Without a schedule on it, today gets its own Today style.
        assertEquals(CalendarDayStyle.Today, buildCalendarDays(YearMonth.of(2026, 4), today, emptySet()).single { it.date == today }.style)
        // February 2027 starts on a Monday and has 28 days: exactly four weeks.
        assertEquals(28, buildCalendarDays(YearMonth.of(2027, 2), today, emptySet()).size)
    }

    @Test
    fun settingsFormReportsFirstBlankFieldAndAnEditClearsIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val store = FeishuSyncConfigStore(context)
        // Built without Hilt, from AppModule's database and backend API over the same config
        // store.
        val viewModel = CalendarViewModel(
            DocumentRepository(AppModule.provideDatabase(context).documentDao(), store, AppModule.provideBackendApi(store)),
        )
        viewModel.openFeishuSettings()
        // An all-space secret counts as blank, so it is the first field reported even though appId
        // is filled.
        viewModel.updateFeishuConfigForm { FeishuConfigForm(appId = "cli", appSecret = "  ") }
        viewModel.saveFeishuSettings()
        assertEquals("请输入 App Secret", viewModel.uiState.value.feishuConfigError)
        // Editing the form clears the previous error at once, before any save.
        viewModel.updateFeishuConfigForm { copy(appSecret = "secret", driveFolderUrl = " ") }
        assertNull(viewModel.uiState.value.feishuConfigError)
        // With the secret filled, the next blank field reported is the folder URL.
        viewModel.saveFeishuSettings()
        assertEquals("请输入飞书文件夹 URL", viewModel.uiState.value.feishuConfigError)
    }
}
