/*
 * Single-method interface that supplies the current build info and can be written as a lambda.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

fun interface SidekickBuildInfoProvider {
    fun current(): SidekickBuildInfo
}
