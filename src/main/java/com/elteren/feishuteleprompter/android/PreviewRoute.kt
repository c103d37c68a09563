/*
 * Serializable navigation destination holding a preview URI and a mode label that has a default.
 */
package com.elteren.feishuteleprompter.android

import kotlinx.serialization.Serializable

@Serializable
data class PreviewRoute(
    val uri: String,
    val modeTitle: String = "4K 60fps 防抖模式",
)
