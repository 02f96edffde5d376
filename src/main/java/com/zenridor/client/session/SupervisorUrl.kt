/*
 * Builds supervisor addresses under a base URL, dropping its trailing slashes, and turns a failed
 * request's code into one line for the user.
 */
package com.zenridor.client.session

/** Where a profile's supervisor listens, and how its failures read to the user. */
object SupervisorUrl {
    /** The address of [action] ("start", "stop" or "status") under [baseUrl]. */
    fun of(baseUrl: String, action: String): String = baseUrl.trimEnd('/') + "/supervisor/" + action

    /** One line for the user; [code] is the HTTP status, or null when no answer came. */
    fun explainFailure(code: Int?, message: String): String = when (code) {
        null -> "Can't reach the server: $message"
        // Both refusals are read as an expired sign-in, which sends the user back to Open.
        401, 403 -> "Your sign-in has lapsed: tap Open to sign in again."
        else -> "The supervisor answered $code $message"
    }
}
