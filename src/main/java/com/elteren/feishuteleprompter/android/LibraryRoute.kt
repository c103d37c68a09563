package com.elteren.feishuteleprompter.android

import kotlinx.serialization.Serializable

/**
 * Serializable navigation route of the library tab, the start destination.
 */
@Serializable
data object LibraryRoute
