package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

internal object Dto {
    /**
     * Every field has a default, so a payload missing any key still decodes.
     */
    @Serializable
    data class FeishuEventPayload(
        val type: String? = null,
        val challenge: String? = null,
        val token: String? = null,
        val header: FeishuEventHeader? = null,
        val event: FeishuEventDetail? = null,
    )

    /**
     * Defaults give a success reply; challenge stays null unless set.
     */
    @Serializable
    data class FeishuEventResponse(
        val code: Int = 0,
        val msg: String = "ok",
        val challenge: String? = null,
    )
}
