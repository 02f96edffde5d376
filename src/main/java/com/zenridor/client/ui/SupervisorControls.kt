package com.zenridor.client.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zenridor.client.data.Profile
import com.zenridor.client.session.ServerUrl
import com.zenridor.client.session.SupervisorClient
import com.zenridor.client.session.SupervisorUrl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Server start/stop controls.
 *
 * A button fires one request and reports the outcome inline. Starting is a
 * start-then-verify pair: one start request, then a short, capped status poll
 * (up to 6 reads, 2s apart) until the server reports running.
 */
@Composable
fun SupervisorControls(
    profile: Profile,
    scope: CoroutineScope,
    client: SupervisorClient = SupervisorClient(),
    modifier: Modifier = Modifier,
) {
    // null = never asked; otherwise the last successful read (true = running).
    val running = remember { mutableStateOf<Boolean?>(null) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    // Controls are enabled only when the profile has a cookie host matching
    // the host of its base URL.
    val signedIn = profile.cookieHost != null &&
        profile.cookieHost == ServerUrl.parse(profile.baseUrl)?.host

    // busy is set before the launch so all three buttons disable on this same click. That stops a
    // second request from starting while one is in flight.
    fun run(action: String) {
        busy.value = true
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // Any action other than "start" or "stop" falls through to a status read.
                when (action) {
                    "start" -> client.start(profile)
                    "stop" -> client.stop(profile)
                    else -> client.status(profile)
                }
            }
            when (result) {
                is SupervisorClient.Result.Ok -> {
                    running.value = result.running
                    // Clears an earlier failure message once a request succeeds.
                    message.value = null
                    // A start that already reports running skips polling. Otherwise up to 6 reads
                    // 2s apart, about 12s at most. Running stays false if none of them reports
                    // running.
                    if (action == "start" && !result.running) {
                        // Poll status until it reports running; any other
                        // result just waits for the next read.
                        repeat(6) {
                            delay(2000)
                            val check = withContext(Dispatchers.IO) { client.status(profile) }
                            // Failed or not-running reads leave message and running untouched, so
                            // a failed poll shows no error.
                            if (check is SupervisorClient.Result.Ok && check.running) {
                                running.value = true
                                busy.value = false
                                // Leaving here skips the busy reset below, so busy is cleared just
                                // above.
                                return@launch
                            }
                        }
                    }
                    busy.value = false
                }
                is SupervisorClient.Result.Failed -> {
                    // running keeps its last value on failure; only the message changes.
                    message.value = SupervisorUrl.explainFailure(result.code, result.message)
                    busy.value = false
                }
            }
        }
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dash shows until the first successful read.
            val label = when (running.value) {
                true -> "running"
                false -> "stopped"
                null -> "—"
            }
            Text("Server: $label", modifier = Modifier.padding(end = 8.dp))
            Button(onClick = { run("start") }, enabled = !busy.value && signedIn) { Text("Start") }
            TextButton(onClick = { run("stop") }, enabled = !busy.value && signedIn) { Text("Stop") }
            TextButton(onClick = { run("status") }, enabled = !busy.value && signedIn) { Text("Status") }
        }
        if (!signedIn) {
            // No cookie for this host yet: say so instead of enabling the buttons.
            Text(
                "Tap Open first to sign in, then Start/Stop become available.",
                modifier = Modifier.padding(horizontal = 8.dp),
            )
        }
        message.value?.let {
            Text(it, modifier = Modifier.padding(horizontal = 8.dp))
        }
    }
}
