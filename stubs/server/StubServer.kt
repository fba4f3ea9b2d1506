/*
 * Stand-in for the app's two remote services, which are not to be had here, served on this machine:
 *  - GET  /barcode/query?appkey=&barcode=  the barcode lookup, answered from products.json beside this
 *    file: status 0 with the product, 101 for an app key it does not know, 205 for an unknown code;
 *  - POST /feedback/submit                 the feedback inbox: keeps each feedback (see received) and replies.
 * Start it with StubServer(port).start(); port 0 takes a free one (see port). The app finds it through
 * the settings api.base.1 (feedback) and api.base.2 (lookup).
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class StubServer(port: Int, dataFile: File = File("stubs/server/products.json")) {

    private val gson = Gson()
    private val data = dataFile.reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every feedback received, as sent. */
    val received = CopyOnWriteArrayList<JsonObject>()

    val port: Int get() = server.address.port

    val baseUrl: String get() = "http://localhost:$port/"

    init {
        server.createContext("/barcode/query") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val keys = data.getAsJsonArray("appkeys").map { it.asString }
            val product = data.getAsJsonArray("products").map { it.asJsonObject }
                .firstOrNull { it.get("barcode").asString == query["barcode"] }
            val reply = JsonObject()
            when {
                query["appkey"] !in keys -> reply.addProperty("status", 101).also { reply.addProperty("msg", "APPKEY错误") }
                product == null -> reply.addProperty("status", 205).also { reply.addProperty("msg", "没有信息") }
                else -> reply.addProperty("status", 0).also { reply.add("result", product) }
            }
            answer(exchange, reply)
        }
        server.createContext("/feedback/submit") { exchange ->
            val feedback = exchange.requestBody.reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
            val reply = JsonObject()
            if (exchange.requestMethod != "POST" || feedback?.get("content") == null) {
                reply.addProperty("code", 400)
                reply.addProperty("msg", "反馈内容不能为空")
            } else {
                received.add(feedback)
                reply.addProperty("code", 200)
                reply.addProperty("msg", "提交成功，感谢您的反馈")
            }
            answer(exchange, reply)
        }
    }

    private fun answer(exchange: HttpExchange, reply: JsonObject) {
        val body = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
