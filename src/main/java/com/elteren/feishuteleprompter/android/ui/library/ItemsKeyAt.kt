/*
 * Maps an index to a key by applying key to items[index]; out-of-range indexes throw.
 */
package com.elteren.feishuteleprompter.android.ui.library

class ItemsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
