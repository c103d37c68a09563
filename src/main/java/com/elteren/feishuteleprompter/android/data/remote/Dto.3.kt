package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    /**
     * Decoding needs only id, title and content; any other absent field takes its default shown
     * here.
     */
    @Serializable
    data class Document(
        val id: String,
        val title: String,
        val content: String,
        val origin: String = "local",
        val externalId: String? = null,
        val ownerId: String? = null,
        val ownerName: String? = null,
        val syncedAt: String? = null,
        val updatedAt: String? = null,
        val createdAt: String? = null,
        val excerpt: String = "",
    )

}
