/*
 * Opens one desktop window holding the supervisor controls for a single profile and exits the
 * application when that window closes.
 */
package com.zenridor.client

import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.zenridor.client.data.Profile
import com.zenridor.client.ui.SupervisorControls

/** Opens the controls for one profile: args are the base URL and, once signed in, the cookie host. */
fun main(args: Array<String>) = application {
    // With no arguments the base URL is empty and the cookie host is null.
    val profile = Profile(args.getOrElse(0) { "" }, args.getOrNull(1))
    Window(onCloseRequest = ::exitApplication, title = "Zenridor client") {
        SupervisorControls(profile, rememberCoroutineScope())
    }
}
