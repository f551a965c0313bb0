// A stand-in for the paper's web service, for the tests and the README's start command. It serves on
// 127.0.0.1, on a free port, from its data folder: site/ holds the stored files (configs, feeds,
// schedules); service/ the profiles, markers by auth token, forecasts by zip code and topic titles.
// Notification registrations and subscriptions are kept in memory.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class PaperService(private val data: File) {

    private val gson = Gson()
    /** Registered tokens, each with the ids of the topics it is subscribed to. */
    private val subscriptions = HashMap<String, MutableSet<String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (status, body) = if (path.startsWith(SERVICE)) service(path.removePrefix(SERVICE), query)
            else stored(File(data, "site$path"))
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun service(path: String, query: Map<String, String>): Pair<Int, String> = when (path) {
        "app/profile" -> {
            val profiles = File(data, "service/profiles/${query["id"]}")
            val latest = profiles.list()?.maxOfOrNull { it.removeSuffix(".json").toInt() }
            stored(File(profiles, "${query["version"] ?: latest}.json"))
        }
        "video/get_recent_markers" -> stored(File(data, "service/markers/${query["authtoken"]}.json"))
            .let { if (it.first == 404) 403 to "Unknown auth token" else it }
        "weather/forecast" -> {
            val (status, forecast) = stored(File(data, "service/weather/${query["zipcode"]}/${query["type"]}.json"))
            if (status != 200) status to forecast
            else status to gson.toJson(JsonParser.parseString(forecast).asJsonArray.take(query.getValue("period").toInt()))
        }
        "app/notification" -> notification(query)
        else -> NOT_FOUND
    }

    private fun notification(query: Map<String, String>): Pair<Int, String> {
        val topics = subscriptions[query["token"]]
        return 200 to when (query["action"]) {
            "register" -> {
                subscriptions.getOrPut(query.getValue("token")) { mutableSetOf() }
                true
            }
            "token_refresh" -> subscriptions.remove(query["old_token"])
                ?.let { subscriptions[query.getValue("new_token")] = it } != null
            "subscribe" -> topics?.add(query.getValue("topic")) != null
            "unsubscribe" -> topics?.remove(query.getValue("topic")) != null
            "topics" -> {
                val titles = gson.fromJson(File(data, "service/topics.json").readText(), JsonObject::class.java)
                topics.orEmpty().map { mapOf("id" to it, "title" to titles[it]?.asString) }
            }
            else -> return 400 to "Unknown action"
        }.let { gson.toJson(it) }
    }

    private fun stored(file: File) = if (file.isFile) 200 to file.readText() else NOT_FOUND

    private companion object {
        const val SERVICE = "/tncms/webservice/v1/"
        val NOT_FOUND = 404 to "Not found"
    }
}
