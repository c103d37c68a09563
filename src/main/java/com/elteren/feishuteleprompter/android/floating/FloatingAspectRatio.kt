/*
 * Enumerates the floating window aspect ratios, each with a stored key, a label and size weights.
 */
package com.elteren.feishuteleprompter.android.floating

enum class FloatingAspectRatio(
    val key: String,
    val label: String,
    val widthWeight: Int,
    val heightWeight: Int,
) {
    Ratio16x9("16:9", "16:9", 16, 9),
    Ratio4x3("4:3", "4:3", 4, 3),
    Ratio3x4("3:4", "3:4", 3, 4),
    Ratio1x1("1:1", "1:1", 1, 1);

    companion object {
        fun fromKey(key: String): FloatingAspectRatio {
            // Unknown or empty keys fall back to 3:4.
            return entries.firstOrNull { it.key == key } ?: Ratio3x4
        }
    }
}
