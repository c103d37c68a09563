/*
 * Application class whose Hilt annotation sets up dependency injection for the app.
 */
package com.elteren.feishuteleprompter.android

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class TeleprompterApplication : Hilt_TeleprompterApplication()
