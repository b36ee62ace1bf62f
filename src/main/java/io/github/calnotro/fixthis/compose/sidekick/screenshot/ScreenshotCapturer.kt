/*
 * Captures the activity window as a Bitmap. It prefers PixelCopy and falls back to drawing the
 * decor view on devices before O or when PixelCopy times out. The PixelCopy call and its timeout
 * are injectable, so tests can answer with codes, throw, or never answer.
 */
package io.github.calnotro.fixthis.compose.sidekick.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.view.PixelCopy

internal fun interface PixelCopyRequester {
    fun request(activity: Activity, bitmap: Bitmap, callback: (Int) -> Unit, handler: Handler)
}

internal class PixelCopyTimedOutException(timeoutMillis: Long) :
    IllegalStateException("PixelCopy gave no result within $timeoutMillis ms")

internal class ScreenshotCapturer(
    val pixelCopyTimeoutMillis: Long = 2_000,
    val pixelCopyRequester: PixelCopyRequester = PixelCopyRequester { activity, bitmap, callback, handler ->
        PixelCopy.request(activity.window, bitmap, { callback(it) }, handler)
    },
) {
    // A timed-out bitmap may still be written to, so the fallback draws onto a fresh one.
    suspend fun capture(activity: Activity): Bitmap {
        val decorView = activity.window.decorView
        // PixelCopy.request on a Window needs API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return DecorViewBitmapDrawer(decorView)()
        return try {
            PixelCopyBitmap(decorView.width, decorView.height, this, activity)()
        } catch (error: PixelCopyTimedOutException) {
            DecorViewBitmapDrawer(decorView)()
        }
    }
}
