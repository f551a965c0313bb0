/*
 * Builds one Volley queue when the activity is created and rewrites its URLs when a server setting
 * is given. It hands that queue to all three repositories, then fills a bare TextView with the
 * latest profile or the error text. The repositories are internal lateinit fields, so the tests in
 * this module can reach them after setup. Reading one before onCreate throws. The coroutine scope
 * runs on the main thread and is cancelled in onDestroy.
 */
package com.callavia.android.mainactivity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.callavia.android.mainactivity.repository.MainRepository
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepository
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The app's start: one request queue, the three repositories over it, and the app profile on screen.
 * When the system property [SERVER_SETTING] is set, requests to [PAPER_HOST] go to its value instead.
 */
class MainActivity : Activity() {

    internal lateinit var mainRepository: MainRepository
    internal lateinit var notificationRepository: NotificationRepository
    internal lateinit var weatherRepository: WeatherRepository

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = TextView(this)
        setContentView(screen)

        // This is read once per creation; null leaves every URL unchanged.
        val server = System.getProperty(SERVER_SETTING)
        // The URL rewriter swaps only the host prefix: with the setting S, PAPER_HOST + "/news"
        // becomes S + "/news", and other URLs pass through untouched. NoCache keeps nothing
        // between requests.
        val requestQueue = RequestQueue(NoCache(), BasicNetwork(HurlStack { url ->
            if (server != null && url.startsWith(PAPER_HOST)) server + url.removePrefix(PAPER_HOST) else url
        }))
        // The queue must be started first, or the repositories' requests sit in it and are never
        // dispatched.
        requestQueue.start()
        mainRepository = MainRepositoryImpl(requestQueue)
        notificationRepository = NotificationRepositoryImpl(requestQueue)
        weatherRepository = WeatherRepositoryImpl(requestQueue)

        // This runs on the main thread, so writing the view's text here is allowed. Version 0
        // yields the newest profile, as MainRepositoryTest checks.
        scope.launch {
            screen.text = try {
                mainRepository.getProfile(0)
            } catch (e: VolleyError) {
                e.toString()
            }
        }
    }

    override fun onDestroy() {
        // This cancels the profile load if it is still suspended.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * A JVM system property, not an Android setting; the tests set it before the activity is
         * built.
         */
        const val SERVER_SETTING = "paper.server"
        const val PAPER_HOST = "https://localpaper.example"
    }
}
