/*
 * Launches MainActivity under Robolectric with native graphics against the backend stub and waits
 * for the first screen to settle. It then writes what that screen shows to files under target. The
 * text file lists the stub's base URL and every text, non-empty editable text and content
 * description in the semantics tree. A PNG capture of the root is written when capturing succeeds,
 * and otherwise the error is appended to the text file.
 */
package com.elteren.feishuteleprompter.android

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.elteren.feishuteleprompter.android.testing.BackendStubRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Not part of the test suite (its name matches no test pattern): `tools/start-app.sh` runs it to
 * start the app under Robolectric against the backend stand-in and show its first screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * The stub rule is order 0, so it wraps the compose rule and is running before the activity is
     * launched by the order 1 rule.
     */
    @get:Rule(order = 0)
    val backend = BackendStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        // A fixed pause between two idle waits lets work the idle check does not track arrive, and
        // the second wait then settles whatever that work changed.
        Thread.sleep(1500)
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        // The walk is depth-first over the unmerged tree. Editable text is shown in brackets and
        // content descriptions in parentheses, so they can be told apart from plain text in the
        // dump.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.let { texts += it.joinToString(" ") }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotEmpty()) texts += "[$it]" }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { texts += "(${it.joinToString(" ")})" }
            node.children.forEach(::collect)
        }
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val text = texts.joinToString("\n")
        File("target/start-app.txt").writeText("backend stand-in: ${backend.baseUrl}\nscreen texts:\n$text\n")
        // A failed capture becomes a line in the text file instead of failing the run.
        runCatching {
            val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
            File("target/start-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.onFailure { File("target/start-app.txt").appendText("no screenshot: $it\n") }
    }
}
