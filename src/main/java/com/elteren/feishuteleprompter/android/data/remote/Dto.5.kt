package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

/**
 * Response shapes; their field defaults let JSON lacking a key still decode.
 */
object Dto {
    // One page of Drive files, with the token for the next page and the more-pages flag.
    @Serializable
    data class DriveFilesResponse(
        val files: List<DriveFile> = emptyList(),
        val pageToken: String? = null,
        val hasMore: Boolean = false
    )
}
