/*
 * Checks MainRepository against the local service's files. The String calls must return the stored
 * file text exactly, and the list calls must return the parsed objects. Failures must surface from
 * await as the matching Volley exception.
 */
package com.callavia.android.mainactivity

import com.android.volley.AuthFailureError
import com.android.volley.ParseError
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {

    /**
     * JUnit makes one instance per test method, so each test starts a fresh activity with its own
     * queue.
     */
    private val repository = startApp().mainRepository

    /**
     * Expected bodies are read straight from the service's site folder.
     */
    private fun site(path: String) = File("stubs/data/site/$path").readText()

    @Test
    fun profileLeavesAVersionOfZeroOff() {
        val profiles = "stubs/data/service/profiles/YOUR_PROFILE_ID"
        // Version 0 must give the highest-numbered profile file, here 2, while version 1 picks
        // that file exactly.
        assertEquals(File("$profiles/2.json").readText(), await { repository.getProfile(0) })
        assertEquals(File("$profiles/1.json").readText(), await { repository.getProfile(1) })
    }

    @Test
    fun configsTakeAPathOnThePapersHostOrAFullUrl() {
        // A bare path, resolved on the paper's host, and a full URL on the local service must both
        // reach the same two files.
        for (suffix in listOf("news", paperService.url + "/news")) {
            assertEquals(site("news/index.json"), await { repository.getMainConfig(suffix) })
            assertEquals(site("news/sections/index.json"), await { repository.getSectionsConfig(suffix) })
        }
    }

    @Test
    fun sectionFeedIsTheBodyAtTheUrl() {
        // The URL uses the paper's host, so it reaches the local service only through
        // MainActivity's rewrite.
        assertEquals(site("feeds/local.json"),
            await { repository.getSectionFeed("https://localpaper.example/feeds/local.json") })
    }

    @Test
    fun recentMarkersOfAToken() {
        assertEquals(listOf(Marker("m1", "Council meeting"), Marker("m2", "Game highlights")),
            await { repository.getRecentMarkers("reader-token") })
    }

    @Test
    fun liveVideoSchedule() {
        assertEquals(listOf(LiveSchedule("Morning News", "2026-12-16T07:00:00Z", "2026-12-16T08:00:00Z")),
            await { repository.getLiveVideoSchedule("https://localpaper.example/video/live.json") })
    }

    @Test
    fun aRefusedRequestOrABodyThatDoesNotParseEndsTheCallWithItsError() {
        // An unknown token is answered with 403, which Volley reports as AuthFailureError.
        assertThrows(AuthFailureError::class.java) { await { repository.getRecentMarkers("unknown-token") } }
        assertThrows(ParseError::class.java) {
            // A config object where a schedule list is expected fails Gson parsing, so the call
            // ends with ParseError.
            await { repository.getLiveVideoSchedule("https://localpaper.example/news/index.json") }
        }
    }
}
