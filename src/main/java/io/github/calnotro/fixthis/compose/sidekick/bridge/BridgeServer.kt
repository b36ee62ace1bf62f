/*
 * Runs a loopback server: a daemon thread accepts one connection at a time and answers each line
 * until the client closes. Each reply carries the request's id, then either an error or the
 * handler's result. The session token gates every method, and handlers run blocking on the main
 * dispatcher.
 */
package io.github.calnotro.fixthis.compose.sidekick.bridge

import java.io.Closeable
import java.net.*
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*

/** One client at a time on the loopback address: a JSON request a line, a JSON reply a line. */
class BridgeServer internal constructor(
    port: Int,
    private val tokenStore: SessionTokenStore,
    private val router: BridgeRequestRouter,
) : Closeable {
    // Binding happens here, so a busy port throws from the constructor; port 0 binds a free port,
    // which the port property reads back.
    private val serverSocket = ServerSocket(port, 1, InetAddress.getLoopbackAddress())
    val port: Int get() = serverSocket.localPort

    init {
        thread(name = "fixthis-bridge", isDaemon = true) {
            // runCatching keeps the loop alive after a failed connection; close makes accept
            // throw, and the loop then exits on isClosed.
            while (!serverSocket.isClosed) runCatching { serverSocket.accept().use(::serve) }
        }
    }

    private fun serve(socket: Socket) {
        val writer = socket.getOutputStream().bufferedWriter()
        socket.getInputStream().bufferedReader().forEachLine {
            writer.write("${reply(it)}\n")
            writer.flush()
        }
    }

    private fun reply(line: String): JsonObject = buildJsonObject {
        try {
            val request = Json.decodeFromString<BridgeRequest>(line)
            put("id", request.id)
            // A null route, such as an unregistered method, adds neither result nor error, so the
            // reply holds only the id.
            if (request.token != tokenStore.token) {
                put("error", "unauthorized")
            } else {
                // Handlers touch views, so each request runs on the main thread.
                runBlocking(Dispatchers.Main) { router.route(request.method, request.params) }
                    ?.let { put("result", it) }
            }
        } catch (error: Exception) {
            // A line that fails to parse has no id yet, so its reply holds only the error.
            put("error", error.message ?: error.toString())
        }
    }

    override fun close() = serverSocket.close()
}
