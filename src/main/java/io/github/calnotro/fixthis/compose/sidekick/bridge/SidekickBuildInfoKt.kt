/*
 * Builds build info from raw strings: an unparsable epoch becomes 0, and a blank SHA becomes
 * "unknown".
 */
@file:JvmName("SidekickBuildInfoKt")

package io.github.calnotro.fixthis.compose.sidekick.bridge

internal fun parseSidekickBuildInfo(buildEpochMs: String, gitSha: String): SidekickBuildInfo =
    SidekickBuildInfo(buildEpochMs.toLongOrNull() ?: 0L, gitSha.ifBlank { "unknown" })
