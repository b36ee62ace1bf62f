/*
 * Detects which system UI overlays an activity by checking IME visibility from the decor view's
 * root insets, then falling back to the supplied focus output.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object SystemUiDetector {
    fun detect(
        activity: Activity,
        currentFocusOutput: String?,
    ): String? {
        // A missing window, decor or insets, or any exception, means the IME is treated as hidden.
        val imeVisible = runCatching {
            val decor = activity.window?.decorView
            decor?.let { ViewCompat.getRootWindowInsets(it)?.isVisible(WindowInsetsCompat.Type.ime()) } ?: false
        }.getOrDefault(false)
        return mapSystemUiKind(imeInsetsVisible = imeVisible, currentFocusOutput = currentFocusOutput)
    }
}
