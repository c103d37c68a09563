/*
 * Turns English words and phrases into Mandarin-syllable pronunciation hints, using only in-memory
 * tables. A phrase can be looked up among fixed term overrides, a word's phoneme list can be
 * looked up and converted with phonemesToChinese, an acronym can be spelled letter by letter, and
 * an unknown word can be converted from its spelling with fallbackByChunks. Both converters scan
 * left to right and take the first table entry that matches at the current position, so the order
 * of each table decides which match wins. Both converters then finish in cleanupPronunciation.
 * Nothing in the object is modified after initialization.
 */
package com.elteren.feishuteleprompter.android.domain.follow

/**
 * Offline English-to-Mandarin pronunciation hints.
 *
 * Keeps a compact CMU phoneme dictionary for common prompter words and a few
 * tech business-term overrides locally. Unknown words fall back to a
 * conservative spelling-chunk mapping.
 */
object EnglishPronunciationDictionary {
    /**
     * Whole-phrase overrides keyed by lowercase text. The linked map keeps declaration order,
     * which businessTermEntries returns. A key may contain a space, so a lookup succeeds only when
     * the caller's phrase has exactly the same spelling and spacing.
     */
    private val businessTerms = linkedMapOf(
        "vibe coding" to "外布 扣丁",
        "tailscale" to "太欧 死盖欧",
        "openai" to "欧喷诶艾",
        "chatgpt" to "拆特 吉屁踢",
        "cursor" to "科瑟",
        "docker" to "道克",
        "feishu" to "飞书",
    )

    /**
     * Phoneme lists for lowercase words, stored without stress digits so they can be passed to
     * phonemesToChinese unchanged. A word absent here makes lookupWordPhonemes return null.
     */
    private val cmuWords: Map<String, List<String>> = mapOf(
        "a" to listOf("AH"),
        "about" to listOf("AH", "B", "AW", "T"),
        "ai" to listOf("EY", "AY"),
        "all" to listOf("AO", "L"),
        "an" to listOf("AE", "N"),
        "and" to listOf("AE", "N", "D"),
        "api" to listOf("EY", "P", "IY", "AY"),
        "app" to listOf("AE", "P"),
        "apple" to listOf("AE", "P", "AH", "L"),
        "as" to listOf("AE", "Z"),
        "at" to listOf("AE", "T"),
        "automatic" to listOf("AO", "T", "AH", "M", "AE", "T", "IH", "K"),
        "be" to listOf("B", "IY"),
        "beautiful" to listOf("B", "Y", "UW", "T", "AH", "F", "AH", "L"),
        "because" to listOf("B", "IH", "K", "AO", "Z"),
        "but" to listOf("B", "AH", "T"),
        "by" to listOf("B", "AY"),
        "can" to listOf("K", "AE", "N"),
        "codex" to listOf("K", "OW", "D", "EH", "K", "S"),
        "coding" to listOf("K", "OW", "D", "IH", "NG"),
        "content" to listOf("K", "AA", "N", "T", "EH", "N", "T"),
        "create" to listOf("K", "R", "IY", "EY", "T"),
        "creator" to listOf("K", "R", "IY", "EY", "T", "ER"),
        "data" to listOf("D", "EY", "T", "AH"),
        "design" to listOf("D", "IH", "Z", "AY", "N"),
        "different" to listOf("D", "IH", "F", "ER", "AH", "N", "T"),
        "document" to listOf("D", "AA", "K", "Y", "AH", "M", "AH", "N", "T"),
        "edit" to listOf("EH", "D", "IH", "T"),
        "editor" to listOf("EH", "D", "IH", "T", "ER"),
        "every" to listOf("EH", "V", "R", "IY"),
        "everyone" to listOf("EH", "V", "R", "IY", "W", "AH", "N"),
        "for" to listOf("F", "AO", "R"),
        "from" to listOf("F", "R", "AH", "M"),
        "good" to listOf("G", "UH", "D"),
        "have" to listOf("HH", "AE", "V"),
        "hello" to listOf("HH", "AH", "L", "OW"),
        "highlight" to listOf("HH", "AY", "L", "AY", "T"),
        "history" to listOf("HH", "IH", "S", "T", "ER", "IY"),
        "if" to listOf("IH", "F"),
        "important" to listOf("IH", "M", "P", "AO", "R", "T", "AH", "N", "T"),
        "in" to listOf("IH", "N"),
        "is" to listOf("IH", "Z"),
        "it" to listOf("IH", "T"),
        "lark" to listOf("L", "AA", "R", "K"),
        "local" to listOf("L", "OW", "K", "AH", "L"),
        "make" to listOf("M", "EY", "K"),
        "new" to listOf("N", "UW"),
        "not" to listOf("N", "AA", "T"),
        "of" to listOf("AH", "V"),
        "on" to listOf("AA", "N"),
        "page" to listOf("P", "EY", "JH"),
        "prompt" to listOf("P", "R", "AA", "M", "P", "T"),
        "quick" to listOf("K", "W", "IH", "K"),
        "read" to listOf("R", "IY", "D"),
        "realtime" to listOf("R", "IY", "AH", "L", "T", "AY", "M"),
        "really" to listOf("R", "IH", "L", "IY"),
        "save" to listOf("S", "EY", "V"),
        "script" to listOf("S", "K", "R", "IH", "P", "T"),
        "show" to listOf("SH", "OW"),
        "speech" to listOf("S", "P", "IY", "CH"),
        "sync" to listOf("S", "IH", "NG", "K"),
        "teleprompter" to listOf("T", "EH", "L", "AH", "P", "R", "AA", "M", "P", "T", "ER"),
        "the" to listOf("DH", "AH"),
        "this" to listOf("DH", "IH", "S"),
        "today" to listOf("T", "AH", "D", "EY"),
        "tool" to listOf("T", "UW", "L"),
        "to" to listOf("T", "UW"),
        "update" to listOf("AH", "P", "D", "EY", "T"),
        "url" to listOf("Y", "UW", "AA", "R", "EH", "L"),
        "use" to listOf("Y", "UW", "Z"),
        "user" to listOf("Y", "UW", "Z", "ER"),
        "vibe" to listOf("V", "AY", "B"),
        "video" to listOf("V", "IH", "D", "IY", "OW"),
        "voice" to listOf("V", "OY", "S"),
        "want" to listOf("W", "AA", "N", "T"),
        "we" to listOf("W", "IY"),
        "welcome" to listOf("W", "EH", "L", "K", "AH", "M"),
        "what" to listOf("W", "AH", "T"),
        "while" to listOf("W", "AY", "L"),
        "with" to listOf("W", "IH", "DH"),
        "word" to listOf("W", "ER", "D"),
        "work" to listOf("W", "ER", "K"),
        "workflow" to listOf("W", "ER", "K", "F", "L", "OW"),
        "you" to listOf("Y", "UW"),
        "your" to listOf("Y", "AO", "R"),
    )

    /**
     * Letter names used by spellUppercase. Only the 26 lowercase ASCII letters are keys, so any
     * other letter is dropped from the spelling.
     */
    private val letterPronunciations = mapOf(
        'a' to "诶",
        'b' to "比",
        'c' to "西",
        'd' to "迪",
        'e' to "伊",
        'f' to "艾弗",
        'g' to "吉",
        'h' to "诶吃",
        'i' to "艾",
        'j' to "杰",
        'k' to "凯",
        'l' to "艾欧",
        'm' to "艾姆",
        'n' to "恩",
        'o' to "欧",
        'p' to "屁",
        'q' to "扣",
        'r' to "啊",
        's' to "艾斯",
        't' to "踢",
        'u' to "优",
        'v' to "微",
        'w' to "达不优",
        'x' to "艾克斯",
        'y' to "歪",
        'z' to "贼德",
    )

    /**
     * Single-phoneme mapping, used only when no phonemeChunks pattern matches at the current
     * position. A phoneme missing here adds nothing to the output.
     */
    private val phonemeToChinese = mapOf(
        "AA" to "啊",
        "AE" to "艾",
        "AH" to "额",
        "AO" to "奥",
        "AW" to "奥",
        "AY" to "爱",
        "B" to "布",
        "CH" to "吃",
        "D" to "德",
        "DH" to "斯",
        "EH" to "诶",
        "ER" to "尔",
        "EY" to "诶",
        "F" to "夫",
        "G" to "格",
        "HH" to "喝",
        "IH" to "伊",
        "IY" to "伊",
        "JH" to "吉",
        "K" to "克",
        "L" to "尔",
        "M" to "姆",
        "N" to "恩",
        "NG" to "嗯",
        "OW" to "欧",
        "OY" to "奥伊",
        "P" to "普",
        "R" to "尔",
        "S" to "斯",
        "SH" to "许",
        "T" to "特",
        "TH" to "斯",
        "UH" to "乌",
        "UW" to "优",
        "V" to "夫",
        "W" to "歪",
        "Y" to "伊",
        "Z" to "兹",
        "ZH" to "日",
    )

    /**
     * Multi-phoneme patterns, tried in list order at each position; the first match wins. For that
     * reason longer patterns come before their prefixes: AE N D precedes AE N, and K OW D IH NG
     * precedes K OW. Moving a shorter pattern ahead of a longer one with the same start would make
     * the longer one unreachable.
     */
    private val phonemeChunks: List<Pair<List<String>, String>> = listOf(
        listOf("AE", "P", "AH", "L") to "艾坡",
        listOf("K", "OW", "D", "IH", "NG") to "扣丁",
        listOf("AE", "N", "D") to "按的",
        listOf("V", "AY", "B") to "外布",
        listOf("HH", "AH", "L", "OW") to "哈喽",
        listOf("D", "IH", "NG") to "丁",
        listOf("K", "OW") to "扣",
        listOf("AE", "N") to "安",
        listOf("AE", "P") to "艾普",
        listOf("AE", "T") to "艾特",
        listOf("AE", "Z") to "艾兹",
        listOf("K", "AE", "N") to "看",
        listOf("B", "AY") to "拜",
        listOf("SH", "OW") to "秀",
        listOf("N", "UW") to "纽",
        listOf("T", "UW") to "兔",
    )

    /**
     * Spelling chunks for fallbackByChunks, also first-match-wins. Multi-letter groups such as ing
     * and ally precede the single letters they start with; otherwise the single letter would
     * always be taken. Every lowercase ASCII letter has an entry, while digits, apostrophes,
     * uppercase and non-ASCII characters have none and are skipped.
     */
    private val phoneticChunks: List<Pair<String, String>> = listOf(
        "tion" to "申",
        "sion" to "申",
        "ture" to "彻",
        "sure" to "舍",
        "ment" to "门特",
        "ness" to "内斯",
        "less" to "勒斯",
        "able" to "额伯",
        "ible" to "伊伯",
        "ally" to "额利",
        "ing" to "英",
        "igh" to "艾",
        "eigh" to "诶",
        "ough" to "奥",
        "augh" to "奥",
        "ph" to "夫",
        "sh" to "许",
        "ch" to "吃",
        "th" to "斯",
        "wh" to "歪",
        "qu" to "夸",
        "ck" to "克",
        "oo" to "乌",
        "ee" to "伊",
        "ea" to "伊",
        "ai" to "诶",
        "ay" to "诶",
        "ei" to "诶",
        "ey" to "诶",
        "oa" to "欧",
        "ow" to "奥",
        "ou" to "奥",
        "au" to "奥",
        "aw" to "奥",
        "ar" to "阿尔",
        "er" to "尔",
        "ir" to "尔",
        "ur" to "尔",
        "or" to "奥尔",
        "al" to "奥尔",
        "le" to "尔",
        "ly" to "利",
        "ed" to "德",
        "a" to "啊",
        "e" to "额",
        "i" to "伊",
        "o" to "哦",
        "u" to "优",
        "b" to "布",
        "c" to "克",
        "d" to "德",
        "f" to "夫",
        "g" to "格",
        "h" to "喝",
        "j" to "吉",
        "k" to "克",
        "l" to "尔",
        "m" to "姆",
        "n" to "恩",
        "p" to "普",
        "q" to "克",
        "r" to "尔",
        "s" to "斯",
        "t" to "特",
        "v" to "夫",
        "w" to "歪",
        "x" to "克斯",
        "y" to "伊",
        "z" to "兹",
    )

    /**
     * Copies the overrides into pairs in their declared order.
     */
    fun businessTermEntries(): List<Pair<String, String>> = businessTerms.entries
        .map { entry -> entry.key to entry.value }

    /**
     * Returns null when the phrase is not an exact key.
     */
    fun lookupBusinessTerm(normalizedPhrase: String): String? = businessTerms[normalizedPhrase]

    /**
     * Returns null for any word not in cmuWords; no fallback happens here.
     */
    fun lookupWordPhonemes(normalizedWord: String): List<String>? = cmuWords[normalizedWord]

    fun phonemesToChinese(phonemes: List<String>): String {
        // Strip CMU stress digits (e.g. "AH0" -> "AH")
        val normalized = phonemes.map { phoneme -> phoneme.replace(Regex("\\d"), "") }
        val result = StringBuilder()
        var index = 0
        while (index < normalized.size) {
            // Tries each chunk at index in list order. matchesAt rejects any pattern that would
            // run past the end of the list.
            val chunk = phonemeChunks.firstOrNull { (chunkPhonemes, _) ->
                matchesAt(normalized, index, chunkPhonemes)
            }
            // Example: for K OW D, the five-phoneme pattern does not fit, so K OW matches and
            // advances index by 2. D then has no chunk and takes its single mapping.
            if (chunk != null) {
                result.append(chunk.second)
                index += chunk.first.size
            } else {
                // An unknown phoneme appends an empty string but still advances index, so the loop
                // ends. An empty list yields an empty result.
                result.append(phonemeToChinese[normalized[index]].orEmpty())
                index++
            }
        }
        return cleanupPronunciation(result.toString())
    }

    /**
     * Spells letters only, dropping digits and punctuation; for example, "AI" becomes the names of
     * a and i joined by a space. This output skips cleanupPronunciation, so it is not capped at 18
     * characters.
     */
    fun spellUppercase(original: String): String = original
        .filter { it.isLetter() }
        .lowercase()
        .mapNotNull { char -> letterPronunciations[char] }
        .joinToString(" ")

    fun fallbackByChunks(normalizedWord: String): String {
        var cursor = 0
        val result = StringBuilder()
        while (cursor < normalizedWord.length) {
            // A hyphen becomes a space, which splits the hint. cleanupPronunciation later merges
            // repeated spaces and trims any at the ends.
            if (normalizedWord[cursor] == '-') {
                result.append(' ')
                cursor++
                continue
            }
            // Example: for nation, n matches at 0 and a matches at 1 because no longer chunk
            // starts there. At 2, tion consumes the last four letters.
            val chunk = phoneticChunks.firstOrNull { (from, _) ->
                normalizedWord.startsWith(from, cursor)
            }
            // No chunk matched, so one character is skipped to keep the cursor moving.
            if (chunk == null) {
                cursor++
            } else {
                result.append(chunk.second)
                cursor += chunk.first.length
            }
        }
        return cleanupPronunciation(result.toString())
    }

    /**
     * Removes a single 额 only when it is the very last character, and this happens before
     * whitespace is collapsed and trimmed. The result is then cut to its first 18 characters.
     */
    private fun cleanupPronunciation(text: String): String {
        return text
            .replace(Regex("额$"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
            .take(18)
    }

    private fun matchesAt(list: List<String>, start: Int, pattern: List<String>): Boolean {
        // Length check so the comparison below never indexes past the end of list.
        if (start + pattern.size > list.size) return false
        return pattern.indices.all { offset -> list[start + offset] == pattern[offset] }
    }
}
