/*
 * Fetches hourly and daily weather forecasts for a zip code from the web service's
 * weather/forecast endpoint. Both methods build a GET URI, add a VolleyGetRequest to the injected
 * queue and suspend via suspendCoroutine. The listener resumes them with the typed list.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import com.android.volley.RequestQueue
import com.android.volley.Response
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
): WeatherRepository {

    private val baseUrl = "https://localpaper.example/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> {
        // Suspension lasts until the listener calls continuation.resume, or until the request,
        // which also holds the continuation, completes it.
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<List<HourlyWeather>> {
                override fun onResponse(response: List<HourlyWeather>) {
                    continuation.resume(response)
                }
            }

            // The hourly call asks for period 48 with no vendor, for example
            // .../weather/forecast?type=hourly&period=48&zipcode=12345.
            val uri = Uri.parse("$baseUrl/weather/forecast")
                .buildUpon()
                    .appendQueryParameter("type", "hourly")
                    .appendQueryParameter("period", "48")
                    .appendQueryParameter("zipcode", zipcode)
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> {
        return suspendCoroutine { continuation ->

            val responseListener = object : Response.Listener<List<DailyWeather>> {
                override fun onResponse(response: List<DailyWeather>) {
                    continuation.resume(response)
                }
            }

            // The daily call adds vendor noaa, which the hourly call omits, and asks for period 7.
            // The zipcode is not checked, so an empty string is still sent as zipcode=.
            val uri = Uri.parse("$baseUrl/weather/forecast")
                .buildUpon()
                    .appendQueryParameter("vendor", "noaa")
                    .appendQueryParameter("type", "daily")
                    .appendQueryParameter("period", "7")
                    .appendQueryParameter("zipcode", zipcode)
                    .build()

            val request = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(request)
        }
    }
}
