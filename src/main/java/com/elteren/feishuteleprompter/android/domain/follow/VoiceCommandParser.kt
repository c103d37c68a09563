/*
 * Turns a spoken transcript into one command by running every command's regex over the transcript
 * with whitespace removed. It keeps a match unless that match starts before the best one kept so
 * far. The first non-empty capture of the winning match becomes an amount from 1 to 9, and the
 * amount defaults to 1.
 */
package com.elteren.feishuteleprompter.android.domain.follow

import java.util.regex.Matcher
import java.util.regex.Pattern

object VoiceCommandParser {

    /**
     * Entry order settles ties at the same start index, because a later entry replaces an earlier
     * one. For example, "下移一点" matches page_down ("下移") and line_down at index 0, and line_down
     * wins.
     */
    private val patterns: List<Pair<String, Pattern>> = listOf(
        "page_up" to Pattern.compile("(向上翻|往上翻|上翻|上一页|上移|翻上一页)"),
        "page_down" to Pattern.compile("(向下翻|往下翻|下翻|下一页|下移|翻下一页)"),
        "fast_forward" to Pattern.compile("快进([一两二三四五六七八九\\d])?(?:页|屏|下|段)?|往后跳([一两二三四五六七八九\\d])?(?:页|屏|段)?|跳过([一两二三四五六七八九\\d])?(?:页|屏|段)?"),
        "rewind" to Pattern.compile("快退([一两二三四五六七八九\\d])?(?:页|屏|上|段)?|往前跳([一两二三四五六七八九\\d])?(?:页|屏|段)?|倒退([一两二三四五六七八九\\d])?(?:页|屏|段)?"),
        "line_down" to Pattern.compile("(下一段|下一行|往下移一点|向下移一点|下移一点)"),
        "line_up" to Pattern.compile("(上一段|上一行|往上移一点|向上移一点|上移一点)"),
        "start" to Pattern.compile("(回到开头|返回开头|跳到开头|到开头|从头开始)"),
        "end" to Pattern.compile("(跳到结尾|到结尾|到底部|去最后)"),
        "play" to Pattern.compile("(开始跟读|继续跟读|智能跟读|开始识别)"),
        "pause" to Pattern.compile("(暂停跟读|停止跟读|暂停|停一下)"),
        "guide_on" to Pattern.compile("(打开眼神线|显示眼神线|打开辅助线|显示辅助线)"),
        "guide_off" to Pattern.compile("(关闭眼神线|隐藏眼神线|关闭辅助线|隐藏辅助线)")
    )

    private val spokenNumberMap: Map<String, Int> = mapOf(
        "一" to 1,
        "两" to 2,
        "二" to 2,
        "三" to 3,
        "四" to 4,
        "五" to 5,
        "六" to 6,
        "七" to 7,
        "八" to 8,
        "九" to 9
    )

    fun parse(transcript: String): VoiceCommandDetail {
        // Removing spaces lets a phrase that the recognizer split, such as "下 一页", still match.
        val normalized = transcript.replace(Regex("\\s+"), "")
        var best = VoiceCommandDetail.EMPTY
        for ((command, pattern) in patterns) {
            val matcher = pattern.matcher(normalized)
            while (matcher.find()) {
                val matchIndex = matcher.start()
                // Equal start indices do not skip, so a later pattern or later find replaces the
                // current best.
                if (matchIndex < best.index) continue
                val matchedText = matcher.group(0) ?: ""
                val amount = spokenNumber(firstCapture(matcher))
                best = VoiceCommandDetail(command, matchedText, amount, matchIndex, "$command:$matchedText")
            }
        }
        return best
    }

    private fun firstCapture(matcher: Matcher): String {
        // A single-group pattern captures the whole phrase, for example "上一页". That phrase has no
        // digit and no map entry, so its amount is 1.
        for (i in 1..matcher.groupCount()) {
            val value = matcher.group(i)
            if (!value.isNullOrEmpty()) return value
        }
        return ""
    }

    private fun spokenNumber(value: String): Int {
        val digits = Regex("\\d+").find(value)
        // The capture is one character, so "快进0页" gives "0", which is coerced to 1.
        if (digits != null) return digits.value.toIntOrNull()?.coerceIn(1, 9) ?: 1
        // "快进三页" gives 3. An empty capture or phrase text falls back to 1.
        return spokenNumberMap[value] ?: 1
    }
}
