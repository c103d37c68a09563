/*
 * Builds a newline-separated hotword list of at most 360 entries from a script. Candidates come in
 * this order: whole lines, punctuation-split phrases, single Latin words, Latin word pairs and
 * triples, and Chinese or digit substrings of 2 to 8 characters. A shared seen set drops repeats
 * and anything shorter than two characters after trimming, so earlier stages win the limited
 * slots.
 */
package com.elteren.feishuteleprompter.android.asr

import com.elteren.feishuteleprompter.android.domain.follow.FollowIndex.ReadableUnit
import com.elteren.feishuteleprompter.android.domain.follow.TextTools
import java.io.File
import java.io.IOException

object NcnnHotwordBuilder {
    private const val MAX_HOTWORDS = 360

    fun buildHotwords(script: String): String {
        val units = TextTools.readableUnits(script)
        val hotwords = mutableListOf<String>()
        val seen = linkedSetOf<String>()
        fun add(value: String) {
            val normalized = value.trim()
            // seen.add returns false for a repeat, so each trimmed string appears once, in
            // first-seen order.
            if (normalized.length >= 2 && seen.add(normalized)) {
                hotwords += normalized
            }
        }

        script.lineSequence()
            .map { it.trim() }
            .filter { it.length in 2..18 }
            .forEach(::add)

        // Splits on runs of punctuation and whitespace, so "open app, now" gives "open", "app" and
        // "now".
        script.split(Regex("""[，。！？、,.!?；;：:\s]+"""))
            .map { it.trim() }
            .filter { it.length in 2..18 }
            .forEach(::add)

        units.filter { it.kind == ReadableUnit.Kind.LATIN }
            .forEach { add(it.value.lowercase()) }

        val latinUnits = units.filter { it.kind == ReadableUnit.Kind.LATIN }
        // Sliding windows: Latin words a b c give "a b" and "b c", then "a b c".
        for (size in 2..3) {
            if (latinUnits.size < size) continue
            for (index in 0..latinUnits.size - size) {
                add(latinUnits.subList(index, index + size).joinToString(" ") { it.value.lowercase() })
            }
        }

        val chineseRuns = mutableListOf<String>()
        val run = StringBuilder()
        // Consecutive CHINESE or DIGIT units join into one run; any other kind ends it, and the
        // last run is flushed after the loop.
        units.forEach { unit ->
            if (unit.kind == ReadableUnit.Kind.CHINESE || unit.kind == ReadableUnit.Kind.DIGIT) {
                run.append(unit.value)
            } else if (run.isNotEmpty()) {
                chineseRuns += run.toString()
                run.clear()
            }
        }
        if (run.isNotEmpty()) chineseRuns += run.toString()

        chineseRuns.forEach { text ->
            for (size in 2..8) {
                if (text.length < size) continue
                for (index in 0..text.length - size) {
                    add(text.substring(index, index + size))
                    // The cap is checked only here. Earlier stages can pass 360, which take()
                    // trims on either return.
                    if (hotwords.size >= MAX_HOTWORDS) return hotwords.take(MAX_HOTWORDS).joinToString("\n")
                }
            }
        }
        return hotwords.take(MAX_HOTWORDS).joinToString("\n")
    }

    @Throws(IOException::class)
    fun writeHotwordsToFile(script: String, destination: File) {
        destination.writeText(buildHotwords(script), Charsets.UTF_8)
    }
}
