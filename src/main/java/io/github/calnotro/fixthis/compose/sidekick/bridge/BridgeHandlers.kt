/*
 * Small handlers, each answering one bridge method with a JSON element built from its params and
 * the activity. Some return fixed or provider data, one forwards to the app's navigator, one
 * writes a PNG into the cache directory, and one returns a bundled asset. Params are decoded and
 * results encoded through bridgeJson, so defaulted fields appear in replies. Any exception a
 * handler throws becomes the reply's error in BridgeServer.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import android.app.Activity
import android.content.res.AssetManager
import android.graphics.Bitmap
import io.github.calnotro.fixthis.compose.sidekick.screenshot.ScreenshotCapturer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import kotlinx.serialization.json.*

/** Writes defaults too, so a heartbeat reads {"connected":true}. */
internal val bridgeJson = Json { encodeDefaults = true }

internal class HeartbeatHandler : BridgeMethodHandler {
    override val method = "heartbeat"
    override suspend fun handle(params: JsonObject) = bridgeJson.encodeToJsonElement(BridgeHeartbeatResult())
}

internal class BuildInfoHandler(private val provider: SidekickBuildInfoProvider) : BridgeMethodHandler {
    override val method = "build_info"
    override suspend fun handle(params: JsonObject) = buildJsonObject {
        // The provider is asked on every request, so the reply reflects its value at call time.
        val buildInfo = provider.current()
        put("version", FixThisSidekickVersion)
        put("buildEpochMs", buildInfo.buildEpochMs)
        put("gitSha", buildInfo.gitSha)
    }
}

internal class NavigateHandler(private val navigationPerformer: NavigationPerformer) : BridgeMethodHandler {
    override val method = "navigate"
    /**
     * Params that don't fit BridgeNavigationRequest throw during decoding, because bridgeJson does
     * not ignore unknown keys.
     */
    override suspend fun handle(params: JsonObject) = bridgeJson.encodeToJsonElement(
        navigationPerformer.perform(bridgeJson.decodeFromJsonElement<BridgeNavigationRequest>(params)),
    )
}

internal class ScreenshotHandler(private val activity: Activity, private val capturer: ScreenshotCapturer) :
    BridgeMethodHandler {
    override val method = "screenshot"
    override suspend fun handle(params: JsonObject) = buildJsonObject {
        val directory = File(activity.cacheDir, "fixthis")
        // The client picks the name, and screenshot.png is used when it sends none; a name such as
        // ../x.png resolves outside the directory.
        val file = File(directory, params["fileName"]?.jsonPrimitive?.content ?: "screenshot.png")
        // The check runs before capture, so an escaping name costs no screenshot and fails with
        // IllegalStateException.
        check(PathSafety.isUnder(file, directory)) { "fileName must stay under $directory" }
        val bitmap = capturer.capture(activity)
        // The file's parent is created rather than the directory itself, so a fileName with
        // subfolders also works.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        put("path", file.path)
        put("width", bitmap.width)
        put("height", bitmap.height)
    }
}

internal class SourceIndexHandler(private val assets: AssetManager) : BridgeMethodHandler {
    override val method = "source_index"
    /**
     * The text is parsed, so the reply carries a JSON tree rather than a string, and invalid JSON
     * throws.
     */
    override suspend fun handle(params: JsonObject) =
        Json.parseToJsonElement(assets.open("fixthis/source-index.json").use(::readSourceIndex))
}

/** Reads at most 4194304 bytes, so an oversized asset is refused without being read whole. */
internal fun readSourceIndex(input: InputStream): String {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    while (true) {
        val count = input.read(buffer)
        if (count < 0) return output.toString("UTF-8")
        output.write(buffer, 0, count)
        // The size is checked after each write, so exactly 4194304 bytes pass and 4194305 throw;
        // at most one extra buffer is read before the throw.
        if (output.size() > 4194304) throw SourceIndexAssetTooLargeException()
    }
}
