/*
 * Supplies a fresh all-null array with one slot per combined flow.
 */
package com.elteren.feishuteleprompter.android.ui.prompter

import kotlinx.coroutines.flow.Flow

/** 为组合器创建结果数组。 */
internal class CombineArrayFactory(
    private val flows: Array<Flow<*>>,
) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> = arrayOfNulls<Any?>(flows.size)
}
