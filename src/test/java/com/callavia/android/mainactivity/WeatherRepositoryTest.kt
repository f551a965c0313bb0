/*
 * Checks parsed forecasts for one zip code: the whole hourly list, and the length and first day of
 * the daily list.
 */
package com.callavia.android.mainactivity

import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryTest {

    private val repository = startApp().weatherRepository

    @Test
    fun hourlyForecastOfAZipCode() {
        assertEquals(listOf(HourlyWeather("07:00", 21.0), HourlyWeather("08:00", 22.5)),
            await { repository.getHourlyWeather("54601") })
    }

    @Test
    fun dailyForecastOfAZipCodeForAWeek() {
        // Seven entries are expected, because the service returns only as many as the request's
        // period asks for.
        val week = await { repository.getDailyWeather("54601") }
        assertEquals(7, week.size)
        assertEquals(DailyWeather("2026-12-16", 46.0, 31.0), week[0])
    }
}
