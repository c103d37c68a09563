/*
 * Holds a snapshot of what the floating prompter shows: document, plain and annotated lines,
 * settings, scroll mode, playback and countdown values, the active line, status text and error.
 */
package com.elteren.feishuteleprompter.android.floating

import com.elteren.feishuteleprompter.android.data.local.datastore.PrompterSettingsStore
import com.elteren.feishuteleprompter.android.domain.follow.AnnotatedScriptLine
import com.elteren.feishuteleprompter.android.domain.follow.ScrollMode

data class FloatingPrompterState(
    val documentId: String? = null,
    val title: String = "",
    val lines: List<String> = emptyList(),
    val annotatedLines: List<AnnotatedScriptLine> = emptyList(),
    val settings: PrompterSettingsStore.PrompterSettings = PrompterSettingsStore.PrompterSettings(),
    val scrollMode: ScrollMode = ScrollMode.AI_FOLLOW,
    val isLoading: Boolean = true,
    val isPlaying: Boolean = false,
    val countdownRemaining: Int? = null,
    val activeLine: Int = 0,
    val status: String = "",
    val error: String? = null,
)
