/*
 * Carries a voice command's fields; EMPTY holds all defaults, with amount 1 and index -1.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class VoiceCommandDetail(
    val command: String = "",
    val phrase: String = "",
    val amount: Int = 1,
    val index: Int = -1,
    val signature: String = ""
) {
    companion object {
        val EMPTY = VoiceCommandDetail()
    }
}
