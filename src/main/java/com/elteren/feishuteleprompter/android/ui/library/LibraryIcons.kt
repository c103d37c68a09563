/*
 * Provides a trash-can icon as a Compose ImageVector that is built on first read and cached in a
 * private field. Later reads return that same instance.
 */
package com.elteren.feishuteleprompter.android.ui.library

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

object LibraryIcons {
    val trashCan: ImageVector
        get() {
            // Returns the cached vector when a previous read already built it. Otherwise it falls
            // through to building one and storing it.
            trashCanImage?.let { return it }
            return ImageVector.Builder(
                name = "LibraryTrashCan",
                defaultWidth = 24.dp,
                defaultHeight = 24.dp,
                viewportWidth = 24f,
                viewportHeight = 24f
            ).apply {
                // Draws the whole glyph as a single black outline path, 2 units wide with round
                // caps and joins, on a 24 by 24 viewport.
                path(
                    stroke = SolidColor(Color.Black),
                    strokeLineWidth = 2f,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round
                ) {
                    // Draws the lid as a horizontal line across y = 6, from x = 3 to x = 21.
                    moveTo(3f, 6f)
                    lineTo(5f, 6f)
                    lineTo(21f, 6f)
                    // Draws the body from (19, 6) down to y = 20 and across to x = 5 with rounded
                    // bottom corners, then back up to the lid line.
                    moveTo(19f, 6f)
                    lineTo(19f, 20f)
                    curveTo(19f, 21.1f, 18.1f, 22f, 17f, 22f)
                    lineTo(7f, 22f)
                    curveTo(5.9f, 22f, 5f, 21.1f, 5f, 20f)
                    lineTo(5f, 6f)
                    // Draws the handle on top of the lid, spanning x = 8 to 16 and rising to y = 2
                    // with rounded corners.
                    moveTo(8f, 6f)
                    lineTo(8f, 4f)
                    curveTo(8f, 2.9f, 8.9f, 2f, 10f, 2f)
                    lineTo(14f, 2f)
                    curveTo(15.1f, 2f, 16f, 2.9f, 16f, 4f)
                    lineTo(16f, 6f)
                    // Draws two vertical slots at x = 10 and x = 14, running from y = 11 to y =
                    // 17.
                    moveTo(10f, 11f)
                    lineTo(10f, 17f)
                    moveTo(14f, 11f)
                    lineTo(14f, 17f)
                }
            }.build().also { trashCanImage = it }
        }

    /**
     * Stays null until the first read of trashCan stores the built vector here.
     */
    private var trashCanImage: ImageVector? = null
}
