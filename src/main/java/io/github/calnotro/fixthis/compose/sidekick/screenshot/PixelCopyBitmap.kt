/*
 * Allocates a bitmap of the given size and fills it through a PixelCopyRequest bounded by the
 * capturer's timeout. It returns the bitmap only when the result code equals PixelCopy.SUCCESS. On
 * other failures it recycles the bitmap before the error propagates.
 */
package io.github.calnotro.fixthis.compose.sidekick.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.view.PixelCopy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

internal class PixelCopyBitmap(
    private val width: Int,
    private val height: Int,
    private val capturer: ScreenshotCapturer,
    private val activity: Activity,
) {
    suspend operator fun invoke(): Bitmap {
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888,
        )
        return try {
            // withTimeoutOrNull yields null when the request outlives the timeout, and that null
            // becomes a PixelCopyTimedOutException.
            val result = withTimeoutOrNull(capturer.pixelCopyTimeoutMillis) {
                PixelCopyRequest(capturer = capturer, activity = activity, bitmap = bitmap)()
            } ?: throw PixelCopyTimedOutException(capturer.pixelCopyTimeoutMillis)
            if (result != PixelCopy.SUCCESS) {
                bitmap.recycle()
                error("PixelCopy result code $result")
            }
            bitmap
        } catch (error: CancellationException) {
            // Cancellation and timeout are rethrown before the generic handler, so they skip its
            // recycle step.
            throw error
        } catch (error: PixelCopyTimedOutException) {
            throw error
        } catch (error: Throwable) {
            // Free the unused bitmap before propagating any other failure.
            bitmap.recycle()
            throw error
        }
    }
}
