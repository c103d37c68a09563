/*
 * Edits a document from the prompter and follows the new text back through prompter and library,
 * all over the backend stub. A second test builds EditorViewModel through the activity's Hilt
 * factory with a route argument naming no document. It then checks the not-found state. The app
 * itself offers no way to such an id.
 */
package com.elteren.feishuteleprompter.android.ui.editor

import android.os.Bundle
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.elteren.feishuteleprompter.android.MainActivity
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import com.elteren.feishuteleprompter.android.testing.await
import com.elteren.feishuteleprompter.android.testing.awaitText
import com.elteren.feishuteleprompter.android.testing.viewText
import com.elteren.feishuteleprompter.android.testing.hiltViewModel
import com.elteren.feishuteleprompter.android.ui.library.LibraryViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Editor job: reached from the prompter's edit control. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EditorScreenTest {
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun editFromPrompterSavesAndLibraryAndPrompterShowNewText() {
        // Created through the library view model so the test starts from a known title and
        // content.
        compose.activity.hiltViewModel<LibraryViewModel>().createDocument("旧标题", "旧内容")
        compose.awaitText("旧标题")
        compose.onNodeWithText("旧标题").performClick()
        // The prompter draws its script in a TextView, so the content is read from classic views.
        compose.await { compose.activity.viewText().contains("旧内容") }
        compose.onNodeWithContentDescription("编辑").performClick()
        // Waits for the editor's 编辑 title text.
        compose.awaitText("编辑")
        // Each field is found by the text it currently holds, then replaced whole.
        compose.onNode(hasSetTextAction() and hasText("旧标题")).performTextReplacement("新标题")
        compose.onNode(hasSetTextAction() and hasText("旧内容")).performTextReplacement("新内容")
        compose.onNodeWithText("保存").performClick()
        // The editor's title is gone once saving returns to the prompter.
        compose.awaitText("编辑", present = false)
        compose.await { compose.activity.viewText().contains("新内容") }
        compose.onNodeWithText("新标题").assertExists()
        // Closing the prompter returns to the library, whose 我的台词 heading shows it is back.
        compose.onNodeWithContentDescription("关闭").performClick()
        compose.awaitText("我的台词")
        compose.onNodeWithText("新标题").assertExists()
        compose.onNodeWithText("新内容").assertExists()
    }

    /** The app offers no way to an unknown id, so the route's argument is handed to the Hilt-made view model. */
    @Test
    fun unknownIdShowsMissingDocument() {
        val activity = compose.activity
        // DEFAULT_ARGS_KEY feeds the view model's SavedStateHandle the documentId that the route
        // would carry.
        val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
            set(androidx.lifecycle.DEFAULT_ARGS_KEY, Bundle().apply { putString("documentId", "no-such-document") })
        }
        // A fresh ViewModelStore gives a new editor instance, not one cached by the activity.
        val editor = ViewModelProvider.create(ViewModelStore(), activity.defaultViewModelProviderFactory, extras)[EditorViewModel::class]
        // The error is only meaningful once loading has ended.
        compose.await { !editor.uiState.value.isLoading }
        assertEquals("文稿不存在", editor.uiState.value.error)
        assertEquals(false, editor.uiState.value.exists)
    }
}
