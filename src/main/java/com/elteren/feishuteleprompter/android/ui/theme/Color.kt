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

val LocalAccent = Color(localAccent)
val FeishuAccent = Color(feishuAccent)
val SampleAccent = Color(0xFFFFB860)
val TrashTint = Color(0xFFFF8C80)

// Light home screens (library, calendar, editor) on the white bottom bar.
val HomeText = Color(0xFF1A1A1A)
val HomeMutedText = Color(0xFF8C8C8C)
val HomeSoftFill = Color(0xFFF3F3F5)

// Source accents as ARGB values, for code that keeps colors outside Compose.
const val feishuAccent: Long = 0xFF6B9EFF
const val localAccent: Long = 0xFF73D1AE
