/*
 * PrompterScreen passes FLOATING to setActiveMode right before starting the floating service.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

/** 提词器的显示方式：全屏页面或悬浮窗。 */
enum class PrompterMode {
    FULLSCREEN,
    FLOATING,
}
