/*
 * Builds the prompter UI state flow by combining the given flows through the coroutines library's
 * internal combine routine. Each collection creates its own combiner. Whenever an input emits, the
 * latest values array is handed to that combiner, which emits one PrompterUiState.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.elteren.feishuteleprompter.android.ui.prompter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/** 将中间状态流组合为最终 UI 状态流。 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class CombinedPrompterUiStateFlow(
    private val flows: Array<Flow<*>>,
    private val viewModel: PrompterViewModel,
) : Flow<PrompterUiState> {
    override suspend fun collect(collector: FlowCollector<PrompterUiState>) {
        // A new combiner is made per collect call, so separate collectors never share one.
        val combiner = PrompterUiStateCombiner(viewModel)
        collector.combineInternal(
            flows,
            CombineArrayFactory(flows),
        ) { values ->
            combiner.combine(collector = this, values = values)
        }
    }
}
