/*
 * Decoded bridge call where only method is required; id and token default to null, and params to
 * an empty JSON object.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class BridgeRequest(
    val id: String? = null,
    val token: String? = null,
    val method: String,
    val params: JsonObject = JsonObject(emptyMap()),
)
