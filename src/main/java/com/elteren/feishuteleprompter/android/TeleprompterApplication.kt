package com.elteren.feishuteleprompter.android

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt generates the application-level dependency container from this annotation.
 */
@HiltAndroidApp
class TeleprompterApplication : Application()
