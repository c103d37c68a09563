package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    // Wiki
    @Serializable data class WikiNode(
        val id: String, val nodeToken: String, val objToken: String, val objType: String,
        val title: String, val hasChild: Boolean = false, val parentNodeToken: String? = null,
    )
    /**
     * Absent fields decode as an empty node list with hasMore false; pageToken fetches the next
     * page.
     */
    @Serializable data class WikiNodesResponse(
        val nodes: List<WikiNode> = emptyList(),
        val pageToken: String? = null,
        val hasMore: Boolean = false,
    )

}
