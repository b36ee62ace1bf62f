/*
 * Turns an Activity's configuration and window state into wire strings; inferWindowMode reads the
 * picture-in-picture and multi-window flags and passes them to mapWindowMode.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import android.app.Activity
import android.content.res.Configuration
import android.os.Build

// Map an Android configuration orientation code to the public wire orientation values. Returns null for
// the remaining orientation codes.
internal fun mapOrientation(configurationOrientation: Int): String? =
    when (configurationOrientation) {
        Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
        Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
        else -> null
    }

internal fun mapWindowMode(
    isPip: Boolean,
    isMultiWindow: Boolean,
): String =
    when {
        // Picture-in-picture is tested first, so when both flags are true, as in isPip=true and
        // isMultiWindow=true, the result is "PIP".
        isPip -> "PIP"
        isMultiWindow -> "SPLIT_SCREEN"
        else -> "FULLSCREEN"
    }

/**
 * Below API level N the && short-circuits before reading the mode property and returns false, so
 * older devices always map to "FULLSCREEN".
 */
internal fun isActivityInPictureInPictureMode(activity: Activity): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode

private fun isActivityInMultiWindowMode(activity: Activity): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode

internal fun inferWindowMode(activity: Activity): String =
    mapWindowMode(
        isPip = isActivityInPictureInPictureMode(activity),
        isMultiWindow = isActivityInMultiWindowMode(activity),
    )
