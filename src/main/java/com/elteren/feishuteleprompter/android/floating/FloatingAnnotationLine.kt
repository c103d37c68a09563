/*
 * Decides whether a script line is a production annotation rather than spoken text, by testing the
 * trimmed line against three case-insensitive patterns.
 */
package com.elteren.feishuteleprompter.android.floating

fun isFloatingAnnotationLine(line: String): Boolean {
    val value = line.trim()
    if (value.isEmpty()) return false

    val regexList = listOf(
        Regex(
            "^[\\[【（(].{0,28}(镜头|画面|机位|景别|运镜|转场|字幕|音效|音乐|bgm|b-roll|备注|note|shot|camera|cut|scene)",
            RegexOption.IGNORE_CASE,
        ),
        Regex(
            "^(镜头|画面|机位|景别|运镜|转场|字幕|音效|音乐|bgm|b-roll|备注|note|shot|camera|cut|scene)\\s*[:：]",
            RegexOption.IGNORE_CASE,
        ),
        Regex(
            "^(第?\\s*\\d+\\s*(镜|场|幕)|scene\\s*\\d+|shot\\s*\\d+)",
            RegexOption.IGNORE_CASE,
        ),
    )

    // All patterns are anchored at the start, so "Scene 3" or "(camera pans)" match but "see scene
    // 3" does not.
    return regexList.any { it.containsMatchIn(value) }
}
