package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    /**
     * Every field has a default, so a body missing fields still decodes.
     */
    @Serializable
    data class HealthResponse(
        val ok: Boolean = false,
        val configured: Boolean = false,
        val clients: Int = 0,
        val status: String = "unknown",
        val driveFolderConfigured: Boolean = false,
    )

    @Serializable
    data class GenericError(val error: String)

}
