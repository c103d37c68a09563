/*
 * Checks VoiceCommandParser against a table of phrases and their expected command and amount, then
 * checks one full detail value. The table includes digits and Chinese numerals for counts, a zero
 * count that comes out as 1, spaces inside a phrase, and two phrases in one utterance.
 */
package com.elteren.feishuteleprompter.android.domain.follow

import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceCommandParserTest {
    @Test
    fun phrasesMapToCommandsAndCounts() {
        // Keys are spoken text and values are command to amount; one-step commands expect amount
        // 1.
        val cases = mapOf(
            "下一页" to ("page_down" to 1),
            "往上翻" to ("page_up" to 1),
            "下移一点" to ("line_down" to 1), // same start as page_down's 下移: the later pattern wins
            "上一行" to ("line_up" to 1),
            "快进3页" to ("fast_forward" to 3),
            "跳过两段" to ("fast_forward" to 2),
            "往后跳 三 屏" to ("fast_forward" to 3),
            "倒退五屏" to ("rewind" to 5),
            "快退0页" to ("rewind" to 1),
            "回到 开头" to ("start" to 1),
            "跳到结尾" to ("end" to 1),
            "继续跟读" to ("play" to 1),
            "停一下" to ("pause" to 1),
            "显示眼神线" to ("guide_on" to 1),
            "隐藏辅助线" to ("guide_off" to 1),
            "继续跟读，算了暂停" to ("pause" to 1), // the phrase said last wins
        )
        cases.forEach { (spoken, expected) ->
            val detail = VoiceCommandParser.parse(spoken)
            // The spoken phrase is the assertion message, so a failure names the case.
            assertEquals(spoken, expected, detail.command to detail.amount)
        }
    }

    @Test
    fun detailCarriesPhrasePositionAndSignature() {
        // The expected position 2 counts characters as if the space after 好的 were absent.
        assertEquals(VoiceCommandDetail("fast_forward", "快进两页", 2, 2, "fast_forward:快进两页"), VoiceCommandParser.parse("好的 快进两页"))
        // Text with no command phrase yields the EMPTY detail, not null.
        assertEquals(VoiceCommandDetail.EMPTY, VoiceCommandParser.parse("今天天气很好"))
    }
}
