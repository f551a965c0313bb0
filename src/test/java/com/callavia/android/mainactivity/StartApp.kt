/*
 * Runs the app once against the local service and prints what MainActivity shows; it asserts
 * nothing.
 */
package com.callavia.android.mainactivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: the app against the stand-in, printing what its screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("MainActivity shows: " + screenOf(startApp()))
    }
}
