/*
 * Registers and refreshes a Firebase push token with the app notification endpoint, lists its
 * topics and subscribes or unsubscribes it. Each method builds a GET on the same base URL, with an
 * action parameter that selects the operation and a fixed profile parameter. It adds a
 * VolleyGetRequest to the injected queue and suspends via suspendCoroutine until the listener
 * resumes it with the response. Register, token_refresh, subscribe and unsubscribe return a
 * Boolean, and topics returns a list of NotificationTopic.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import com.android.volley.RequestQueue
import com.android.volley.Response
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
): NotificationRepository {

    /**
     * One endpoint serves every operation here; only the action query parameter and its companion
     * parameters differ between methods.
     */
    private val baseUrl = "https://localpaper.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean {
        // The coroutine stays suspended until the continuation is resumed, either by this listener
        // on success or by the request, which receives the same continuation.
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<Boolean> {
                override fun onResponse(response: Boolean) {
                    continuation.resume(response)
                }
            }

            // Uri.Builder percent-encodes each value, so a token that contains characters such as
            // ':' or '&' reaches the server intact and cannot break the query.
            val uri = Uri.parse(baseUrl)
                .buildUpon()
                    .appendQueryParameter("action", "register")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("profile", "YOUR_PROFILE_ID")
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<Boolean> {
                override fun onResponse(response: Boolean) {
                    continuation.resume(response)
                }
            }

            // The old and the new token travel in one request, together with the same profile
            // value that registration sends.
            val uri = Uri.parse(baseUrl)
            .buildUpon()
                .appendQueryParameter("action", "token_refresh")
                .appendQueryParameter("old_token", oldToken)
                .appendQueryParameter("new_token", newToken)
                .appendQueryParameter("profile", "YOUR_PROFILE_ID")
                .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<List<NotificationTopic>> {
                override fun onResponse(response: List<NotificationTopic>) {
                    continuation.resume(response)
                }
            }

            val uri = Uri.parse(baseUrl)
                .buildUpon()
                    .appendQueryParameter("action", "topics")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
                    .appendQueryParameter("profile", "YOUR_PROFILE_ID")
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun subscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<Boolean> {
                override fun onResponse(response: Boolean) {
                    continuation.resume(response)
                }
            }

            // Subscribe and unsubscribe differ only in the action value. The topic id is sent as
            // given, and the builder encodes it.
            val uri = Uri.parse(baseUrl)
                .buildUpon()
                    .appendQueryParameter("action", "subscribe")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("topic", topicId)
                    .appendQueryParameter("profile", "YOUR_PROFILE_ID")
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<Boolean> {
                override fun onResponse(response: Boolean) {
                    continuation.resume(response)
                }
            }

            val uri = Uri.parse(baseUrl)
                .buildUpon()
                    .appendQueryParameter("action", "unsubscribe")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("topic", topicId)
                    .appendQueryParameter("profile", "YOUR_PROFILE_ID")
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }
}
