/*
 * Dispatches a call to the handler whose method name matches, looked up in a map built once at
 * construction.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal class BridgeRequestRouter(
    handlers: List<BridgeMethodHandler>,
) {
    /**
     * If two handlers share a method, the last one in the list wins.
     */
    private val handlersByMethod: Map<String, BridgeMethodHandler> =
        handlers.associateBy(BridgeMethodHandler::method)

    suspend fun route(
        method: String,
        params: JsonObject,
    ): JsonElement? {
        // Unknown methods return null.
        val handler = handlersByMethod[method] ?: return null
        return handler.handle(params)
    }
}
