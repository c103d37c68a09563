package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    /**
     * Only token is required; other fields default when omitted.
     */
    @Serializable
    data class SyncDriveFileRequest(
        val token: String,
        val type: String = "docx",
        val title: String? = null,
        val source: String = "feishu_drive"
    )

    /**
     * Decoding succeeds when the response has no document.
     */
    @Serializable
    data class SyncResponse(
        val state: ScriptState,
        val document: Document? = null
    )
}
