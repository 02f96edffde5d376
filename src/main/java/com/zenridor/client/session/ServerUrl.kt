/*
 * Reduces a URL string to its host, and accepts only the http and https schemes in any letter
 * case.
 */
package com.zenridor.client.session

import java.net.URI

/** A server URL, reduced to what the controls compare: its host. */
class ServerUrl(val host: String) {
    companion object {
        /** The host of an http(s) URL, or null when [text] is no such URL with a host. */
        fun parse(text: String): ServerUrl? {
            val uri = runCatching { URI(text) }.getOrNull()
            return if (uri?.scheme?.lowercase() in listOf("http", "https")) uri?.host?.let(::ServerUrl) else null
        }
    }
}
