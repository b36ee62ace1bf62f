/*
 * Signals that a source index asset is larger than 4194304 bytes.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

internal class SourceIndexAssetTooLargeException : IllegalStateException(
    "Source index asset exceeds 4194304 bytes",
)
