/*
 * Test helpers that start MainActivity under Robolectric against a local service, then wait for
 * results by pumping the main Looper. Volley posts its deliveries to that Looper, and Robolectric
 * runs them only when it is idled, so every wait goes through idleUntil.
 */
package com.callavia.android.mainactivity

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.PaperService
import java.io.File

/** The stand-in for the paper's web service, with the sample data, for every test in this JVM. */
internal val paperService by lazy { PaperService(File("stubs/data")) }

/** Starts MainActivity as the app does, with its setting pointed at [server]. */
internal fun startApp(server: String = paperService.url): MainActivity {
    // This must be set before buildActivity, because onCreate reads it only once.
    System.setProperty(MainActivity.SERVER_SETTING, server)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** What the activity's screen shows once it shows anything. */
internal fun screenOf(activity: MainActivity): String {
    val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    idleUntil { screen.text.isNotEmpty() }
    return screen.text.toString()
}

/** Runs a suspend call off the main thread while Volley's deliveries run on the main Looper. */
internal fun <T> await(call: suspend () -> T): T {
    // The call runs on Dispatchers.IO because the test thread is the main thread and must stay
    // free to idle the Looper. Awaiting on it directly would block Volley's deliveries.
    val result = CoroutineScope(Dispatchers.IO).async { call() }
    idleUntil { result.isCompleted }
    // The call has already completed, so this returns at once or rethrows the call's exception,
    // which the assertThrows tests rely on.
    return runBlocking { result.await() }
}

private fun idleUntil(done: () -> Boolean) {
    // After ten seconds, check throws IllegalStateException.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "No answer within 10 s" }
        // Runs everything queued on the main Looper, including Volley deliveries. The short sleep
        // lets the network threads make progress between polls.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
