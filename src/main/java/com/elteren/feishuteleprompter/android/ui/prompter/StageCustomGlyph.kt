/*
 * Names custom glyphs for the stage; only one value exists.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

internal enum class StageCustomGlyph {
    ExpandVertical
}
