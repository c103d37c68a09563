package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serializable data classes for the Feishu event detail and the Feishu event header.
object Dto {
    /**
     * Null defaults let events lacking obj_token or obj_type still decode.
     */
    @Serializable
    data class FeishuEventDetail(
        @SerialName("obj_token") val objToken: String? = null,
        @SerialName("obj_type") val objType: String? = null
    )

    /**
     * A missing token key decodes as null.
     */
    @Serializable
    data class FeishuEventHeader(
        val token: String? = null
    )
}
