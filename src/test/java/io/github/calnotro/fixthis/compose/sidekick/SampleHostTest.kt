/*
 * Hosts the sidekick in a Robolectric activity that shows Hello above a clickable row of Wi-Fi and
 * On, and talks to it over a real loopback socket. Each test sends newline-terminated JSON
 * requests carrying the token read from the session file, then compares the parsed replies. The
 * serve test only prints the port and token and then sleeps, so the server can be reached from
 * outside meanwhile. The system properties fixthis.port and fixthis.serveSeconds set the port and
 * the wait, and both default to 0.
 */
package io.github.calnotro.fixthis.compose.sidekick

import android.app.Activity
import android.widget.*
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import io.github.calnotro.fixthis.compose.sidekick.bridge.*
import io.github.calnotro.fixthis.compose.sidekick.screenshot.*
import java.io.File
import java.net.*
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.LooperMode

/** The sample host: `serve` keeps it up for nc. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class SampleHostTest {
    private lateinit var activity: Activity
    private lateinit var server: BridgeServer

    @Before
    fun start() = getInstrumentation().run {
        runOnMainSync {
            activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val views = listOf("Hello", "Wi-Fi", "On").map { TextView(activity).apply { text = it } }
            // The row is clickable, so merged inspection folds its two texts into Wi-Fi On.
            val row = LinearLayout(activity).apply { isClickable = true; addView(views[1]); addView(views[2]) }
            activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(views[0]); addView(row) })
            // The fake navigator accepts only the settings route and renames Hello to Settings,
            // which a later inspect then shows.
            server = FixThisSidekick.start(activity, object : NavigationPerformer {
                override suspend fun perform(request: BridgeNavigationRequest) =
                    if (request.route != "settings") BridgeNavigationResult(false, "No route ${request.route}")
                    else BridgeNavigationResult(true).also { views[0].text = "Settings" }
            }, "42", "abc", Integer.getInteger("fixthis.port", 0))
        }
        // Lets the main thread finish setup before any test sends a request.
        waitForIdleSync()
    }

    @After
    fun stop() = server.close()

    /**
     * This is read from the session-token file under filesDir; the tests rely on it matching the
     * server's token.
     */
    private val token get() = File(activity.filesDir, "fixthis/session-token").readText()

    @Test
    fun serve() {
        println("FixThis sidekick on 127.0.0.1:${server.port}, token $token")
        // With the default of 0 seconds, the test returns at once.
        Thread.sleep(Integer.getInteger("fixthis.serveSeconds", 0) * 1000L)
    }

    /**
     * The id repeats the method name, so each reply shows which request it answers.
     */
    private fun request(method: String, params: String = "{}", token: String = this.token) =
        """{"id":"$method","token":"$token","method":"$method","params":$params}"""

    /**
     * All lines go out in one write, and one reply is read per line; since requests on a
     * connection are answered in order, reply i matches line i.
     */
    private fun send(vararg lines: String) = Socket(InetAddress.getLoopbackAddress(), server.port).use {
        it.getOutputStream().write(lines.joinToString("") { line -> "$line\n" }.toByteArray())
        val reader = it.getInputStream().bufferedReader()
        JsonArray(lines.map { Json.parseToJsonElement(reader.readLine()) })
    }

    private fun result(method: String, params: String = "{}") =
        send(request(method, params))[0].jsonObject["result"]!!.jsonObject

    private fun texts(inspect: JsonObject, list: String) = inspect["roots"]!!.jsonArray[0].jsonObject[list]!!
        .jsonArray.mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.contentOrNull }

    @Test
    fun heartbeatBuildInfoAndToken() {
        val replies = send(
            request("heartbeat"),
            request("build_info"),
            request("heartbeat", token = "wrong"),
            request("unknown"),
        )
        // The string 42 comes back as the number 42, the wrong token gets unauthorized, and the
        // unknown method gets only its id.
        val expected = """[{"id":"heartbeat","result":{"connected":true}},
            {"id":"build_info","result":{"version":"0.1.0","buildEpochMs":42,"gitSha":"abc"}},
            {"id":"heartbeat","error":"unauthorized"},{"id":"unknown"}]"""
        assertEquals(Json.parseToJsonElement(expected), replies)
    }

    @Test
    fun inspectVerifyAndNavigate() {
        // The focus string names StatusBar, which is reported as notification_shade.
        val inspect = result("inspect", """{"currentFocusOutput":"Window{u0 StatusBar}"}""")
        val kinds = listOf("orientation", "windowMode", "systemUi").map { inspect[it]!!.jsonPrimitive.content }
        assertEquals(listOf("PORTRAIT", "FULLSCREEN", "notification_shade"), kinds)
        assertEquals(listOf("Hello", "Wi-Fi On"), texts(inspect, "mergedNodes"))
        assertEquals(listOf("Hello", "Wi-Fi", "On"), texts(inspect, "unmergedNodes"))
        // The substring match returns the whole merged row text.
        assertEquals("\"Wi-Fi On\"", result("verify_ui", """{"expectedText":"Wi-Fi"}""")["matchedText"].toString())
        assertEquals("false", result("verify_ui", """{"expectedText":"Bye"}""")["verified"].toString())
        assertEquals("true", result("navigate", """{"route":"settings"}""")["navigated"].toString())
        // Navigation changed the first text, and the row is unchanged.
        assertEquals(listOf("Settings", "Wi-Fi On"), texts(result("inspect"), "mergedNodes"))
        assertEquals("false", result("navigate", """{"route":"x"}""")["navigated"].toString())
    }

    @Test
    fun screenshotAndSourceIndex() {
        val shot = result("screenshot")
        val image = ImageIO.read(File(shot["path"]!!.jsonPrimitive.content))
        // The decor view, the written PNG and the reply's fields must all agree on size.
        val size = activity.window.decorView.run { "$width $height $width $height" }
        assertEquals(size, "${image.width} ${image.height} ${shot["width"]} ${shot["height"]}")
        // A name that climbs out of the cache directory is refused with an error reply.
        assertNotNull(send(request("screenshot", """{"fileName":"../x.png"}"""))[0].jsonObject["error"])
        // The relative path expects the tests to run from the module directory.
        val sourceIndex = File("src/test/assets/fixthis/source-index.json").readText()
        assertEquals(Json.parseToJsonElement(sourceIndex), result("source_index"))
    }

    @Test
    fun captureFailsOnAnErrorOrThrowFallsBackOnTimeoutAndDropsLateCallbacks() = runBlocking {
        // A failure code from the requester becomes an exception naming that code, with no
        // fallback.
        val error = runCatching { ScreenshotCapturer { _, _, answer, _ -> answer(3) }.capture(activity) }
        assertEquals("PixelCopy result code 3", error.exceptionOrNull()?.message)
        val thrown = runCatching { ScreenshotCapturer { _, _, _, _ -> throw ArithmeticException() }.capture(activity) }
        assertTrue(thrown.exceptionOrNull() is ArithmeticException)
        // A requester that never answers times out after 100 ms, and the drawn fallback still has
        // the decor view's width.
        assertEquals(activity.window.decorView.width, ScreenshotCapturer(100) { _, _, _, _ -> }.capture(activity).width)
        var late: ((Int) -> Unit)? = null
        // The requester succeeds at once; the kept callback is then called again with another
        // code, and that must not throw.
        ScreenshotCapturer { _, _, answer, _ -> late = answer.also { it(0) } }.capture(activity)
        late!!(1)
    }
}
