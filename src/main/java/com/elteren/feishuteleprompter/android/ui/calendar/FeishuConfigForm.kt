/*
 * Holds the three text fields of a sync settings form and copies them one-to-one from a stored
 * sync config, with empty strings as defaults.
 */
package com.elteren.feishuteleprompter.android.ui.calendar

import com.elteren.feishuteleprompter.android.data.local.datastore.FeishuSyncConfigStore

data class FeishuConfigForm(
    val appId: String = "",
    val appSecret: String = "",
    val driveFolderUrl: String = "",
) {
    companion object {
        fun fromConfig(config: FeishuSyncConfigStore.FeishuSyncConfig) = FeishuConfigForm(
            appId = config.appId,
            appSecret = config.appSecret,
            driveFolderUrl = config.driveFolderUrl,
        )
    }
}
