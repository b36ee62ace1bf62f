/*
 * Suspends until the capturer's requester reports a copy result for the activity into the bitmap.
 * The result code resumes the caller through a PixelCopyResultCallback.
 */
package io.github.calnotro.fixthis.compose.sidekick.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class PixelCopyRequest(
    private val capturer: ScreenshotCapturer,
    private val activity: Activity,
    private val bitmap: Bitmap,
) {
    suspend operator fun invoke(): Int {
        return suspendCancellableCoroutine { continuation ->
            try {
                capturer.pixelCopyRequester.request(
                    activity,
                    bitmap,
                    PixelCopyResultCallback(continuation),
                    Handler(Looper.getMainLooper()),
                )
            } catch (error: Throwable) {
                // A synchronous failure from the request resumes the caller with that error,
                // unless the continuation has already finished or been cancelled.
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }
    }
}
