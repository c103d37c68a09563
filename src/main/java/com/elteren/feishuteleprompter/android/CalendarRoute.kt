package com.elteren.feishuteleprompter.android

import kotlinx.serialization.Serializable

/**
 * Serializable navigation route of the calendar tab; openFeishuSettings opens the Feishu sync
 * settings form on arrival.
 */
@Serializable
data class CalendarRoute(val openFeishuSettings: Boolean = false)
