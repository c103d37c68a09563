package com.elteren.feishuteleprompter.android.data.remote

import kotlinx.serialization.Serializable

object Dto {
    /**
     * Fields left at their defaults are not encoded unless the Json instance enables
     * encodeDefaults.
     */
    @Serializable
    data class SyncWikiNodeRequest(
        val objToken: String,
        val objType: String = "docx",
        val title: String? = null,
        val source: String = "feishu_wiki",
    )

    @Serializable
    data class UpdateAppFeishuConfigRequest(
        val appId: String,
        val appSecret: String,
        val driveFolderUrl: String,
    )
}
