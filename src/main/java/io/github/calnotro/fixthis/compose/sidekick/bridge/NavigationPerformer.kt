package io.github.calnotro.fixthis.compose.sidekick.bridge

interface NavigationPerformer {
    /**
     * Suspends, so implementations can await the navigation before returning a result.
     */
    suspend fun perform(request: BridgeNavigationRequest): BridgeNavigationResult
}
