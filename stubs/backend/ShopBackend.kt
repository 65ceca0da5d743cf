// Replacement for the shop's REST backend (the server behind network/MainApi.kt), which can't be had
// here. It listens on 127.0.0.1 only and answers from the seed data (seed.json beside this file) and
// what the app has sent since: users, tokens, open carts, orders and stock. Images are not served.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID

class Named(val en: String, val ar: String) {
    fun of(lan: String?) = if (lan == "ar") ar else en
}

class Version(var minimumCode: Int, var permissiveCode: Int)
class DeliveryTime(val id: String, val text: Named)
class Place(val id: Int, val text: Named, val lat: Double, val lng: Double)
class Category(val id: Int, val name: Named, val imagePath: String)
class Product(val id: Int, val categoryId: Int, val name: Named, val country: Named, val expiry: String,
              var price: Double, var quantity: Int, val imagePath: String)
class Offer(val id: Int, val productId: Int, val text: Named)
class Slider(val id: Int, val imagePath: String)

class Seed(val version: Version, val urgentCharge: Double, val isUrgentEnabled: Boolean, val deliveryTimes: List<DeliveryTime>,
           val locations: List<Place>, val categories: List<Category>, val products: List<Product>,
           val offers: List<Offer>, val sliders: List<Slider>)

class User(val id: Long, val username: String, val password: String, val fullName: String, val phone: String,
           val locationId: Int)

class OrderLine(val productId: Int, val quantity: Int, val price: Double)

class Order(val id: Int, val user: User, val orderNo: String, var status: String, val addedOn: Long,
            val deliveryTime: DeliveryTime?, val urgent: Boolean, val urgentCharge: Double?, val lat: Double?,
            val lng: Double?, val locationText: String, val phone: String?, val lines: List<OrderLine>)

class ShopBackend : AutoCloseable {
    val seed: Seed = Gson().fromJson(javaClass.getResource("/seed.json")!!.readText(), Seed::class.java)
    val users = mutableListOf<User>()
    val orders = mutableListOf<Order>()
    val openCarts = mutableMapOf<String, List<JsonObject>>()
    val tokens = mutableMapOf<String, User>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private class Reply(val code: Int, val body: Any? = null)

    private fun ok(data: Any? = null, status: String = "0") = Reply(200, mapOf("status" to status, "data" to data))

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val reply = when {
            path == "oauth/token" -> token(auth)
            path.startsWith("api/public/user/v1/") -> publicCall(path.removePrefix("api/public/user/v1/"), body)
            path.startsWith("api/user/v1/") -> {
                val user = tokens[auth?.removePrefix("Bearer ")]
                if (user == null) Reply(401) else userCall(path.removePrefix("api/user/v1/"), body, user)
            }
            else -> Reply(404)
        }
        val bytes = reply.body?.let { Gson().toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun token(auth: String?): Reply {
        val credentials = auth?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic "))) }?.split(":", limit = 2)
        val user = users.firstOrNull {
            credentials?.size == 2 && (it.username == credentials[0] || it.phone == credentials[0]) &&
                it.password == credentials[1]
        } ?: return Reply(401)
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return ok(mapOf("token" to token))
    }

    private fun publicCall(call: String, body: JsonObject): Reply {
        val lan = body.string("lan")
        return when (call) {
            "version" -> Reply(200, mapOf("status" to "0", "minimumCode" to seed.version.minimumCode,
                "permissiveCode" to seed.version.permissiveCode))
            "categories" -> ok(mapOf("categories" to seed.categories.map {
                mapOf("id" to it.id, "name" to it.name.of(lan), "imagePath" to url + it.imagePath)
            }))
            "sliders" -> ok(mapOf("sliders" to seed.sliders.map { mapOf("id" to it.id, "imagePath" to url + it.imagePath) }))
            "locations" -> ok(mapOf("locations" to seed.locations.map { mapOf("id" to it.id, "text" to it.text.of(lan)) }))
            "products" -> {
                val term = body.string("searchTerm")?.lowercase()
                val categories = body.getAsJsonArray("categories")?.map { it.asInt }
                val found = seed.products.filter { product ->
                    (term == null || product.name.of(lan).lowercase().contains(term)) &&
                        (categories == null || product.categoryId in categories)
                }
                ok(mapOf("products" to page(found, body).map { productDto(it, lan) }))
            }
            "offers" -> ok(mapOf("offers" to page(seed.offers, body).map { offer ->
                mapOf("id" to offer.id, "text" to offer.text.of(lan), "product" to productDto(product(offer.productId)!!, lan))
            }))
            "register" -> register(body)
            "cart/options" -> ok(mapOf("deliveryTimes" to seed.deliveryTimes.map { mapOf("id" to it.id, "text" to it.text.of(lan)) },
                "urgentCharge" to seed.urgentCharge, "isUrgentEnabled" to seed.isUrgentEnabled))
            "cart/open" -> {
                openCarts[body.string("uuid") ?: return Reply(400)] = body.getAsJsonArray("products")?.map { it.asJsonObject } ?: listOf()
                ok()
            }
            "map/geocode" -> ok(mapOf("address" to nearest(body.get("lat")?.asDouble, body.get("lng")?.asDouble)?.text?.en))
            else -> Reply(404)
        }
    }

    private fun userCall(call: String, body: JsonObject, user: User): Reply {
        val lan = body.string("lan")
        return when (call) {
            "login" -> ok(mapOf("fullName" to user.fullName, "phone" to user.phone))
            "profile/get" -> ok(mapOf("id" to user.id, "username" to user.username, "fullName" to user.fullName,
                "phone" to user.phone, "secondPhone" to "", "locationId" to user.locationId,
                "locationText" to seed.locations.firstOrNull { it.id == user.locationId }?.text?.of(lan)))
            "cart/submit" -> submit(body, user)
            "orders" -> {
                val statuses = body.getAsJsonArray("statuses")?.map { it.asString }
                ok(mapOf("orders" to orders.filter { it.user == user && (statuses == null || it.status in statuses) }
                    .sortedByDescending { it.addedOn }.map { orderInList(it, lan) }))
            }
            "order/details" -> {
                val order = order(user, body) ?: return Reply(400)
                ok(mapOf("total" to Math.round((order.lines.sumOf { it.price * it.quantity } + (order.urgentCharge ?: 0.0)) * 100) / 100.0,
                    "isPaidOnline" to false, "onlinePaymentDiscount" to 0, "orderNo" to order.orderNo,
                    "products" to order.lines.map { line ->
                        val product = product(line.productId)!!
                        mapOf("id" to product.id, "name" to product.name.of(lan), "currentPricePerItem" to product.price,
                            "quantity" to line.quantity, "currentAvailableQuantity" to product.quantity)
                    }))
            }
            "order/cancel" -> {
                val order = order(user, body) ?: return Reply(400)
                if (order.status != "pending") return ok(status = "11")
                order.status = "cancelled"
                order.lines.forEach { product(it.productId)!!.quantity += it.quantity }
                ok()
            }
            else -> Reply(404)
        }
    }

    private fun register(body: JsonObject): Reply {
        val username = body.string("username") ?: ""
        val phone = body.string("phone") ?: ""
        return when {
            users.any { it.username == username } -> ok(status = "1")
            users.any { it.phone == phone } -> ok(status = "2")
            !phone.matches(Regex("249\\d{9}")) -> ok(status = "3")
            else -> {
                users.add(User(users.size + 1L, username, body.string("password") ?: "", body.string("fullName") ?: "",
                    phone, body.get("locationId")?.asInt ?: 0))
                ok()
            }
        }
    }

    /**
     * Orders whole or not at all: a product asked for beyond its stock answers status "2" with what
     * can still be had, and nothing is taken.
     */
    private fun submit(body: JsonObject, user: User): Reply {
        val asked = body.getAsJsonArray("products")?.map { it.asJsonObject }
            ?.groupBy({ it.get("id").asInt }, { it.get("quantity").asInt })?.mapValues { it.value.sum() }
        if (asked.isNullOrEmpty() || asked.keys.any { product(it) == null }) return Reply(400)
        val short = asked.filter { (id, quantity) -> quantity > product(id)!!.quantity }
        if (short.isNotEmpty()) {
            return ok(mapOf("remainingQuantities" to short.keys.map {
                mapOf("productId" to it, "maxAllowedQuantity" to product(it)!!.quantity)
            }), status = "2")
        }
        val lines = asked.map { (id, quantity) ->
            val product = product(id)!!
            product.quantity -= quantity
            OrderLine(id, quantity, product.price)
        }
        val urgent = body.get("urgentDelivery")?.takeIf { !it.isJsonNull }?.asBoolean == true
        val lat = body.get("lat")?.asDouble
        val lng = body.get("lng")?.asDouble
        val id = orders.size + 1
        orders.add(Order(id, user, "A%05d".format(id), "pending", System.currentTimeMillis(),
            seed.deliveryTimes.firstOrNull { it.id == body.string("deliveryTimeId") }, urgent,
            if (urgent) seed.urgentCharge else null, lat, lng, nearest(lat, lng)?.text?.en ?: "", body.string("phone"), lines))
        body.string("uuid")?.let { openCarts.remove(it) }
        return ok(mapOf("orderNo" to orders.last().orderNo))
    }

    private fun product(id: Int) = seed.products.firstOrNull { it.id == id }

    private fun order(user: User, body: JsonObject) = orders.firstOrNull { it.user == user && it.id == body.get("id")?.asInt }

    private fun nearest(lat: Double?, lng: Double?) = if (lat == null || lng == null) null
        else seed.locations.minByOrNull { (it.lat - lat) * (it.lat - lat) + (it.lng - lng) * (it.lng - lng) }

    private fun <T> page(items: List<T>, body: JsonObject): List<T> {
        val size = body.get("pageSize")?.asInt ?: 6
        return items.drop((body.get("pageNo")?.asInt ?: 0) * size).take(size)
    }

    private fun productDto(product: Product, lan: String?): Map<String, Any?> {
        val category = seed.categories.first { it.id == product.categoryId }
        return mapOf("id" to product.id, "name" to product.name.of(lan), "imagePath" to url + product.imagePath,
            "country" to product.country.of(lan), "expiry" to product.expiry, "price" to product.price,
            "quantity" to product.quantity, "offerText" to seed.offers.firstOrNull { it.productId == product.id }?.text?.of(lan),
            "categoryId" to category.id, "categoryName" to category.name.of(lan),
            "categoryImageUrl" to url + category.imagePath)
    }

    private fun orderInList(order: Order, lan: String?) = mapOf("id" to order.id,
        "deliveryTime" to order.deliveryTime?.let { mapOf("id" to it.id.toInt(), "text" to it.text.of(lan)) },
        "urgentDelivery" to order.urgent, "urgentDeliveryCharge" to order.urgentCharge, "lat" to (order.lat ?: 0.0),
        "lng" to (order.lng ?: 0.0), "locationText" to order.locationText, "phone" to (order.phone ?: ""),
        "status" to order.status, "addedOn" to order.addedOn)

    private fun JsonObject.string(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString
}
