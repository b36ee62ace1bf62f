/*
 * Holds a build timestamp in epoch milliseconds and a git SHA.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

data class SidekickBuildInfo(val buildEpochMs: Long, val gitSha: String)
