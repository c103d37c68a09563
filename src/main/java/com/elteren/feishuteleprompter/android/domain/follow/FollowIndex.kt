/*
 * Joins script paragraphs into one newline-separated raw text and keeps each paragraph's offset
 * range in it, so a raw offset can become a paragraph and in-line character position and back. The
 * build function fills the lines, readable units and contextual strings from the same paragraphs.
 * After that, cursor, rawIndexForLine, lineIndex and scrollLine only read these lists.
 */
package com.elteren.feishuteleprompter.android.domain.follow

data class FollowIndex(
    val rawText: String,
    val lines: List<LineRange>,
    val readableUnits: List<ReadableUnit>,
    val contextualStrings: List<String> = emptyList()
) {
    data class LineRange(
        val paragraphIndex: Int,
        val rawStart: Int,
        val rawEnd: Int,
        val text: String
    )

    data class ReadableUnit(
        val rawStart: Int,
        val rawEnd: Int,
        val value: String,
        val kind: Kind
    ) {
        enum class Kind {
            CHINESE,
            DIGIT,
            LATIN
        }
    }

    fun cursor(
        rawIndex: Int,
        confidence: Int = 0,
        score: Double = 0.0,
        source: String = "",
        confirmed: Boolean = false
    ): FollowCursor {
        // Offsets equal to rawText.length are allowed and mean the whole text has been read.
        val safeIndex = rawIndex.coerceIn(0, rawText.length)
        val lineIndex = lineIndex(safeIndex)
        // With no lines both lookups give null, so the cursor reports paragraph 0 and charIndex
        // -1.
        val line = lines.getOrNull(lineIndex) ?: lines.lastOrNull()
        val paragraphIndex = line?.paragraphIndex ?: 0
        // Index of the last character read within the line; -1 when nothing in the line is read yet.
        val inlineCharIndex = line?.let {
            // Empty lines never have a read character. For a line starting at 3, raw offset 4
            // gives 0 (first character read) and offset 3 gives -1.
            if (it.rawEnd > it.rawStart) {
                (safeIndex - it.rawStart - 1).coerceIn(-1, it.text.length - 1)
            } else {
                -1
            }
        } ?: -1

        // The global and normalized indexes both carry the same clamped raw offset.
        return FollowCursor(
            paragraphIndex = paragraphIndex,
            charIndex = inlineCharIndex,
            globalCharIndex = safeIndex,
            normalizedIndex = safeIndex,
            confidence = confidence,
            confidenceScore = score,
            source = source,
            confirmed = confirmed
        )
    }

    fun rawIndexForLine(line: Int, charIndex: Int? = null): Int {
        if (lines.isEmpty()) return 0
        val safeLine = line.coerceIn(0, lines.lastIndex)
        val range = lines[safeLine]
        // charIndex uses the same convention as cursor, so the offset points just past it: a line
        // starting at 3 with charIndex 0 gives 4, and null gives the line start.
        val offset = if (charIndex == null) {
            0
        } else {
            (charIndex + 1).coerceIn(0, range.text.length)
        }
        // The clamp keeps the result inside this line's range.
        return (range.rawStart + offset).coerceIn(range.rawStart, range.rawEnd)
    }

    fun lineIndex(rawIndex: Int): Int {
        if (lines.isEmpty()) return 0
        val safeIndex = rawIndex.coerceIn(0, rawText.length)
        lines.forEachIndexed { index, range ->
            if (safeIndex in range.rawStart..range.rawEnd) return index
        }

        // Reached only when the offset is outside every range: before the first line it maps to 0,
        // otherwise to the last line.
        return if (safeIndex >= lines.first().rawStart) lines.lastIndex else 0
    }

    /**
     * Gives the line above the current one, never below 0, so lineIndex 3 gives 2 and lineIndex 0
     * gives 0.
     */
    fun scrollLine(rawIndex: Int): Int = (lineIndex(rawIndex) - 1).coerceAtLeast(0)

    companion object {
        fun build(paragraphs: List<String>): FollowIndex {
            val rawText = StringBuilder()
            val lines = mutableListOf<LineRange>()
            // cursor tracks rawText's length so that each range's offsets point into the joined
            // text.
            var cursor = 0
            paragraphs.forEachIndexed { paragraphIndex, paragraph ->
                if (paragraphIndex > 0) {
                    // The separator precedes every paragraph but the first, so there is no
                    // trailing newline and consecutive ranges are one offset apart.
                    rawText.append('\n')
                    cursor += 1
                }
                val start = cursor
                rawText.append(paragraph)
                cursor += paragraph.length
                lines += LineRange(
                    paragraphIndex = paragraphIndex,
                    rawStart = start,
                    rawEnd = cursor,
                    text = paragraph
                )
            }

            val fullText = rawText.toString()
            return FollowIndex(
                rawText = fullText,
                lines = lines,
                readableUnits = TextTools.readableUnits(fullText),
                contextualStrings = buildContextualStrings(paragraphs)
            )
        }

        // Paragraphs that are blank after trimming are dropped, so this list can be shorter than
        // lines.
        private fun buildContextualStrings(paragraphs: List<String>): List<String> {
            return paragraphs
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }
    }
}
