/*
 * Keeps the calendar screen's state in one StateFlow and updates it from two repository streams
 * and from user actions. The sync-config stream records the latest stored config and refreshes the
 * settings form only while the dialog is closed and not saving. Each document-stream emission
 * reloads the visible month's marked dates and the selected day's schedule list. User actions
 * launch coroutines that run the same two loaders, which share the isLoading and errorMessage
 * fields. The top-level functions below build the Monday-first grid and pick each cell's style.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore.FeishuSyncConfig
import com.elteren.feishuteleprompter.android.data.repository.DocumentRepository
import java.time.LocalDate
import java.time.YearMonth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CalendarViewModel @Inject constructor(
    private val repository: DocumentRepository
) : ViewModel() {

    /**
     * Read once at construction and used only for the initial month and selected date.
     */
    private val today = LocalDate.now()
    /**
     * The last config emitted by the store or saved here; it holds default values until the first
     * emission. It is used to reset the form and to carry over the fields the form does not edit.
     */
    private var latestLocalConfig = FeishuSyncConfig()

    private val _uiState =
        MutableStateFlow(
            CalendarUiState(
                visibleMonth = YearMonth.from(today),
                selectedDate = today
            )
        )
    val uiState: StateFlow<CalendarUiState> = _uiState

    init {
        viewModelScope.launch {
            // latestLocalConfig is updated on every emission, even while the dialog is open, so
            // the next open or close resets the form to fresh values.
            repository.observeFeishuSyncConfig().collect { config ->
                latestLocalConfig = config
                // Leave the form untouched while the user is editing or saving it.
                _uiState.update { state ->
                    if (!state.showFeishuSettings && !state.isSavingFeishuConfig) {
                        state.copy(feishuConfigForm = FeishuConfigForm.fromConfig(config))
                    } else {
                        state
                    }
                }
            }
        }

        // Any change to the stored documents reloads the visible month and the selected day.
        viewModelScope.launch {
            // The emitted value is ignored; the month and date are read from the state at the time
            // of each emission. Both loads finish before the next emission is handled.
            repository.observeAll().collect {
                val state = _uiState.value
                refreshMonth(state.visibleMonth)
                loadScheduleForDate(state.selectedDate)
            }
        }
    }

    /**
     * The old schedules and error are cleared at once, so the list does not show the previous
     * day's items while loading.
     */
    fun selectDate(date: LocalDate) {
        viewModelScope.launch {
            val targetMonth = YearMonth.from(date)
            _uiState.update {
                it.copy(
                    visibleMonth = targetMonth,
                    selectedDate = date,
                    schedules = emptyList(),
                    errorMessage = null
                )
            }

            // The month is refetched only when it differs from the last fetched one. loadedMonth
            // is also set on failure, so picking another date in a month whose load failed does
            // not retry it.
            if (targetMonth != _uiState.value.loadedMonth) {
                refreshMonth(targetMonth)
            }
            loadScheduleForDate(date)
        }
    }

    /** Pages the grid to another month; the selected date, and with it the header, stays. */
    fun showMonth(month: YearMonth) {
        viewModelScope.launch {
            // Unlike selectDate, this always refetches, even for the month already loaded.
            _uiState.update { it.copy(visibleMonth = month) }
            refreshMonth(month)
        }
    }

    /**
     * The form is rebuilt from latestLocalConfig, so edits left from an earlier open are dropped.
     */
    fun openFeishuSettings() {
        _uiState.update { state ->
            state.copy(
                showFeishuSettings = true,
                feishuConfigError = null,
                feishuConfigForm = FeishuConfigForm.fromConfig(latestLocalConfig)
            )
        }
    }

    /**
     * Resetting the form here discards unsaved edits. The collector in init fills it again on the
     * next config emission.
     */
    fun closeFeishuSettings() {
        _uiState.update { state ->
            state.copy(
                showFeishuSettings = false,
                feishuConfigError = null,
                feishuConfigForm = FeishuConfigForm.fromConfig(latestLocalConfig)
            )
        }
    }

    /**
     * The transform gets the current form as its receiver, for example { copy(appId = text) }.
     * MutableStateFlow.update may run it more than once under contention, so it should have no
     * side effects. Every edit clears the save error.
     */
    fun updateFeishuConfigForm(transform: FeishuConfigForm.() -> FeishuConfigForm) {
        _uiState.update { state ->
            state.copy(
                feishuConfigForm = state.feishuConfigForm.transform(),
                feishuConfigError = null
            )
        }
    }

    /**
     * Fields are checked in the order App ID, App Secret, folder URL. The first blank one, meaning
     * empty or whitespace only, sets the error and returns without launching a save.
     */
    fun saveFeishuSettings() {
        val form = _uiState.value.feishuConfigForm
        if (form.appId.isBlank()) {
            _uiState.update { it.copy(feishuConfigError = "请输入 App ID") }
            return
        }
        if (form.appSecret.isBlank()) {
            _uiState.update { it.copy(feishuConfigError = "请输入 App Secret") }
            return
        }
        if (form.driveFolderUrl.isBlank()) {
            _uiState.update { it.copy(feishuConfigError = "请输入飞书文件夹 URL") }
            return
        }

        // The backend and Feishu URLs, the verification token and the poll interval are carried
        // over from latestLocalConfig. The doc token, doc URL and folder token are written as
        // empty strings, and the trimmed form values fill the rest.
        val nextConfig = FeishuSyncConfig(
            backendBaseURL = latestLocalConfig.backendBaseURL,
            feishuBaseURL = latestLocalConfig.feishuBaseURL,
            appId = form.appId.trim(),
            appSecret = form.appSecret.trim(),
            docToken = "",
            docUrl = "",
            driveFolderToken = "",
            driveFolderUrl = form.driveFolderUrl.trim(),
            verificationToken = latestLocalConfig.verificationToken,
            pollMs = latestLocalConfig.pollMs
        )

        viewModelScope.launch {
            // While isSavingFeishuConfig is true, the config collector in init leaves the form
            // alone.
            _uiState.update {
                it.copy(
                    isSavingFeishuConfig = true,
                    feishuConfigError = null
                )
            }
            repository.saveFeishuSyncConfig(nextConfig)
                .onSuccess {
                    // Set directly so later form resets use the saved values even before the store
                    // emits them.
                    latestLocalConfig = nextConfig
                    _uiState.update { state ->
                        state.copy(
                            isSavingFeishuConfig = false,
                            showFeishuSettings = false,
                            feishuConfigError = null,
                            feishuConfigForm = FeishuConfigForm.fromConfig(nextConfig)
                        )
                    }
                    // Reads the state after the update above, so the current month and date are
                    // reloaded.
                    refreshMonth(_uiState.value.visibleMonth)
                    loadScheduleForDate(_uiState.value.selectedDate)
                }
                .onFailure { error ->
                    _uiState.update {
                        // The dialog stays open with the form unchanged, so the user can correct
                        // it and save again.
                        it.copy(
                            isSavingFeishuConfig = false,
                            feishuConfigError = error.localizedMessage ?: "保存飞书同步配置失败"
                        )
                    }
                }
        }
    }

    /**
     * Runs in the caller's coroutine and suspends until the repository answers. On failure the
     * month's marks are emptied, so no date in the grid shows as scheduled.
     */
    private suspend fun refreshMonth(month: YearMonth) {
        _uiState.update {
            it.copy(
                isLoading = true,
                errorMessage = null
            )
        }
        repository.getCalendarMonth(month)
            .onSuccess { updatedDates ->
                _uiState.update {
                    it.copy(
                        loadedMonth = month,
                        scheduledDates = updatedDates,
                        isLoading = false,
                        errorMessage = null
                    )
                }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        loadedMonth = month,
                        scheduledDates = emptySet(),
                        isLoading = false,
                        errorMessage = error.localizedMessage ?: "日历加载失败"
                    )
                }
            }
    }

    /**
     * Converts each repository item into a CalendarScheduleUi and adds one shared date label. On
     * failure the list is emptied.
     */
    private suspend fun loadScheduleForDate(date: LocalDate) {
        _uiState.update {
            it.copy(
                isLoading = true,
                errorMessage = null
            )
        }
        repository.getCalendarSchedules(date)
            .onSuccess { schedules ->
                val dateLabel = "%02d/%02d".format(date.monthValue, date.dayOfMonth)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        schedules = schedules.map { schedule ->
                            CalendarScheduleUi(
                                documentId = schedule.documentId,
                                title = schedule.title,
                                subtitle = schedule.subtitle,
                                time = schedule.time,
                                date = dateLabel
                            )
                        },
                        errorMessage = null
                    )
                }
            }
            .onFailure { error ->
                _uiState.update {
                    it.copy(
                        schedules = emptyList(),
                        isLoading = false,
                        errorMessage = error.localizedMessage ?: "台词列表加载失败"
                    )
                }
            }
    }
}

// Monday-first grid, padded with neighbouring days to whole weeks.
internal fun buildCalendarDays(
    month: YearMonth,
    today: LocalDate,
    scheduledDates: Set<LocalDate>,
): List<CalendarDayUi> {
    val firstDay = month.atDay(1)
    // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so there are 0 to 6 cells from the
    // previous month.
    val leadingDays = firstDay.dayOfWeek.value - 1
    val gridStart = firstDay.minusDays(leadingDays.toLong())
    val visibleDays = month.lengthOfMonth() + leadingDays
    // Rounds up to whole weeks. A 31-day month starting on Wednesday has 2 leading cells, giving
    // 33 and then 35 cells, with 2 days of the next month. A month of 31 days starting on Sunday
    // needs 42 cells.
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

/**
 * The order of checks sets precedence. Every cell outside the month, including the days after it,
 * gets Previous even if it is scheduled. A scheduled date gets Accent even when it is today. After
 * that comes today, then past days as Dark and future days as Light.
 */
private fun dayStyle(
    date: LocalDate,
    month: YearMonth,
    today: LocalDate,
    scheduledDates: Set<LocalDate>,
): CalendarDayStyle = when {
    YearMonth.from(date) != month -> CalendarDayStyle.Previous
    scheduledDates.contains(date) -> CalendarDayStyle.Accent
    date == today -> CalendarDayStyle.Today
    date.isBefore(today) -> CalendarDayStyle.Dark
    else -> CalendarDayStyle.Light
}

/**
 * Gives the Chinese short weekday name used in weekdayText. The when covers every enum value, so
 * no else branch is needed.
 */
internal fun chineseText(dayOfWeek: java.time.DayOfWeek): String = when (dayOfWeek) {
    java.time.DayOfWeek.MONDAY -> "周一"
    java.time.DayOfWeek.TUESDAY -> "周二"
    java.time.DayOfWeek.WEDNESDAY -> "周三"
    java.time.DayOfWeek.THURSDAY -> "周四"
    java.time.DayOfWeek.FRIDAY -> "周五"
    java.time.DayOfWeek.SATURDAY -> "周六"
    java.time.DayOfWeek.SUNDAY -> "周日"
}
