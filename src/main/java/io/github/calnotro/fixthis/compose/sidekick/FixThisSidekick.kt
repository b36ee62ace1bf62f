/*
 * Wires the bridge together: start builds a fixed handler set around one activity and navigation
 * performer, then returns a BridgeServer that is already listening, because its constructor binds
 * the socket and starts the accept thread. Requests are checked against a token kept under the
 * activity's files directory.
 */
package io.github.calnotro.fixthis.compose.sidekick

import android.app.Activity
import io.github.calnotro.fixthis.compose.sidekick.bridge.*
import io.github.calnotro.fixthis.compose.sidekick.screenshot.ScreenshotCapturer

object FixThisSidekick {
    const val DEFAULT_PORT = 8765

    /** The one start a debug app calls; port 0 takes a free port. */
    fun start(
        activity: Activity,
        navigationPerformer: NavigationPerformer,
        buildEpochMs: String,
        gitSha: String,
        port: Int = DEFAULT_PORT,
    ): BridgeServer {
        // Each handler carries its own method name, and the router picks a handler by that name.
        val handlers = listOf(
            HeartbeatHandler(),
            BuildInfoHandler { parseSidekickBuildInfo(buildEpochMs, gitSha) },
            InspectHandler(activity),
            VerifyUiHandler(activity),
            NavigateHandler(navigationPerformer),
            ScreenshotHandler(activity, ScreenshotCapturer()),
            SourceIndexHandler(activity.assets),
        )
        return BridgeServer(port, SessionTokenStore(activity.filesDir), BridgeRequestRouter(handlers))
    }
}
