package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serializable request models for the remote service.
object Dto {
    // Feishu configuration fields sent to the remote service; appSecret may be omitted.
    @Serializable
    data class UpdateFeishuConfigRequest(
        @SerialName("feishuBaseURL")
        val feishuBaseURL: String,
        val appId: String,
        val appSecret: String = "",
        val docToken: String,
        val docUrl: String,
        val driveFolderToken: String,
        val driveFolderUrl: String,
        val verificationToken: String,
        val pollMs: Int
    )
}
