package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Captures IconCapsule's arguments; `previewIndex` may be null and is passed on as is.
 */
internal class IconCapsulePiece(
    private val imageVector: ImageVector,
    private val previewIndex: Int?,
    private val isEnabled: Boolean,
    private val iconSize: Float,
    private val isActive: Boolean,
    private val focused: Boolean,
    private val glyph: StageCustomGlyph,
    private val modifier: Modifier,
    private val onClick: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Three Booleans share the list with `focused`; a reordering compiles but changes how the
     * capsule appears.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = IconCapsule(
      imageVector,
      previewIndex,
      isEnabled,
      iconSize,
      isActive,
      focused,
      glyph,
      modifier,
      onClick,
      changed,
      changed1,
      composer,
      force,
    )
}
