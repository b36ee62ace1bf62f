/*
 * Serializable UI check outcome: a required verified flag plus optional text fields that default
 * to null.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import kotlinx.serialization.Serializable

@Serializable
data class BridgeUiVerificationResult(
    val verified: Boolean,
    val expectedText: String? = null,
    val matchedText: String? = null,
    val message: String? = null
)
