/*
 * Runs the supervisor controls under a Compose test rule against an in-process HTTP server that
 * mimics the supervisor on a free local port. The handler records each request as "METHOD action",
 * updates the shared running flag on start and stop, and answers with the current code. Tests set
 * running and code, click a button, and then wait for the expected text.
 */
package com.zenridor.client.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.sun.net.httpserver.HttpServer
import com.zenridor.client.data.Profile
import com.zenridor.client.session.ServerUrl
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.*
import org.junit.Assert.*

/** Each job of the controls, through real HTTP to a supervisor served here. */
class SupervisorControlsTest {
    @get:Rule val rule = createComposeRule()
    var running = false
    var code = 200
    // A synchronized list, because the server's handler thread appends to it while the test thread
    // reads it.
    val seen = java.util.Vector<String>()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/supervisor/") { ex ->
            val action = ex.requestURI.path.removePrefix("/supervisor/")
            seen += "${ex.requestMethod} $action"
            // Start answers with the state from before it ran, which is false on a fresh server,
            // so the client sees running only when it asks for status afterwards.
            val state = when (action) {
                "start" -> running.also { running = true }
                "stop" -> false.also { running = false }
                else -> running
            }
            val body = """{"running": $state}""".toByteArray()
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    // The trailing slash exercises the trimming in SupervisorUrl.of, and the cookie host matches
    // the URL's host, which enables the buttons.
    val signedIn = Profile("http://127.0.0.1:${server.address.port}/", "127.0.0.1")

    @After fun stopServer() = server.stop(0)

    fun show(vararg profiles: Profile) = rule.setContent {
        Column { profiles.forEach { SupervisorControls(it, rememberCoroutineScope()) } }
    }

    fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun click(button: String, index: Int = 0, until: () -> Boolean) {
        rule.onAllNodesWithText(button)[index].performClick()
        rule.waitUntil(10_000, until)
    }

    @Test fun buttonsWaitForSignInToTheBaseUrlsHost() {
        show(signedIn.copy(cookieHost = null), signedIn.copy(cookieHost = "other.host"))
        for (b in listOf("Start", "Stop", "Status")) rule.onAllNodesWithText(b).assertAll(isNotEnabled())
        rule.onAllNodesWithText("Tap Open first", substring = true).assertCountEquals(2)
        // Also checks that a string that is not a URL and a URL with a non-http scheme both parse
        // to null.
        assertNull(ServerUrl.parse("not a url") ?: ServerUrl.parse("ftp://127.0.0.1/"))
    }

    @Test fun startPollsStatusUntilRunning() {
        show(signedIn)
        click("Start") { shown("Server: running") }
        // Exactly one status poll is expected: the start reply said stopped, and the first status
        // reply said running.
        assertEquals(listOf("POST start", "GET status"), seen)
    }

    @Test fun stopShowsStopped() {
        running = true
        show(signedIn)
        click("Stop") { shown("Server: stopped") }
    }

    @Test fun statusShowsTheReportedState() {
        running = true
        show(signedIn)
        rule.onNodeWithText("Server: —").assertExists()
        click("Status") { shown("Server: running") }
    }

    @Test fun failuresAreExplainedAndKeepTheLabel() {
        // The second profile points at a port that was freed by closing its socket, so connecting
        // to it is refused.
        show(signedIn, Profile("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}", "127.0.0.1"))
        code = 401
        click("Status") { shown("sign in again") }
        rule.onAllNodesWithText("Server: —").assertCountEquals(2)
        code = 200
        // Waits until a successful status reply has cleared the sign-in message.
        click("Status") { !shown("sign in again") }
        click("Status", 1) { shown("Can't reach the server: Connection refused") }
    }
}
