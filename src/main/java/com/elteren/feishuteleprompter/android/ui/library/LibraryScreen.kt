/*
 * Builds the library route as one two-column LazyVerticalGrid. It holds a full-width header, an
 * empty-state row when needed, then for each group a full-width title followed by one card per
 * document. Data comes from LibraryViewModel.uiState. One-off events are collected with a
 * LibraryEventCollector built from the two navigation callbacks. The add and delete dialogs are
 * switched by local remember state, not by the view model. Grid content, keys, spans and click
 * actions are passed as objects such as LibraryHeaderItem, ItemsKeyAt and DocumentOpenAction. The
 * header, group title and empty state are drawn by the private bodies through the LibraryHeader,
 * GroupTitle and EmptyState functions.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.elteren.feishuteleprompter.android.R
import com.elteren.feishuteleprompter.android.data.local.entity.TeleprompterDocumentEntity
import com.elteren.feishuteleprompter.android.ui.theme.homeTextFieldColors
import com.elteren.feishuteleprompter.android.ui.theme.HomeMutedText
import com.elteren.feishuteleprompter.android.ui.theme.HomeSoftFill
import com.elteren.feishuteleprompter.android.ui.theme.HomeText
import kotlinx.coroutines.delay

/**
 * Document library: header with search, source filter, connection status, sync and add; the
 * documents grouped by age; the add and delete dialogs.
 */
@Composable
fun LibraryScreen(
    onCreateDocument: (String) -> Unit,
    onOpenCalendarSettings: () -> Unit,
    viewModel: LibraryViewModel = hiltViewModel(),
) {
    // Kept as a State holder rather than a by-delegate, so the same holder can be given to
    // LibraryHeaderItem and LibraryEmptyStateItem, which read its value themselves.
    val uiState = viewModel.uiState.collectAsState()
    // These flags live only while this composable stays in composition. They are not part of the
    // view model's state.
    val showAddDialog = remember { mutableStateOf(false) }
    val documentToDelete = remember { mutableStateOf<TeleprompterDocumentEntity?>(null) }

    // Keyed on the view model, so events are collected once for each view model instance, and the
    // collection is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(LibraryEventCollector(onCreateDocument, onOpenCalendarSettings))
    }
    // A finished sync's message replaces the connection status for a while, then goes back.
    val syncState = uiState.value.syncState
    // A new syncState cancels a pending delay. For example, if Running follows Success within
    // 4,000 ms, the Success status is never dismissed, and the Running message stays.
    LaunchedEffect(syncState) {
        if (syncState is LibraryViewModel.SyncState.Success || syncState is LibraryViewModel.SyncState.Failed) {
            delay(4_000)
            viewModel.dismissSyncStatus()
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        // With two fixed columns, maxLineSpan is 2, so rows given that span cover the full width.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        ) {
            item(
                key = "header",
                span = { GridItemSpan(maxLineSpan) },
                content = LibraryHeaderItem(viewModel, uiState, showAddDialog)
                    as @Composable LazyGridItemScope.() -> Unit,
            )
            // The empty-state row comes right after the header, above any groups.
            if (uiState.value.isEmpty) {
                item(
                    key = "empty",
                    span = { GridItemSpan(maxLineSpan) },
                    content = LibraryEmptyStateItem(uiState) as @Composable LazyGridItemScope.() -> Unit,
                )
            }
            // Group keys are built as "group:" plus the title, so group titles must be unique.
            // LazyVerticalGrid requires every key in the grid to be distinct.
            uiState.value.grouped.forEach { group ->
                item(
                    key = "group:${group.title}",
                    span = { GridItemSpan(maxLineSpan) },
                    content = GroupTitleItem(group) as @Composable LazyGridItemScope.() -> Unit,
                )
                val documents = group.documents
                // Documents are keyed by id, so ids must be unique across all groups. The span of
                // 1 puts two cards side by side in each row.
                items(
                    count = documents.size,
                    key = ItemsKeyAt({ (it as TeleprompterDocumentEntity).id }, documents),
                    span = ItemsSpanAt({ _, _ -> GridItemSpan(1) }, documents),
                    contentType = ItemsContentTypeAt(ItemsNullContentType, documents),
                ) { index ->
                    val document = documents[index]
                    // The border highlight follows selectedId in the state, so it moves when the
                    // view model selects another document.
                    DocumentCard(
                        document = document,
                        selected = document.id == uiState.value.selectedId,
                        onClick = DocumentOpenAction(viewModel, document, onCreateDocument),
                        onDelete = DocumentDeleteAction(document, documentToDelete),
                    )
                }
            }
        }
    }

    // The field states are remembered inside this branch, so closing the dialog drops them, and
    // each opening starts with empty title and content.
    if (showAddDialog.value) {
        val titleState = remember { mutableStateOf("") }
        val contentState = remember { mutableStateOf("") }
        val dismiss = { showAddDialog.value = false }
        // The platform width is turned off, so the Surface's fillMaxWidth with 16 dp side padding
        // sets the dialog's width.
        Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(460.dp)
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color.White,
            ) {
                // The content object is built and then invoked at once. trimmed is taken again
                // from the content state on each recomposition. onConfirm hides the dialog before
                // it asks the view model to create the document.
                AddDocumentDialogContent(
                    onDismiss = dismiss,
                    onConfirm = { title, content ->
                        showAddDialog.value = false
                        viewModel.createDocument(title, content)
                    },
                    trimmed = contentState.value.trim(),
                    titleState = titleState,
                    contentState = contentState,
                )()
            }
        }
    }

    // A non-null document here shows the confirmation. Confirming clears it first and then deletes
    // that same document.
    documentToDelete.value?.let { document ->
        AlertDialog(
            onDismissRequest = { documentToDelete.value = null },
            title = { Text(stringResource(R.string.delete_confirm_title)) },
            text = { Text(stringResource(R.string.delete_confirm_message)) },
            confirmButton = {
                TextButton(onClick = {
                    documentToDelete.value = null
                    viewModel.deleteDocument(document)
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { documentToDelete.value = null }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}

/** Header line under the search box: a sync message while one is shown, else the backend status. */
internal fun statusTextFor(
    syncState: LibraryViewModel.SyncState,
    connectionStatus: String,
): String = when (syncState) {
    // Success adds the count in full-width parentheses. For example, a count of 3 shows the
    // message followed by （3 篇）. Running and Failed show only their message, and Idle shows the
    // connection status.
    LibraryViewModel.SyncState.Idle -> connectionStatus
    is LibraryViewModel.SyncState.Running -> syncState.message
    is LibraryViewModel.SyncState.Success -> "${syncState.message}（${syncState.count} 篇）"
    is LibraryViewModel.SyncState.Failed -> syncState.message
}

/**
 * Only the color reflects empty input: with no text after trimming, the label is greyed out.
 */
@Composable
internal fun AddDocumentDialogConfirmLabel(trimmed: String) {
    Text(
        text = stringResource(R.string.confirm),
        color = if (trimmed.isNotEmpty()) HomeText else HomeMutedText,
        fontWeight = FontWeight.Bold,
    )
}

// Compiled-form entry points of the grid items (explicit composer and change flags), bridged to
// the composables below.

internal fun LibraryHeader(
    query: String,
    onQueryChange: (String) -> Unit,
    sourceFilter: LibraryViewModel.SourceFilter?,
    onToggleSourceFilter: (LibraryViewModel.SourceFilter) -> Unit,
    syncing: Boolean,
    status: String,
    onSyncClick: () -> Unit,
    onAddClick: () -> Unit,
    `$composer`: Composer,
    `$changed`: Int,
) {
    (libraryHeaderBody as ComposableLambda).invoke(
        query, onQueryChange, sourceFilter, onToggleSourceFilter, syncing, status, onSyncClick, onAddClick,
        `$composer`, `$changed`,
    )
}

/**
 * Calls groupTitleBody with the caller's composer and change flags, so the title is composed in
 * place.
 */
internal fun GroupTitle(group: LibraryViewModel.DocumentGroup, `$composer`: Composer, `$changed`: Int) {
    (groupTitleBody as ComposableLambda).invoke(group, `$composer`, `$changed`)
}

/**
 * Calls emptyStateBody in the same way, passing along whether a search query is active.
 */
internal fun EmptyState(hasQuery: Boolean, `$composer`: Composer, `$changed`: Int) {
    (emptyStateBody as ComposableLambda).invoke(hasQuery, `$composer`, `$changed`)
}

/**
 * Forwards all eight header arguments, in order, to LibraryHeaderContent.
 */
private val libraryHeaderBody: @Composable (
    String, (String) -> Unit, LibraryViewModel.SourceFilter?, (LibraryViewModel.SourceFilter) -> Unit,
    Boolean, String, () -> Unit, () -> Unit,
) -> Unit = { query, onQueryChange, sourceFilter, onToggleSourceFilter, syncing, status, onSyncClick, onAddClick ->
    LibraryHeaderContent(query, onQueryChange, sourceFilter, onToggleSourceFilter, syncing, status, onSyncClick, onAddClick)
}

private val groupTitleBody: @Composable (LibraryViewModel.DocumentGroup) -> Unit = { group ->
    Text(
        text = group.title,
        modifier = Modifier.padding(top = 8.dp),
        color = HomeText,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * With a query, it shows the no-results message. Without one, it shows the no-documents message
 * and the hint to create a script.
 */
private val emptyStateBody: @Composable (Boolean) -> Unit = { hasQuery ->
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(if (hasQuery) R.string.no_search_results else R.string.no_documents),
            color = HomeText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        if (!hasQuery) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(text = stringResource(R.string.create_hint), color = HomeMutedText, fontSize = 13.sp)
        }
    }
}

@Composable
private fun LibraryHeaderContent(
    query: String,
    onQueryChange: (String) -> Unit,
    sourceFilter: LibraryViewModel.SourceFilter?,
    onToggleSourceFilter: (LibraryViewModel.SourceFilter) -> Unit,
    syncing: Boolean,
    status: String,
    onSyncClick: () -> Unit,
    onAddClick: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.my_documents),
                modifier = Modifier.weight(1f),
                color = HomeText,
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
            )
            // The sync button is disabled while a sync is running, so a second sync cannot start
            // on top of it.
            TextButton(onClick = onSyncClick, enabled = !syncing) {
                Text(stringResource(R.string.sync_feishu_docs), color = if (syncing) HomeMutedText else HomeText)
            }
            TextButton(onClick = onAddClick) {
                Text(stringResource(R.string.add_script), color = HomeText, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp)),
            placeholder = { Text(stringResource(R.string.search_my_scripts), color = HomeMutedText) },
            singleLine = true,
            colors = homeTextFieldColors(),
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each chip hands its own filter to the toggle callback. A null current filter leaves
            // both chips unselected.
            SourceFilterChip(R.string.local, LibraryViewModel.SourceFilter.LOCAL, sourceFilter, onToggleSourceFilter)
            Spacer(modifier = Modifier.width(8.dp))
            SourceFilterChip(R.string.feishu, LibraryViewModel.SourceFilter.FEISHU, sourceFilter, onToggleSourceFilter)
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = status, color = HomeMutedText, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun SourceFilterChip(
    labelRes: Int,
    filter: LibraryViewModel.SourceFilter,
    current: LibraryViewModel.SourceFilter?,
    onToggle: (LibraryViewModel.SourceFilter) -> Unit,
) {
    val selected = current == filter
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) HomeText else HomeSoftFill)
            .clickable { onToggle(filter) }
            .padding(horizontal = 14.dp, vertical = 6.dp),
    ) {
        Text(
            text = stringResource(labelRes),
            color = if (selected) Color.White else HomeText,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The source accent colors the dot, the source label and, when the card is selected, its border.
 */
@Composable
private fun DocumentCard(
    document: TeleprompterDocumentEntity,
    selected: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    val accent = Color(document.sourceAccent())
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(HomeSoftFill)
            .then(if (selected) Modifier.border(2.dp, accent, RoundedCornerShape(18.dp)) else Modifier)
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(accent),
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = document.sourceTitle(),
                modifier = Modifier.weight(1f),
                color = accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(text = document.dateChipText(), color = HomeMutedText, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = document.displayTitle(),
            color = HomeText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // When the excerpt is blank, the raw content is shown in its place, cut to three lines.
        Text(
            text = document.excerpt.ifBlank { document.content },
            color = HomeMutedText,
            fontSize = 13.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = document.ownerText(), color = HomeMutedText, fontSize = 11.sp, maxLines = 1)
                Text(text = document.formattedUpdatedAt(), color = HomeMutedText, fontSize = 11.sp, maxLines = 1)
            }
            // Delete only hands the document to the confirmation dialog. Nothing is removed until
            // the user confirms.
            IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                Icon(
                    imageVector = LibraryIcons.trashCan,
                    contentDescription = stringResource(R.string.delete),
                    modifier = Modifier.size(18.dp),
                    tint = HomeMutedText,
                )
            }
        }
    }
}
