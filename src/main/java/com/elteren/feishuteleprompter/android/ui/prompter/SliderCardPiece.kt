/*
 * Keeps one SliderCard call's title, value, range, description, steps and handler so the call can
 * be run again as a (Composer, Int) -> Unit.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import androidx.compose.runtime.Composer

/**
 * Captures SliderCard's arguments; `changed` and `default` are forwarded untouched.
 */
internal class SliderCardPiece(
    private val title: String,
    private val value: Float,
    private val valueRange: ClosedFloatingPointRange<Float>,
    private val description: String,
    private val steps: Int,
    private val onValueChange: (Float) -> Unit,
    private val changed: Int,
    private val default: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Each run passes the value captured at construction; only composer and force vary between
     * calls.
     */
    override operator fun invoke(composer: Composer, force: Int): Unit = SliderCard(
      title,
      value,
      valueRange,
      description,
      steps,
      onValueChange,
      changed,
      default,
      composer,
      force,
    )
}
