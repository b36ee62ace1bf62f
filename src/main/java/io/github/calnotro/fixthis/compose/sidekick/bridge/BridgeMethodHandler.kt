/*
 * Contract for one bridge method: method names it, and the suspending handle maps JSON params to a
 * JSON result or null.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal interface BridgeMethodHandler {
    val method: String
    suspend fun handle(params: JsonObject): JsonElement?
}
