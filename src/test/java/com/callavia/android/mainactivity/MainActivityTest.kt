/*
 * Starts the app and checks its screen: the latest profile body on success, and a Volley
 * ClientError's text when the server answers with an error.
 */
package com.callavia.android.mainactivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun opensWithTheLatestProfileOnScreen() {
        val profile = File("stubs/data/service/profiles/YOUR_PROFILE_ID/2.json").readText()
        assertEquals(profile, screenOf(startApp()))
    }

    @Test
    fun showsTheErrorWhenTheServerRefuses() {
        // The extra path makes every request miss the service's routes and get 404, which Volley
        // reports as a ClientError.
        assertTrue(screenOf(startApp(paperService.url + "/elsewhere")).contains("ClientError"))
    }
}
