package com.elteren.feishuteleprompter.android.data.local.db

/**
 * Named by @TypeConverters on AppDatabase. Every entity column is a String, Long or Double, which
 * Room stores directly, so no conversion is declared here.
 */
class RoomConverters
