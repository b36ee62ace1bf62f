@file:JvmName("SystemUiDetectorKt")

package io.github.calnotro.fixthis.compose.sidekick.bridge

/** Maps an IME-visibility signal to a system_ui kind, or null when not detected. */
fun detectImeKind(insetsVisible: Boolean): String? = if (insetsVisible) "ime" else null

/**
 * Maps the current-focus output to a system_ui kind, or null when it names
 * neither a permission dialog nor the status bar.
 */
fun detectFocusKind(currentFocusOutput: String?): String? {
    // Null and empty output both map to null.
    val output = currentFocusOutput?.takeIf { it.isNotEmpty() } ?: return null
    return when {
        // Checked before StatusBar, so output naming both maps here. Both matches are
        // case-sensitive.
        output.contains("permissioncontroller") -> "permission_dialog"
        output.contains("StatusBar") -> "notification_shade"
        else -> null
    }
}

/**
 * A visible IME wins over any focus-based kind.
 */
fun mapSystemUiKind(
    imeInsetsVisible: Boolean,
    currentFocusOutput: String?,
): String? = detectImeKind(imeInsetsVisible) ?: detectFocusKind(currentFocusOutput)
