/*
 * True while listening, or when status holds either of two markers.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

internal fun PrompterUiState.isPromptingReady(): Boolean {
    return isListening || status.contains("失败") || status.contains("权限")
}
