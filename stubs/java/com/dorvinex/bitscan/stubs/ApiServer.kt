/*
 * Stand-in for the app's own REST API (the server behind Webservice), which can't be had here.
 * It serves the five calls of Webservice on 127.0.0.1 and computes every answer from a price
 * snapshot file that it reads anew for each request (snapshot.json beside this file is the one the
 * start uses). Subscriptions are kept in memory; purchases are known only when a test's own call
 * registers them.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=com.dorvinex.bitscan.stubs.ApiServerKt
 *        [-Dexec.args="PORT SNAPSHOT"]; then run the app with -Dbitscan.api.url=<the printed URL>.
 */
package com.dorvinex.bitscan.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class ApiServer(private val snapshotFile: File, port: Int = 0) {

    class Snapshot(val exchanges: List<ExchangeInfo>, val markets: List<Market>)

    /** [fee] is the trading fee as a fraction; [link] may hold {base} and {quote}. */
    class ExchangeInfo(
        val id: Int, val name: String, val unknown: Boolean, val socket: Boolean,
        val fee: Double, val link: String
    )

    /** One token pair on one exchange; [volume] is in the base token, [wfee] its withdraw fee. */
    class Market(
        val id: Int, val exchange: Int, val base: String, val quote: String,
        val ask: Double, val bid: Double, val volume: Double?,
        val withdraw: Boolean?, val deposit: Boolean?, val wfee: Double?,
        val pp: Int, val ap: Int?, val vp: Int?
    )

    private class Purchase(val packageName: String, val productId: String, val expiryTimeMillis: Long)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val subscriptions = ConcurrentHashMap<Int, JsonObject>()
    private val purchases = ConcurrentHashMap<String, Purchase>()
    private val nextSubscriptionId = AtomicInteger(1)

    /** Each request as "METHOD path?query", in the order they came. */
    val requests = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}$PREFIX"

    init {
        server.createContext(PREFIX) { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The subscriptions received, by the id that this server gave them. */
    fun subscription(id: Int): JsonObject? = subscriptions[id]

    fun registerPurchase(packageName: String, productId: String, token: String, expiryTimeMillis: Long) {
        purchases[token] = Purchase(packageName, productId, expiryTimeMillis)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(PREFIX)
        val query = parseQuery(exchange.requestURI.rawQuery)
        requests += "${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val get = exchange.requestMethod == "GET"
        when {
            get && path == "data" -> respond(exchange, 200, opportunities(readSnapshot(), query))
            get && path.startsWith("data/") -> respond(exchange, 200, opportunity(readSnapshot(), query))
            get && path == "exchanges" -> respond(exchange, 200, readSnapshot().exchanges.map {
                mapOf("id" to it.id, "name" to it.name, "unknown" to it.unknown, "socket" to it.socket)
            })
            exchange.requestMethod == "POST" && path == "subscriptions" -> {
                val subscription = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java)
                val id = subscription.get("id")?.asInt ?: nextSubscriptionId.getAndIncrement()
                subscription.addProperty("id", id)
                subscriptions[id] = subscription
                respond(exchange, 200, subscription)
            }
            get && path == "purchases/subscriptions" -> {
                val token = query["token"].orEmpty()
                val purchase = purchases[token]
                if (purchase == null || purchase.productId != query["subscriptionId"]) {
                    respondText(exchange, 404, "Unknown purchase")
                } else {
                    respond(exchange, 200, mapOf(
                        "packageName" to purchase.packageName, "productId" to purchase.productId,
                        "new" to false, "expiryTimeMillis" to purchase.expiryTimeMillis, "purchaseToken" to token
                    ))
                }
            }
            else -> respondText(exchange, 404, "Not found")
        }
    }

    private fun readSnapshot() = snapshotFile.reader().use { gson.fromJson(it, Snapshot::class.java) }

    /**
     * Every buy at one exchange's ask paired with a sell at another's bid for the same pair, kept
     * when the filter allows it, the largest difference first.
     */
    private fun opportunities(snapshot: Snapshot, query: Map<String, String>): List<Map<String, Any?>> {
        val buyExchanges = query["exb"]?.split(",")
        val sellExchanges = query["exs"]?.split(",")
        val min = query["min"]?.toDouble() ?: 0.0
        val max = query["max"]?.toDouble() ?: 100.0
        val tap = query["tap"] == "true"
        return snapshot.markets.flatMap { buy -> snapshot.markets.map { sell -> buy to sell } }
            .filter { (buy, sell) ->
                buy.exchange != sell.exchange && buy.base == sell.base && buy.quote == sell.quote &&
                    (query["qtoken"] == null || buy.quote == query["qtoken"])
            }
            .map { (buy, sell) -> compute(snapshot, buy, sell) }
            .filter { item ->
                val difference = (if (tap) item["dif2"] else item["dif"]) as Double?
                (buyExchanges == null || item["exb"] in buyExchanges) &&
                    (sellExchanges == null || item["exs"] in sellExchanges) &&
                    difference != null && difference in min..max &&
                    (query["unk"] != "false" || item["unknown"] == false) &&
                    (query["with"] != "true" || item["withdraw"] == true) &&
                    (query["dep"] != "true" || item["deposit"] == true)
            }
            .sortedByDescending { (if (tap) it["dif2"] else it["dif"]) as Double }
            .map { it - "unknown" }
    }

    /**
     * The one pair that the query names (btoken, qtoken, exb, exs) from the current snapshot, or
     * null when either side is gone or the difference is no longer positive.
     */
    private fun opportunity(snapshot: Snapshot, query: Map<String, String>): Map<String, Any?>? {
        fun market(exchangeName: String?) = snapshot.exchanges.find { it.name == exchangeName }?.let { ex ->
            snapshot.markets.find { it.exchange == ex.id && it.base == query["btoken"] && it.quote == query["qtoken"] }
        }
        val buy = market(query["exb"]) ?: return null
        val sell = market(query["exs"]) ?: return null
        return compute(snapshot, buy, sell).takeIf { it["dif"] as Double > 0 }?.minus("unknown")
    }

    /**
     * The fields of Data for buying on [buy] and selling on [sell]. Differences are in % of the
     * cost with fees; amount is what both sides can trade; dif2 and profit2 take the withdraw fee
     * off the amount that reaches the sell exchange.
     */
    private fun compute(snapshot: Snapshot, buy: Market, sell: Market): Map<String, Any?> {
        val buyEx = snapshot.exchanges.first { it.id == buy.exchange }
        val sellEx = snapshot.exchanges.first { it.id == sell.exchange }
        val cost = buy.ask * (1 + buyEx.fee)
        val revenue = sell.bid * (1 - sellEx.fee)
        val amount = if (buy.volume != null && sell.volume != null) minOf(buy.volume, sell.volume) else null
        val profit2 = if (amount != null && buy.wfee != null) (amount - buy.wfee) * revenue - amount * cost else null
        fun link(ex: ExchangeInfo) = ex.link.replace("{base}", buy.base).replace("{quote}", buy.quote)
        return mapOf(
            "id" to buy.id * 1000 + sell.id,
            "btoken" to buy.base, "qtoken" to buy.quote,
            "exb" to buyEx.name, "exs" to sellEx.name,
            "blink" to link(buyEx), "slink" to link(sellEx),
            "bprice" to buy.ask, "sprice" to sell.bid,
            "bmprice" to buy.ask, "smprice" to sell.bid,
            "amount" to amount,
            "bfee" to buyEx.fee, "sfee" to sellEx.fee,
            "dif" to (revenue - cost) / cost * 100,
            "profit" to amount?.let { it * (revenue - cost) },
            "wfee" to buy.wfee,
            "dif2" to profit2?.let { it / (amount!! * cost) * 100 },
            "profit2" to profit2,
            "withdraw" to buy.withdraw, "deposit" to sell.deposit,
            "pp" to buy.pp, "ap" to buy.ap, "vp" to buy.vp,
            "unknown" to (buyEx.unknown || sellEx.unknown)
        )
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split("=", limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
            key to value
        }

    private fun respond(exchange: HttpExchange, status: Int, body: Any?) {
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        send(exchange, status, gson.toJson(body))
    }

    private fun respondText(exchange: HttpExchange, status: Int, text: String) = send(exchange, status, text)

    private fun send(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val PREFIX = "/api/v7/"
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val snapshot = File(args.getOrNull(1) ?: "stubs/java/com/dorvinex/bitscan/stubs/snapshot.json")
    val server = ApiServer(snapshot, port).start()
    println("API stand-in at ${server.url} serving ${snapshot.path}")
}
