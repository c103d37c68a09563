/*
 * Edits one document from EditorViewModel's uiState. Typing goes to onTitleChange and
 * onContentChange, and Save calls save(). When state.saved becomes true, the screen reports it
 * through onSaved so the caller can navigate. The body shows loading text, the two fields, or
 * nothing, depending on isLoading and exists.
 */
package com.elteren.feishuteleprompter.android.ui.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elteren.feishuteleprompter.android.R
import com.elteren.feishuteleprompter.android.ui.theme.homeTextFieldColors
import com.elteren.feishuteleprompter.android.ui.theme.HomeMutedText
import com.elteren.feishuteleprompter.android.ui.theme.HomeSoftFill
import com.elteren.feishuteleprompter.android.ui.theme.HomeText

/**
 * Edits one document's title and content; the view model loads it by the route's id.
 */
@Composable
fun EditorScreen(
    documentId: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    viewModel: EditorViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()

    // Keyed on saved, so it runs when saved changes and calls onSaved only when the new value is
    // true. Later recompositions with saved still true do not call onSaved again.
    LaunchedEffect(state.saved) {
        if (state.saved) onSaved()
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(16.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text(stringResource(R.string.back), color = HomeText) }
                Text(
                    text = stringResource(R.string.nav_editor),
                    modifier = Modifier.weight(1f),
                    color = HomeText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                // Save needs a loaded document and no save running. It stays disabled while
                // loading, and when the document does not exist.
                val canSave = state.exists && !state.isSaving
                TextButton(onClick = { viewModel.save() }, enabled = canSave) {
                    Text(
                        text = stringResource(R.string.save),
                        color = if (canSave) HomeText else HomeMutedText,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The error line sits above the body, so it is shown even when the document failed to
            // load and no fields appear.
            state.error?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = Color(0xFFD93025),
                    fontSize = 14.sp,
                )
            }
            when {
                // Loading is checked first, so a state with both isLoading and exists still shows
                // only the loading text. When neither is true, only the header and any error are
                // shown.
                state.isLoading -> Text(
                    text = stringResource(R.string.loading),
                    modifier = Modifier.padding(top = 24.dp),
                    color = HomeMutedText,
                )
                state.exists -> {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The title is kept to one line. Edits go straight to the view model, which
                    // holds the text.
                    TextField(
                        value = state.title,
                        onValueChange = viewModel::onTitleChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp)),
                        textStyle = TextStyle(color = HomeText, fontSize = 18.sp, fontWeight = FontWeight.Bold),
                        placeholder = { Text(stringResource(R.string.enter_title), color = HomeMutedText) },
                        singleLine = true,
                        colors = homeTextFieldColors(),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // weight(1f) gives the content field all the height the column has left, which
                    // keeps the character count pinned below it.
                    TextField(
                        value = state.content,
                        onValueChange = viewModel::onContentChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clip(RoundedCornerShape(18.dp)),
                        textStyle = TextStyle(color = HomeText, fontSize = 17.sp, lineHeight = 26.sp),
                        placeholder = { Text(stringResource(R.string.enter_content), color = HomeMutedText) },
                        colors = homeTextFieldColors(),
                    )
                    // Counts String.length, which is UTF-16 units. For example, an emoji made of a
                    // surrogate pair counts as 2 and a Chinese character as 1.
                    Text(
                        text = stringResource(R.string.character_count, state.content.length),
                        modifier = Modifier.padding(top = 6.dp),
                        color = HomeMutedText,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
