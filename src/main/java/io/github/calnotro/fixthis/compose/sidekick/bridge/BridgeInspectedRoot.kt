/*
 * Serializable snapshot of one inspected root, carrying its index, its bounds in the window, and
 * its node list in both merged and unmerged form.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import io.github.calnotro.fixthis.compose.core.model.FixThisNode
import io.github.calnotro.fixthis.compose.core.model.FixThisRect
import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeInspectedRoot(
    val rootIndex: Int,
    val boundsInWindow: FixThisRect,
    val mergedNodes: List<FixThisNode>,
    val unmergedNodes: List<FixThisNode>,
)
