/*
 * Captures one StageGestureActionCapsule call, with its two flags, three gesture callbacks and
 * three modifiers, so it can be invoked again as a (Composer, Int) -> Unit.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class StageGestureActionCapsulePiece(
    private val isActive: Boolean,
    private val isEnabled: Boolean,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val onDoubleClick: () -> Unit,
    private val modifier: Modifier,
    private val contentModifier: Modifier,
    private val iconModifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The compiler cannot tell the three Modifiers or the three callbacks apart, so keep them in
     * StageGestureActionCapsule's declared order.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = StageGestureActionCapsule(
      isActive,
      isEnabled,
      onClick,
      onLongClick,
      onDoubleClick,
      modifier,
      contentModifier,
      iconModifier,
      changed,
      changed1,
      composer,
      force,
    )
}
