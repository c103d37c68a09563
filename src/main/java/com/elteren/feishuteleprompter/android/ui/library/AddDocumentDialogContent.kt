/*
 * Renders the body of an add-script dialog: a header row with cancel, heading and confirm buttons,
 * a character count, then a title field and a content field. Both fields write each edit straight
 * into caller-owned MutableState, so the caller sees the text as it is typed. Confirm passes the
 * two current values to onConfirm. The confirm button's enabled state and label come from trimmed,
 * which this class receives as a plain value, so they change only when the caller builds a new
 * instance with a new value.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elteren.feishuteleprompter.android.R
import com.elteren.feishuteleprompter.android.ui.theme.HomeMutedText
import com.elteren.feishuteleprompter.android.ui.theme.HomeSoftFill
import com.elteren.feishuteleprompter.android.ui.theme.HomeText

/**
 * Holds no state of its own. trimmed is fixed for the life of the instance, while titleState and
 * contentState are read at composition and click time, so they stay current.
 */
internal class AddDocumentDialogContent(
    private val onDismiss: () -> Unit,
    private val onConfirm: (String, String) -> Unit,
    private val trimmed: String,
    private val titleState: MutableState<String>,
    private val contentState: MutableState<String>
) {

    /**
     * Declared as an operator so that a built instance is called like a composable function, for
     * example content().
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                Text(
                    text = stringResource(R.string.add_script),
                    color = HomeText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
                // remember keyed on onConfirm keeps one click lambda across recompositions until
                // onConfirm changes. The lambda reads both states when clicked, so it still sends
                // the latest text even though edits do not re-create it.
                TextButton(
                    onClick = remember(onConfirm) { { onConfirm(titleState.value, contentState.value) } },
                    enabled = trimmed.isNotEmpty()
                ) { AddDocumentDialogConfirmLabel(trimmed) }
            }
            // Counts the raw content length, spaces and newlines included, so "  hi" shows 4.
            // Reading contentState.value here recomposes the count on every edit.
            Text(
                text = stringResource(R.string.character_count, contentState.value.length),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = HomeMutedText,
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(12.dp))
            // A single-line field whose keyboard action is Next. Clip comes before background so
            // the fill takes the rounded shape, and transparent indicators leave no underline.
            TextField(
                value = titleState.value,
                onValueChange = { titleState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(HomeSoftFill)
                    .padding(2.dp),
                textStyle = TextStyle(color = HomeText, fontSize = 17.sp, fontWeight = FontWeight.Bold),
                placeholder = { Text(stringResource(R.string.enter_title), color = HomeMutedText) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                colors = TextFieldDefaults.colors(focusedTextColor = HomeText, unfocusedTextColor = HomeText, focusedContainerColor = HomeSoftFill, unfocusedContainerColor = HomeSoftFill, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
            )
            Spacer(modifier = Modifier.height(10.dp))
            // weight(1f) makes this field take the height left in the Column after the header,
            // count and title field. With no singleLine or imeAction set, Enter inserts line
            // breaks.
            TextField(
                value = contentState.value,
                onValueChange = { contentState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(18.dp))
                    .background(HomeSoftFill)
                    .padding(4.dp),
                textStyle = TextStyle(color = HomeText, fontSize = 17.sp, lineHeight = 26.sp),
                placeholder = { Text(stringResource(R.string.enter_content), color = HomeMutedText) },
                colors = TextFieldDefaults.colors(focusedTextColor = HomeText, unfocusedTextColor = HomeText, focusedContainerColor = HomeSoftFill, unfocusedContainerColor = HomeSoftFill, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
            )
        }
    }
}
