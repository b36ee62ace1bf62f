/*
 * Plain JVM checks of bridge rules that need no socket. They cover router choice for duplicate or
 * unregistered methods, system UI, window mode and orientation mapping, path containment, build
 * info parsing and the source index size cap.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import android.content.res.Configuration
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.Assert.*
import org.junit.Test

class BridgeRulesTest {
    private fun handler(name: String, reply: String) = object : BridgeMethodHandler {
        override val method = name
        override suspend fun handle(params: JsonObject) = JsonPrimitive(reply)
    }

    @Test
    fun routerPicksTheLaterHandlerAndNullForAnUnregisteredMethod() = runBlocking {
        // Both handlers claim a; the later one in the list wins.
        val router = BridgeRequestRouter(listOf(handler("a", "first"), handler("a", "second")))
        val params = JsonObject(emptyMap())
        assertEquals(JsonPrimitive("second"), router.route("a", params))
        assertNull(router.route("b", params))
    }

    @Test
    fun systemUiWindowModeAndOrientation() {
        // The keyboard flag takes precedence over a permission match in the focus string.
        assertEquals("ime", mapSystemUiKind(true, "permissioncontroller;StatusBar"))
        assertEquals("permission_dialog", mapSystemUiKind(false, "permissioncontroller;StatusBar"))
        // This lowercase, reordered string maps to nothing.
        assertNull(mapSystemUiKind(false, "statusbar PermissionController"))
        assertNull(mapSystemUiKind(false, ""))
        assertNull(mapSystemUiKind(false, null))
        assertEquals("PIP", mapWindowMode(isPip = true, isMultiWindow = true))
        assertEquals("SPLIT_SCREEN", mapWindowMode(isPip = false, isMultiWindow = true))
        assertNull(mapOrientation(Configuration.ORIENTATION_UNDEFINED))
    }

    @Test
    fun pathSafetyBuildInfoAndSourceIndexLimit() {
        // /a/bc shares the text prefix /a/b without being inside it; a directory counts as under
        // itself, and .. is resolved before comparing.
        assertFalse(PathSafety.isUnder(File("/a/bc"), File("/a/b")))
        assertTrue(PathSafety.isUnder(File("/a/b"), File("/a/b")))
        assertFalse(PathSafety.isUnder(File("/a/b/../x.png"), File("/a/b")))
        // A non-numeric epoch becomes 0 and a blank sha becomes unknown.
        assertEquals(SidekickBuildInfo(0L, "unknown"), parseSidekickBuildInfo("abc", " "))
        // Exactly the cap is read whole; one byte more throws.
        assertEquals(4194304, readSourceIndex(ByteArrayInputStream(ByteArray(4194304))).length)
        assertThrows(SourceIndexAssetTooLargeException::class.java) {
            readSourceIndex(ByteArrayInputStream(ByteArray(4194305)))
        }
    }
}
