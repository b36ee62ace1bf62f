/*
 * Serializable heartbeat reply whose connected flag defaults to true.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeHeartbeatResult(
    val connected: Boolean = true,
)
