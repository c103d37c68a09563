/*
 * Draws the calendar route from CalendarViewModel's uiState flow. Every tap calls a view-model
 * method: showMonth, selectDate, openFeishuSettings, updateFeishuConfigForm, saveFeishuSettings or
 * closeFeishuSettings. The screen then redraws from the next state, so the screen itself holds no
 * calendar data. The settings panel is drawn after the scrolling column in the same Box, so it
 * covers the column, and while it shows, the back key closes it. The day grid shows state.days in
 * rows of seven under Monday-to-Sunday labels, so the cells line up with the labels only if the
 * list starts on a Monday column.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elteren.feishuteleprompter.android.R
import com.elteren.feishuteleprompter.android.ui.theme.homeTextFieldColors
import com.elteren.feishuteleprompter.android.ui.theme.FeishuAccent
import com.elteren.feishuteleprompter.android.ui.theme.HomeMutedText
import com.elteren.feishuteleprompter.android.ui.theme.HomeSoftFill
import com.elteren.feishuteleprompter.android.ui.theme.HomeText

/**
 * Month calendar of the scripts (days whose titles start with their MMDD are marked), the selected
 * day's scripts, and the Feishu sync settings form.
 */
@Composable
fun CalendarScreen(
    autoShowFeishuConfig: Boolean,
    onBackToLibrary: () -> Unit,
    onOpenDocument: (String) -> Unit,
    viewModel: CalendarViewModel = hiltViewModel(),
) {
    // Each emission of uiState recomposes the whole screen with the new snapshot.
    val state by viewModel.uiState.collectAsState()

    // Opens the form once per visit of the route, not again when coming back to it.
    var autoShown by rememberSaveable { mutableStateOf(false) }
    // The effect is keyed on the flag, so it runs again only when the flag's value changes. When
    // the flag is false, it does nothing. autoShown is set before the panel opens, so a rerun with
    // the flag still true does not open the panel again.
    LaunchedEffect(autoShowFeishuConfig) {
        if (autoShowFeishuConfig && !autoShown) {
            autoShown = true
            viewModel.openFeishuSettings()
        }
    }
    // Enabled only while the panel shows. Otherwise back presses go to normal navigation, not to
    // closeFeishuSettings.
    BackHandler(enabled = state.showFeishuSettings) { viewModel.closeFeishuSettings() }

    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The whole column scrolls as one unit, because the header, the grid and an unbounded
            // schedule list together can be taller than the screen.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onBackToLibrary) {
                        Text(stringResource(R.string.back), color = HomeText)
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    TextButton(onClick = viewModel::openFeishuSettings) {
                        Text(stringResource(R.string.feishu_sync), color = HomeText, fontWeight = FontWeight.Bold)
                    }
                }
                CalendarHeader(state)
                Spacer(modifier = Modifier.height(12.dp))
                // The new month is computed from the month shown now. For example, month 1 minus
                // one month gives month 12 of the year before, and the view model receives that
                // month.
                MonthPager(
                    state = state,
                    onPrevious = { viewModel.showMonth(state.visibleMonth.minusMonths(1)) },
                    onNext = { viewModel.showMonth(state.visibleMonth.plusMonths(1)) },
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A tap passes the cell's date to selectDate. The selected ring comes back through
                // state.selectedDate, not from local state.
                CalendarGrid(state = state, onSelect = viewModel::selectDate)
                Spacer(modifier = Modifier.height(16.dp))
                ScheduleList(state = state, onOpenDocument = onOpenDocument)
            }
            // Drawn last inside the Box, so the panel and its dimmed backdrop sit on top of the
            // scrolling column.
            if (state.showFeishuSettings) {
                FeishuSettingsPanel(
                    form = state.feishuConfigForm,
                    error = state.feishuConfigError,
                    saving = state.isSavingFeishuConfig,
                    onChange = viewModel::updateFeishuConfigForm,
                    onSave = viewModel::saveFeishuSettings,
                    onClose = viewModel::closeFeishuSettings,
                )
            }
        }
    }
}

/**
 * Shows only strings that the state has already formatted. Nothing is computed from dates here.
 */
@Composable
private fun CalendarHeader(state: CalendarUiState) {
    Row(verticalAlignment = Alignment.Bottom) {
        Text(text = state.dayText, color = HomeText, fontSize = 44.sp, fontWeight = FontWeight.Black)
        Spacer(modifier = Modifier.width(10.dp))
        Column {
            Text(text = state.weekdayText, color = HomeMutedText, fontSize = 13.sp)
            Row {
                Text(text = state.monthText, color = HomeText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = state.monthEnglishText, color = HomeMutedText, fontSize = 16.sp)
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = state.yearText, color = HomeMutedText, fontSize = 16.sp)
            }
        }
    }
}

@Composable
private fun MonthPager(state: CalendarUiState, onPrevious: () -> Unit, onNext: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onPrevious) { Text(stringResource(R.string.previous_month), color = HomeText) }
        // calendar_month_title is filled with the visible month's year and its month number from 1
        // to 12.
        Text(
            text = stringResource(R.string.calendar_month_title, state.visibleMonth.year, state.visibleMonth.monthValue),
            modifier = Modifier.weight(1f),
            color = HomeText,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        TextButton(onClick = onNext) { Text(stringResource(R.string.next_month), color = HomeText) }
    }
}

/**
 * Seven labels, one per grid column, running from Monday to Sunday.
 */
private val weekdayLabels = listOf("一", "二", "三", "四", "五", "六", "日")

@Composable
private fun CalendarGrid(state: CalendarUiState, onSelect: (java.time.LocalDate) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth()) {
            weekdayLabels.forEach { label ->
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = HomeMutedText,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Each chunk of seven days becomes one row of cells with equal weight. For example, 42
        // days give six full rows.
        state.days.chunked(7).forEach { week ->
            Row(modifier = Modifier.fillMaxWidth()) {
                week.forEach { day ->
                    CalendarDayCell(
                        day = day,
                        selected = day.date == state.selectedDate,
                        onClick = { onSelect(day.date) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun CalendarDayCell(
    day: CalendarDayUi,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Maps each style to a fill and a text color. Only Accent and Today days get a visible fill,
    // and days of the previous month use a fixed light grey text.
    val (fill, textColor) = when (day.style) {
        CalendarDayStyle.Previous -> Color.Transparent to Color(0xFFCCCCCC)
        CalendarDayStyle.Dark -> Color.Transparent to HomeText
        CalendarDayStyle.Light -> Color.Transparent to HomeMutedText
        CalendarDayStyle.Accent -> FeishuAccent to Color.White
        CalendarDayStyle.Today -> HomeSoftFill to HomeText
    }
    // Order matters here. aspectRatio makes the cell square. The padding comes before clip, which
    // leaves a gap between circles. clip comes before background and clickable, so both the fill
    // and the ripple are circular. The selection ring is added on top of any style, so a selected
    // Accent day shows both its fill and the ring.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .padding(3.dp)
            .clip(CircleShape)
            .background(fill)
            .then(if (selected) Modifier.border(2.dp, HomeText, CircleShape) else Modifier)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Only today's label is drawn in the heaviest weight.
        Text(
            text = day.label,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = if (day.style == CalendarDayStyle.Today) FontWeight.Black else FontWeight.Normal,
        )
    }
}

@Composable
private fun ScheduleList(state: CalendarUiState, onOpenDocument: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The error line is shown above the list whether or not schedules are present.
        state.errorMessage?.let { message ->
            Text(text = message, color = Color(0xFFD93025), fontSize = 13.sp)
            Spacer(modifier = Modifier.height(8.dp))
        }
        // When there are no schedules, this line shows the loading text while isLoading is true,
        // and the empty message after loading ends.
        if (state.schedules.isEmpty()) {
            Text(
                text = stringResource(if (state.isLoading) R.string.loading else R.string.no_schedules),
                color = HomeMutedText,
                fontSize = 14.sp,
            )
        }
        // Each card opens its script by passing schedule.documentId up to the route's
        // onOpenDocument.
        state.schedules.forEach { schedule ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(HomeSoftFill)
                    .clickable { onOpenDocument(schedule.documentId) }
                    .padding(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = schedule.date, color = HomeMutedText, fontSize = 12.sp)
                    // When the time is blank, both the spacer and the time are left out, so the
                    // date stands alone.
                    if (schedule.time.isNotBlank()) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = schedule.time, color = HomeMutedText, fontSize = 12.sp)
                    }
                }
                Text(text = schedule.title, color = HomeText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // A blank subtitle takes no space. A longer one is cut to two lines.
                if (schedule.subtitle.isNotBlank()) {
                    Text(text = schedule.subtitle, color = HomeMutedText, fontSize = 13.sp, maxLines = 2)
                }
            }
        }
    }
}

/**
 * onChange takes a transform of the form, not a new form. The view model applies it to the form it
 * currently holds, so each field changes only its own property.
 */
@Composable
private fun FeishuSettingsPanel(
    form: FeishuConfigForm,
    error: String?,
    saving: Boolean,
    onChange: (FeishuConfigForm.() -> FeishuConfigForm) -> Unit,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // The dimmed full-screen backdrop closes the panel when tapped outside the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x66000000))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White)
                // Swallows taps so they do not reach the backdrop that closes the panel.
                .clickable(enabled = true, onClick = {})
                .padding(20.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onClose) { Text(stringResource(R.string.cancel), color = HomeText) }
                Text(
                    text = stringResource(R.string.feishu_settings_title),
                    modifier = Modifier.weight(1f),
                    color = HomeText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                // Save is disabled while a save is running, so the request cannot be sent twice.
                TextButton(onClick = onSave, enabled = !saving) {
                    Text(stringResource(R.string.save), color = if (saving) HomeMutedText else HomeText, fontWeight = FontWeight.Bold)
                }
            }
            Text(text = stringResource(R.string.sync_feishu_subtitle), color = HomeMutedText, fontSize = 13.sp)
            Spacer(modifier = Modifier.height(12.dp))
            // Each field hands back a copy with just its own property replaced, such as appId
            // here.
            FormField(R.string.feishu_app_id, form.appId) { value -> onChange { copy(appId = value) } }
            // The secret is masked as it is typed, but it is still kept in the form as plain text.
            FormField(R.string.feishu_app_secret, form.appSecret, secret = true) { value -> onChange { copy(appSecret = value) } }
            FormField(R.string.feishu_folder_url, form.driveFolderUrl) { value -> onChange { copy(driveFolderUrl = value) } }
            // A save error appears below the fields, inside the card.
            error?.let { message ->
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = message, color = Color(0xFFD93025), fontSize = 13.sp)
            }
        }
    }
}

/**
 * Every field is single-line and its keyboard action is Next, which moves focus on to the field
 * below.
 */
@Composable
private fun FormField(labelRes: Int, value: String, secret: Boolean = false, onValueChange: (String) -> Unit) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(14.dp)),
        label = { Text(stringResource(labelRes), color = HomeMutedText) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        colors = homeTextFieldColors(),
    )
}
