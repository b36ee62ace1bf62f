/*
 * Renders the given view into a new bitmap of the same width and height by drawing it onto a
 * canvas backed by that bitmap.
 */
package io.github.calnotro.fixthis.compose.sidekick.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

internal class DecorViewBitmapDrawer(private val decorView: View) {

    suspend operator fun invoke(): Bitmap {
        val bitmap = Bitmap.createBitmap(
            decorView.width,
            decorView.height,
            Bitmap.Config.ARGB_8888,
        )
        decorView.draw(Canvas(bitmap))
        return bitmap
    }
}
