// Stand-in for the servers the app names, which can't be had here (README, "Stand-ins"): the eight
// REST calls of shared/RestApiService, the two gzip downloads of shared/Database and the older
// version's rating.php and data.php. It keeps per user the account, the paid flags, collection
// rows, play states and ratings in memory, and builds every reply from what it keeps. Tests and the
// start run it in-process (JDK HTTP server) and point the app at it with the system property
// ultimatenes.server; its own prices and community ratings are in shared-data.json beside it.
package standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.MigrateUser
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.models.User
import com.teldalia.ultimatenes.models.UserData
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.GZIPOutputStream

class StandInServer(port: Int = 0) {

    class Account(val userId: String, val email: String, val password: String)

    class Store {
        var paid = Paid("", 0, 0)
        val collection = LinkedHashMap<List<Int>, Collection>()
        val playstate = LinkedHashMap<List<Int>, Playstate>()
        val ratings = LinkedHashMap<List<Int>, Rating>()
    }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val sharedData = JsonParser.parseString(File("stubs/server/shared-data.json").readText()).asJsonArray

    /** Accounts by email, as the app sends it. */
    val accounts = HashMap<String, Account>()
    /** The older version's accounts (name -> password) that migrateUser takes over. */
    val oldAccounts = HashMap<String, String>()
    /** Per userId, anonymous ("NA-...") ones included. */
    val stores = HashMap<String, Store>()
    /** The older version's ratings: device id -> (game id -> rating). */
    val oldRatings = HashMap<String, HashMap<Int, Double>>()

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply: ByteArray? = synchronized(this) {
            when {
                path == "/api/shared/cache/shared-data.json" -> gzip(sharedDataJson())
                path.startsWith("/api/ultimate-nes/cache/") ->
                    gzip(userDataJson(path.removePrefix("/api/ultimate-nes/cache/").removeSuffix(".json")))
                path.endsWith("/rating.php") -> submitRatings(form(body)).toByteArray()
                path.endsWith("/data.php") -> prices().toByteArray()
                else -> call(path.substringAfterLast('/'), body)?.toByteArray()
            }
        }
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, reply?.size?.toLong() ?: -1)
        reply?.let { exchange.responseBody.write(it) }
    }

    private fun store(userId: String) = stores.getOrPut(userId) { Store() }

    private fun call(name: String, body: String): String? = when (name) {
        "createUser" -> gson.fromJson(body, User::class.java).let { user ->
            when {
                user.userEmail.isEmpty() || user.userPassword.isEmpty() -> "ERROR"
                accounts.containsKey(user.userEmail) -> "EXISTS"
                else -> "SUCCESS|" + newAccount(user.userEmail, user.userPassword, user.tempUserId).userId
            }
        }
        "loginUser" -> gson.fromJson(body, User::class.java).let { user ->
            val account = accounts[user.userEmail]
            when {
                user.userEmail.isEmpty() -> "ERROR"
                account == null -> "INVALID|NOTFOUND"
                account.password != user.userPassword -> "INVALID"
                else -> store(account.userId).paid.let { "SUCCESS|${account.userId}|${it.paidNES}|${it.paidSNES}" }
            }
        }
        "migrateUser" -> gson.fromJson(body, MigrateUser::class.java).let { user ->
            if (user.userPassword.isEmpty() || oldAccounts[user.userEmail] != user.userPassword) "INVALID"
            else "SUCCESS|" + (accounts[user.userEmail] ?: newAccount(user.userEmail, user.userPassword, user.tempUserId)).userId
        }
        "deleteUser" -> gson.fromJson(body, User::class.java).let { user ->
            val account = accounts.values.firstOrNull { it.userId == user.userId }
            if (account == null) "ERROR|NOTFOUND"
            else {
                accounts.remove(account.email)
                stores.remove(account.userId)
                "SUCCESS"
            }
        }
        "updatePaid" -> gson.fromJson(body, Paid::class.java).let { update(it.userId) { paid = it } }
        "updateCollection" -> gson.fromJson(body, Collection::class.java).let {
            update(it.userId) { collection[listOf(it.appId, it.gameId, it.gameVariantId, it.accessoryId, it.accessoryVariantId, it.systemId, it.systemVariantId)] = it }
        }
        "updatePlaystate" -> gson.fromJson(body, Playstate::class.java).let { update(it.userId) { playstate[listOf(it.appId, it.gameId)] = it } }
        "updateRating" -> gson.fromJson(body, Rating::class.java).let { update(it.userId) { ratings[listOf(it.appId, it.gameId)] = it } }
        else -> null
    }

    private fun update(userId: String, change: Store.() -> Unit) =
        if (userId.isEmpty()) "ERROR" else "SUCCESS".also { store(userId).change() }

    /** A new account takes over what its device stored under its anonymous id. */
    private fun newAccount(email: String, password: String, tempUserId: String): Account {
        val account = Account(UUID.randomUUID().toString(), email, password)
        accounts[email] = account
        val store = store(account.userId)
        stores.remove(tempUserId)?.let { old ->
            store.paid = old.paid.copy(userId = account.userId)
            old.collection.forEach { (key, row) -> store.collection[key] = row.copy(userId = account.userId) }
            old.playstate.forEach { (key, row) -> store.playstate[key] = row.copy(userId = account.userId) }
            old.ratings.forEach { (key, row) -> store.ratings[key] = row.copy(userId = account.userId) }
        }
        return account
    }

    /** Its shared data, each game's community rating the mean (in half stars) of the ratings kept. */
    private fun sharedDataJson(): String {
        val data = sharedData.deepCopy()
        data.map { it.asJsonObject }.forEach { entry ->
            val (type, id, system) = entry["dataId"].asString.split("-")
            val appId = if (system == "SNES") 2 else 1
            val values = stores.values.flatMap { it.ratings.values }
                .filter { type == "GAME" && it.gameId == id.toInt() && it.appId == appId && it.value >= 0 }.map { it.value }
            if (values.isNotEmpty()) entry.addProperty("userRating", halfStars(values))
        }
        return data.toString()
    }

    private fun userDataJson(userId: String): String {
        val store = stores[userId] ?: Store()
        return gson.toJson(listOf(UserData(store.collection.values.toList(), store.playstate.values.toList(), store.ratings.values.toList())))
    }

    /** rating.php: ACTION=SUBMIT, DATA="<device id>|<game id>;<rating>|...". */
    private fun submitRatings(form: Map<String, String>): String {
        val data = form["DATA"]?.split("|")
        if (form["ACTION"] != "SUBMIT" || data == null || data.size < 2) return "ERROR"
        val device = oldRatings.getOrPut(data[0]) { HashMap() }
        data.drop(1).filter { it.contains(";") }.forEach { device[it.substringBefore(";").toInt()] = it.substringAfter(";").toDouble() }
        return "SUCCESS"
    }

    /** data.php: "id,loose,complete,new,rating|..." for its NES games; the rating is the mean of the
     *  older version's submitted ratings, blank when there is none. */
    private fun prices(): String = sharedData.map { it.asJsonObject }
        .filter { it["dataId"].asString.startsWith("GAME-") && it["dataId"].asString.endsWith("-NES") }
        .joinToString("|") { entry ->
            val id = entry["dataId"].asString.split("-")[1].toInt()
            val values = oldRatings.values.mapNotNull { it[id] }.filter { it >= 0 }
            listOf(id, entry["priceLoose"], entry["priceComplete"], entry["priceNew"], if (values.isEmpty()) "" else halfStars(values)).joinToString(",")
        }

    private fun halfStars(values: List<Double>) = Math.round(values.average() * 2) / 2.0

    private fun form(body: String) = body.split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun gzip(text: String): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()
}
