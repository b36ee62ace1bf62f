/*
 * Bridges an Int result callback to a coroutine suspended on the copy result.
 */
package io.github.calnotro.fixthis.compose.sidekick.screenshot

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class PixelCopyResultCallback(
    private val continuation: CancellableContinuation<Int>,
) : (Int) -> Unit {
    override fun invoke(copyResult: Int) {
        // Results that arrive after cancellation or timeout are ignored.
        if (continuation.isActive) continuation.resume(copyResult)
    }
}
