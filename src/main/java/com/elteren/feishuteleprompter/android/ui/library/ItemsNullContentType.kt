/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.elteren.feishuteleprompter.android.ui.library

object ItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? =
        null
}
