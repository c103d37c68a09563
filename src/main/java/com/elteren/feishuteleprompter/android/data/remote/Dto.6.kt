package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

/**
 * Groups the remote payload types; kotlinx.serialization fills any field absent from the JSON with
 * its declared default.
 */
object Dto {
    // Feishu configuration values returned by the remote API.
    @Serializable
    data class FeishuConfigResponse(
        val feishuBaseURL: String = "https://open.feishu.cn/",
        val appId: String = "",
        val appSecretConfigured: Boolean = false,
        val appSecretMasked: String = "",
        val docToken: String = "",
        val docUrl: String = "",
        val driveFolderToken: String = "",
        val driveFolderUrl: String = "",
        val verificationToken: String = "",
        val pollMs: Int = 10_000
    )
}
