/*
 * Suspending contract that takes a serializable route request and reports whether navigation
 * happened, with an optional message.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import kotlinx.serialization.Serializable

interface NavigationPerformer {
    suspend fun perform(request: BridgeNavigationRequest): BridgeNavigationResult
}

@Serializable
data class BridgeNavigationRequest(val route: String)

@Serializable
data class BridgeNavigationResult(val navigated: Boolean, val message: String? = null)
