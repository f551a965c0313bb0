/*
 * Fetches the app profile, main and section config, recent video markers, the live video schedule
 * and section feeds over HTTP. Every method wraps one Volley GET in suspendCoroutine. It builds a
 * URI, hands the continuation and a listener to a VolleyGetRequest, and adds the request to the
 * injected RequestQueue. The caller stays suspended until the listener resumes it with the
 * response. The methods share only the queue and the base URL, so their call order does not
 * matter.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import com.android.volley.RequestQueue
import com.android.volley.Response
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {

    private val baseUrl = "https://localpaper.example/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int): String {
        // The coroutine stays suspended until the listener resumes the continuation with the body.
        // The request is handed the same continuation, and resuming one continuation a second time
        // throws IllegalStateException.
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    continuation.resume(response)
                }
            }

            // buildUpon returns a mutable builder, so the version parameter can still be appended
            // below before build is called.
            val profileUri = Uri.parse("$baseUrl/app/profile")
                .buildUpon()
                    .appendQueryParameter("id" , "YOUR_PROFILE_ID")

            // Zero leaves the version out; for example, 3 adds &version=3 after the id parameter.
            if(versionSelected != 0){
                profileUri.appendQueryParameter("version" , versionSelected.toString())
            }

            val uri = profileUri.build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getMainConfig(suffix: String): String {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    continuation.resume(response)
                }
            }

            val url = if(suffix.contains("http")){
                "$suffix/index.json"
            }else{
                "https://localpaper.example/$suffix/index.json"
            }

            val uri = Uri.parse(url)
                .buildUpon()
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)
            requestQueue.add(request)
        }
    }

    override suspend fun getSectionsConfig(suffix: String): String {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    continuation.resume(response)
                }
            }

            val url = if(suffix.contains("http")){
                "$suffix/sections/index.json"
            }else{
                "https://localpaper.example/$suffix/sections/index.json"
            }

            val uri = Uri.parse(url)
                .buildUpon()
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> {

        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<List<Marker>> {
                override fun onResponse(response: List<Marker>) {
                    continuation.resume(response)
                }
            }

            val uri = Uri.parse("$baseUrl/video/get_recent_markers")
                .buildUpon()
                    .appendQueryParameter("authtoken", authToken)
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<List<LiveSchedule>> {
                override fun onResponse(response: List<LiveSchedule>) {
                    continuation.resume(response)
                }
            }

            // The URL is used exactly as given, with no parameters added; parsing and rebuilding
            // only turn it into a Uri for the request.
            val uri = Uri.parse(url).buildUpon().build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getSectionFeed(url: String): String {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    continuation.resume(response)
                }
            }

            val uri = Uri.parse(url).buildUpon().build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }
}
