/*
 * Sends start, stop and status requests to a profile's supervisor and turns each reply into Ok
 * with the running flag, or Failed with a status and message. Each call builds its address with
 * SupervisorUrl.of, blocks the calling thread until an answer or an error arrives, and keeps no
 * state between calls.
 */
package com.zenridor.client.session

import com.zenridor.client.data.Profile
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Starts, stops and reads a server through its supervisor over HTTP. The calls block. */
class SupervisorClient {
    /** What a request came to. */
    sealed class Result {
        /** The supervisor reported the server's state. */
        data class Ok(val running: Boolean) : Result()

        /** No state: [code] is the HTTP status, or null when no answer came. */
        data class Failed(val code: Int?, val message: String) : Result()
    }

    fun start(profile: Profile) = request(profile, "start", "POST")

    fun stop(profile: Profile) = request(profile, "stop", "POST")

    fun status(profile: Profile) = request(profile, "status", "GET")

    private fun request(profile: Profile, action: String, method: String): Result = try {
        val conn = URL(SupervisorUrl.of(profile.baseUrl, action)).openConnection() as HttpURLConnection
        conn.requestMethod = method
        val code = conn.responseCode
        // Only a 2xx body is read, and it is searched for "running": true or false instead of
        // being parsed as JSON, so a 2xx reply without that field becomes Failed with its status.
        val state = if (code in 200..299) RUNNING.find(conn.inputStream.reader().use { it.readText() }) else null
        if (state != null) Result.Ok(state.groupValues[1] == "true") else Result.Failed(code, conn.responseMessage ?: "")
    } catch (e: IOException) {
        Result.Failed(null, e.message ?: e.toString())
    }

    private companion object {
        val RUNNING = Regex("\"running\"\\s*:\\s*(true|false)")
    }
}
