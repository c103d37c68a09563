package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    /**
     * A missing documents field decodes as an empty list.
     */
    @Serializable
    data class DocumentsResponse(
        val documents: List<Document> = emptyList(),
    )

    /**
     * Decoding fails when id, token, type or title is absent; other fields fall back to defaults.
     */
    @Serializable
    data class DriveFile(
        val id: String,
        val token: String,
        val type: String,
        val title: String,
        val url: String = "",
        val hasChild: Boolean = false,
        val createdTime: String? = null,
        val modifiedTime: String? = null,
        val ownerId: String? = null,
    )

}
