/*
 * Tests whether a file lies inside a directory by comparing canonical paths.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import java.io.File

internal object PathSafety {
    fun isUnder(child: File, parent: File): Boolean {
        val canonicalChild = child.canonicalFile
        val canonicalParent = parent.canonicalFile
        // The separator suffix keeps /a/bc from counting as under /a/b.
        return canonicalChild.path == canonicalParent.path ||
                canonicalChild.path.startsWith(canonicalParent.path + File.separator)
    }
}
