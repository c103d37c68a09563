package com.elteren.feishuteleprompter.android

import kotlinx.serialization.Serializable

/**
 * Serializable navigation route of the editor for one document.
 */
@Serializable
data class EditorRoute(val documentId: String)
