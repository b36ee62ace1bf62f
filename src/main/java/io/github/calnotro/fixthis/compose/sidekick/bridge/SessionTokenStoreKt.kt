@file:JvmName("SessionTokenStoreKt")

package io.github.calnotro.fixthis.compose.sidekick.bridge

/**
 * Java callers read this constant from the SessionTokenStoreKt class named above.
 */
const val FixThisSidekickVersion = "0.1.0"
