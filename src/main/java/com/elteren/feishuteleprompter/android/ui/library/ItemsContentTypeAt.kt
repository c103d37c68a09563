/*
 * Turns a per-item content-type function into an index lookup over a fixed list.
 */
package com.elteren.feishuteleprompter.android.ui.library

class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
