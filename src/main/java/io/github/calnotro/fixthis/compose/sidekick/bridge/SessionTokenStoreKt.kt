@file:JvmName("SessionTokenStoreKt")

package io.github.calnotro.fixthis.compose.sidekick.bridge

import java.io.File
import java.util.UUID

/**
 * Java callers read this constant from the SessionTokenStoreKt class named above.
 */
const val FixThisSidekickVersion = "0.1.0"

/** A new random token each start, written where the tool reads it with `adb shell run-as`. */
internal class SessionTokenStore(filesDir: File) {
    val token: String = UUID.randomUUID().toString()

    init {
        File(filesDir, "fixthis/session-token").apply { parentFile?.mkdirs() }.writeText(token)
    }
}
