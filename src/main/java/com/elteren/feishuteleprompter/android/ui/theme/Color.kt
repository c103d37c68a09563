package com.elteren.feishuteleprompter.android.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is ARGB with alpha FF, so every color here is fully opaque.
 */
val Background = Color(0xFF12121F)
val CardBackground = Color(0xFF21233A)
val SearchBackground = Color(0xFF1F2236)

val PrimaryText = Color(0xFFE4E6F5)
val SecondaryText = Color(0xFFABADCA)
val MutedText = Color(0xFF7A7B99)

val Outline = Color(0xFF898AA6)
val Selected = Color(0xFFC3D1FF)

val LocalAccent = Color(0xFF73D1AE)
val FeishuAccent = Color(0xFF6B9EFF)
val SampleAccent = Color(0xFFFFB860)
val TrashTint = Color(0xFFFF8C80)
