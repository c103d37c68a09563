package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

/**
 * Groups the serializable types; an empty JSON object decodes to ScriptState with status "idle"
 * and revision 0.
 */
object Dto {
    // Every field has a default, so it may be missing when decoding.
    @Serializable
    data class ScriptState(
        val content: String = "",
        val title: String = "",
        val updatedAt: String? = null,
        val checkedAt: String? = null,
        val revision: Int = 0,
        val source: String = "",
        val status: String = "idle",
        val error: String? = null
    )
}
