/*
 * Splits text into readable units (a single CJK ideograph, a single ASCII digit, or a run of ASCII
 * letters) and finds a spoken word among them. readableUnits and endIndexAfterReadableUnits
 * classify characters the same way, so unit counts and raw offsets agree. Any other character,
 * such as a space, punctuation or another script, is skipped and never forms a unit. readableMatch
 * scans units in order and returns the first hit; Latin text is compared only after lowercasing
 * and dropping anything outside a–z. windowMatch cuts a short window starting at the current raw
 * position, searches it, and maps the hit back to absolute raw indices.
 */
package com.elteren.feishuteleprompter.android.domain.follow

object TextTools {
    /**
     * rawStart and rawEnd are offsets into the searched text, with rawEnd exclusive. readableIndex
     * is the unit's position in the readableUnits list. isLooseLatin is true when the Latin match
     * needed more than case folding, e.g. "it's" against the unit "its".
     */
    data class ReadableMatch(
        val rawStart: Int,
        val rawEnd: Int,
        val readableIndex: Int,
        val kind: FollowIndex.ReadableUnit.Kind,
        val isLooseLatin: Boolean
    )

    /**
     * hitOffset is relative to the window start. confirmedRawIndex and lookaheadRawIndex are
     * absolute offsets into renderedText.
     */
    data class WindowMatch(
        val hitOffset: Int,
        val hitReadableIndex: Int,
        val confirmedRawIndex: Int,
        val lookaheadRawIndex: Int,
        val shortWindow: String,
        val matchedKind: FollowIndex.ReadableUnit.Kind,
        val isLooseLatinMatch: Boolean,
        val isLanguageBoundarySkip: Boolean
    )

    fun readableTokens(text: String): List<String> {
        return readableUnits(text).map { it.value }
    }

    /**
     * Counts only the letters a–z after lowercasing, so "Don't" gives 4.
     */
    fun normalizedLatinLength(value: String): Int {
        return normalizeLatin(value).length
    }

    fun readableUnits(text: String): List<FollowIndex.ReadableUnit> {
        val units = ArrayList<FollowIndex.ReadableUnit>()
        var i = 0
        while (i < text.length) {
            val ch = text[i]
            when {
                isChinese(ch) -> {
                    units.add(
                        FollowIndex.ReadableUnit(
                            rawStart = i,
                            rawEnd = i + 1,
                            value = ch.toString(),
                            kind = FollowIndex.ReadableUnit.Kind.CHINESE
                        )
                    )
                    i += 1
                }
                isDigit(ch) -> {
                    units.add(
                        FollowIndex.ReadableUnit(
                            rawStart = i,
                            rawEnd = i + 1,
                            value = ch.toString(),
                            kind = FollowIndex.ReadableUnit.Kind.DIGIT
                        )
                    )
                    i += 1
                }
                isLatin(ch) -> {
                    val start = i
                    val sb = StringBuilder()
                    // Consumes the whole letter run, so "Hello" becomes one unit spanning 0 to 5.
                    while (i < text.length && isLatin(text[i])) {
                        sb.append(text[i])
                        i += 1
                    }
                    units.add(
                        FollowIndex.ReadableUnit(
                            rawStart = start,
                            rawEnd = i,
                            value = sb.toString(),
                            kind = FollowIndex.ReadableUnit.Kind.LATIN
                        )
                    )
                }
                else -> i += 1
            }
        }
        return units
    }

    fun endIndexAfterReadableUnits(text: String, limit: Int): Int {
        // A limit of zero or less selects no text.
        if (limit <= 0) return 0
        var count = 0
        var i = 0
        while (i < text.length) {
            val ch = text[i]
            when {
                isChinese(ch) || isDigit(ch) -> {
                    i += 1
                    count += 1
                }
                isLatin(ch) -> {
                    while (i < text.length && isLatin(text[i])) i += 1
                    count += 1
                }
                else -> i += 1
            }
            // The check runs after every character, including skipped ones, so the result lands
            // right after the limit-th unit and excludes any separators after it. For "ab, 中1"
            // with limit 2, "ab" ends at 2, and "中" is the second unit, so the result is 5.
            if (count >= limit) return i
        }
        // If the text has fewer units than limit, the result is the whole length.
        return text.length
    }

    fun indexOfReadable(word: String, text: String): Int {
        return readableMatch(word, text)?.rawStart ?: -1
    }

    fun readableMatch(word: String, text: String): ReadableMatch? {
        // An empty word never matches.
        if (word.isEmpty()) return null
        val units = readableUnits(text)
        // The first matching unit wins, so a repeated word resolves to its earliest occurrence.
        units.forEachIndexed { index, unit ->
            when (unit.kind) {
                FollowIndex.ReadableUnit.Kind.CHINESE,
                FollowIndex.ReadableUnit.Kind.DIGIT -> if (unit.value == word) {
                    return ReadableMatch(unit.rawStart, unit.rawEnd, index, unit.kind, false)
                }
                FollowIndex.ReadableUnit.Kind.LATIN -> if (latinTokensMatch(word, unit.value)) {
                    // Loose when the raw strings differ beyond case, for example a spoken word
                    // that contains punctuation.
                    val isLoose = !word.equals(unit.value, ignoreCase = true)
                    return ReadableMatch(unit.rawStart, unit.rawEnd, index, unit.kind, isLoose)
                }
            }
        }
        return null
    }

    fun matchesReadableUnit(word: String, unit: FollowIndex.ReadableUnit): Boolean {
        return when (unit.kind) {
            FollowIndex.ReadableUnit.Kind.CHINESE,
            FollowIndex.ReadableUnit.Kind.DIGIT -> unit.value == word
            FollowIndex.ReadableUnit.Kind.LATIN -> latinTokensMatch(word, unit.value)
        }
    }

    fun windowMatch(
        word: String,
        renderedText: String,
        currentRawIndex: Int,
        searchWindowReadableUnits: Int = 9,
        lookaheadReadableUnits: Int = 3
    ): WindowMatch? {
        // Clamping keeps substring from throwing when the position is past the end or negative.
        val current = currentRawIndex.coerceIn(0, renderedText.length)
        val tail = renderedText.substring(current)
        // With the default of 9, the window stops right after the ninth unit from the current
        // position.
        val end = endIndexAfterReadableUnits(tail, searchWindowReadableUnits)
        val shortWindow = tail.substring(0, minOf(end, tail.length))
        val match = readableMatch(word, shortWindow) ?: return null
        val localOffset = match.rawStart
        val fromHit = tail.substring(localOffset)
        // confirmed is the end of the hit unit itself. lookahead counts the hit as the first of
        // its units. For "我们 go home now" with word "go", the hit is at 3, confirmedRawIndex is 5,
        // and lookaheadRawIndex is 14.
        val confirmed = endIndexAfterReadableUnits(fromHit, 1)
        val lookahead = endIndexAfterReadableUnits(fromHit, lookaheadReadableUnits)
        return WindowMatch(
            hitOffset = localOffset,
            hitReadableIndex = match.readableIndex,
            confirmedRawIndex = current + localOffset + confirmed,
            lookaheadRawIndex = current + localOffset + lookahead,
            shortWindow = shortWindow,
            matchedKind = match.kind,
            isLooseLatinMatch = match.isLooseLatin,
            // Set when a unit of the other language (Latin or not) lies before the hit.
            isLanguageBoundarySkip = readableUnits(shortWindow).take(match.readableIndex)
                .any { (it.kind == FollowIndex.ReadableUnit.Kind.LATIN) != (match.kind == FollowIndex.ReadableUnit.Kind.LATIN) }
        )
    }

    fun normalizeLatin(value: String): String {
        // Drops digits, accented letters and punctuation, so "Don't" becomes "dont".
        return value.lowercase().filter { it in 'a'..'z' }
    }

    private fun latinTokensMatch(spoken: String, script: String): Boolean {
        val spokenLatin = normalizeLatin(spoken)
        val scriptLatin = normalizeLatin(script)
        // Both sides must keep at least one letter, so a word like "123" never matches a Latin
        // unit.
        return spokenLatin.isNotEmpty() && scriptLatin.isNotEmpty() && spokenLatin == scriptLatin
    }

    // CJK Unified Ideographs, U+4E00 through U+9FA5
    private fun isChinese(ch: Char): Boolean {
        // Works per UTF-16 char, so an ideograph stored as a surrogate pair is never classed as
        // Chinese.
        if (!Character.isDefined(ch)) return false
        val scalar = ch.code
        return scalar in 0x4E00..0x9FA5
    }

    private fun isDigit(ch: Char): Boolean {
        return ch in '0'..'9'
    }

    private fun isLatin(ch: Char): Boolean {
        // Only ASCII letters count; accented letters are skipped like punctuation.
        return ch in 'A'..'Z' || ch in 'a'..'z'
    }
}
