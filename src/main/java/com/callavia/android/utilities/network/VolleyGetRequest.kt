/*
 * Bridges one Volley GET to a coroutine: the caller supplies the continuation for errors and a
 * listener for success. The request chooses how to parse from the listener's generic type. Parsing
 * runs in parseNetworkResponse on Volley's network thread. The result then reaches deliverResponse
 * and the listener on the delivery thread.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A GET whose body goes to the listener: as is when the listener takes a String, else parsed with
 * Gson into the listener's declared type argument. An error status or a body that does not parse
 * resumes the continuation with the Volley error instead. The response is not cached, so Volley
 * delivers once: either the listener or the continuation is called, and only once.
 */
internal class VolleyGetRequest<T>(
    uri: Uri,
    continuation: Continuation<T>,
    private val listener: Response.Listener<T>
) : Request<T>(Method.GET, uri.toString(), Response.ErrorListener { continuation.resumeWithException(it) }) {

    // Only interfaces that the listener's class implements directly are searched. The class must
    // declare Response.Listener with a concrete argument: for an object :
    // Response.Listener<List<Marker>>, type is List<Marker>. If no such interface is found, first
    // throws NoSuchElementException at construction.
    private val type: Type = listener.javaClass.genericInterfaces
        .filterIsInstance<ParameterizedType>()
        .first { it.rawType == Response.Listener::class.java }
        .actualTypeArguments[0]

    init {
        setShouldCache(false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        // The charset comes from the Content-Type header, and is UTF-8 when the header names none.
        val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        return try {
            // With type String the body passes through unparsed, so even non-JSON text succeeds.
            // Gson returns null for an empty body, and that null is turned into a ParseError here.
            val parsed = if (type == String::class.java) body as T
                else gson.fromJson<T>(body, type) ?: throw JsonParseException("Empty body")
            // The null cache entry matches setShouldCache(false), so nothing is stored for reuse.
            Response.success(parsed, null)
        } catch (e: JsonParseException) {
            // JsonSyntaxException extends JsonParseException, so mistyped JSON also ends here. An
            // example is an object where a list is expected, as MainRepositoryTest's ParseError
            // case shows.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    private companion object {
        /**
         * A single Gson instance is shared by every request. Gson is thread-safe, which matters
         * because parsing runs on Volley's network threads.
         */
        val gson = Gson()
    }
}
