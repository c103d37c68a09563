package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {

    /** 单个知识空间。 */
    @Serializable
    data class WikiSpace(
        val id: String,
        val name: String,
        val description: String = "",
        val type: String = "",
    )

    /**
     * Missing fields decode to defaults: an empty list, a null token, hasMore false.
     */
    @Serializable
    data class WikiSpacesResponse(
        val spaces: List<WikiSpace> = emptyList(),
        val pageToken: String? = null,
        val hasMore: Boolean = false,
    )

}
