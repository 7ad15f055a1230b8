// Stand-in for the game's server (the core., auth. and misc. hosts of the SDK's base URL): an HTTPS
// server on 127.0.0.1 that serves every TortaFenApi method from its input, its own state (users,
// sessions, payment sessions, transactions) and game-server.json beside it (settings, languages,
// locales, game servers, packs). The test JVM trusts its certificate (truststore.p12) and resolves
// the hosts to 127.0.0.1 (hosts); its base URL is then "sdk.test:<port>".
package tortafen.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class GameServer(private val dir: File = File(System.getProperty("standin.dir", "stubs/server"))) {
    class ApiException(val status: Int, val code: Int, message: String) : Exception(message)

    class User(val guid: Long, var email: String? = null, var password: String? = null) {
        var server = 1
        var level = 0
        var nickname: String? = null
        val socials = mutableSetOf<String>()
        val isGuest get() = email == null && socials.isEmpty()
    }

    private val data = JsonParser.parseString(File(dir, "game-server.json").readText()).asJsonObject
    /** The auth settings served; a test may change them before the SDK asks. */
    val settings: JsonObject = data.getAsJsonObject("settings")
    /** The game's HTML page, served as game data's src when set. */
    var gameSrc: String? = null
    /** The next logins that answer the merge conflict (1231) instead of logging in. */
    var mergeConflicts = 0
    /** While set, payment sessions are refused, as by a server whose payments are down. */
    var paymentsDown = false

    val users = CopyOnWriteArrayList<User>()
    private val tokens = mutableMapOf<String, User>()
    private val refreshTokens = mutableMapOf<String, User>()
    private val sessionKeys = mutableSetOf<String>()
    private val paymentSessions = mutableMapOf<String, JsonObject>()
    val transactions = mutableMapOf<Long, JsonObject>()
    val ticketComments = CopyOnWriteArrayList<JsonObject>()
    val registrations = CopyOnWriteArrayList<JsonObject>()
    /** Every request as "host METHOD path", in order. */
    val requests = CopyOnWriteArrayList<String>()

    private val https: HttpsServer = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port get() = https.address.port
    val baseUrl get() = "sdk.test:$port"

    fun start() = apply {
        val keys = KeyStore.getInstance("PKCS12")
        File(dir, "stand-in.p12").inputStream().use { keys.load(it, "changeit".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keys, "changeit".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/") { handle(it) }
        https.start()
    }

    fun stop() = https.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        requests.add("${exchange.requestHeaders.getFirst("Host").substringBefore(".")} ${exchange.requestMethod} $path")
        val (status, type, reply) = try {
            route(exchange, path, query, json)
        } catch (e: ApiException) {
            Triple(e.status, "application/json", error(e.code, e.message))
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(code: Int, message: String?) = JsonObject().apply {
        add("error", JsonObject().apply { addProperty("code", code); addProperty("msg", message) })
    }.toString()

    private fun ok(reply: Any = JsonObject()) = Triple(200, "application/json", if (reply is JsonElement) reply.toString() else Gson().toJson(reply))

    private fun route(exchange: HttpExchange, path: String, query: Map<String, String>, body: JsonObject): Triple<Int, String, String> {
        val auth = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        fun user() = tokens[auth] ?: throw ApiException(401, 401, "Unauthorized")
        val parts = path.trim('/').split("/")
        return when {
            path == "/api/v2/settings" -> ok(settings)
            path == "/api/v2/locales" -> ok(data.get("locales"))
            path == "/api/v2/languages" -> {
                val langs = data.getAsJsonArray("languages").map { it.asString }
                val wanted = query["locale"].orEmpty().substringBefore("_")
                ok(mapOf("lang" to (if (wanted in langs) wanted else langs.first()), "langs" to langs))
            }
            path == "/api/v2/heart-beat" -> ok(mapOf("user" to user().guid))
            path.matches(Regex("/api/v2/games/\\d+/sessions")) -> {
                if (exchange.requestHeaders.getFirst("X-Game-Key") != data.get("secret").asString)
                    throw ApiException(403, 1001, "Wrong game key")
                ok(session(newUser()))
            }
            path == "/api/v2/refresh" -> {
                val owner = refreshTokens.remove(exchange.requestHeaders.getFirst("X-Refresh-Token"))
                    ?: throw ApiException(400, 1225, "Session expired")
                ok(session(owner))
            }
            path == "/api/v2/game-data" -> ok(gameData(user()))
            path == "/api/v2/login" -> ok(session(emailLogin(body, tokens[auth])))
            path == "/api/v2/social-login" -> ok(session(socialLogin(query["social"].orEmpty(), body, tokens[auth])))
            path == "/api/v2/game-servers/change" -> {
                val owner = user()
                val id = body.get("serverId")?.asInt ?: 0
                if (servers().none { it.get("id").asInt == id }) throw ApiException(404, 1300, "No such server")
                owner.server = id
                ok(gameData(owner))
            }
            path == "/api/v2/game-servers/window" -> {
                if (query["session_key"] !in sessionKeys) throw ApiException(403, 1300, "Unknown session key")
                Triple(200, "text/html", servers().joinToString("", "<html><body>", "</body></html>") {
                    "<a href=\"server://${it.get("id").asInt}\">${it.get("external_id").asString}</a>"
                })
            }
            parts.size == 5 && parts[2] == "users" -> {
                val owner = user()
                if (parts[3] != owner.guid.toString()) throw ApiException(403, 1300, "Not this user")
                if (parts[4] == "level-up") owner.level = body.get("level").asInt else owner.nickname = body.get("nickname").asString
                ok()
            }
            path.matches(Regex("/api/v2/games/\\d+/payment-sessions")) -> {
                user()
                if (paymentsDown) throw ApiException(503, 1500, "Payments are unavailable")
                val sku = body.getAsJsonObject("data")?.get("product_id")?.takeIf { !it.isJsonNull }?.asString
                val id = UUID.randomUUID().toString()
                paymentSessions[id] = body
                val pack = packs().firstOrNull { it.get("sku").asString == sku }
                ok(mapOf("id" to id, "selected_pack" to pack?.let { mapOf("id" to it.get("account_id").asInt) }))
            }
            parts.size == 3 && parts[0] == "payment-sessions" && parts[2] == "window" -> {
                paymentSessions[parts[1]] ?: throw ApiException(404, 1300, "No such payment session")
                Triple(200, "text/html", packs().joinToString("", "<html><body>", "</body></html>") {
                    "<a href=\"buy://${it.get("sku").asString}/${it.get("price").asInt}?type=consumable\">${it.get("sku").asString}</a>"
                })
            }
            parts.size == 3 && parts[0] == "payment-sessions" && parts[2] == "transactions" -> {
                user()
                paymentSessions[parts[1]] ?: throw ApiException(404, 1300, "No such payment session")
                if ((body.get("account_id")?.asInt ?: 0) <= 0) throw ApiException(400, 1001, "No account")
                val id = transactions.size + 1L
                transactions[id] = body.deepCopy().apply { addProperty("session", parts[1]) }
                ok(mapOf("transaction_id" to id))
            }
            path == "/api/v2/billing/confirm" -> {
                val transaction = transactions[body.get("transaction_id")?.asLong ?: 0] ?: throw ApiException(404, 1300, "No such transaction")
                transaction.addProperty("purchase_token", body.get("purchase_token").asString)
                ok()
            }
            path == "/api/v2/tickets/comment" -> ok().also { ticketComments.add(body) }
            path == "/api/v2/analytics/register" -> ok().also { registrations.add(body) }
            else -> throw ApiException(404, 404, "No such method: $path")
        }
    }

    private fun servers() = data.getAsJsonArray("servers").map { it.asJsonObject }
    private fun packs() = data.getAsJsonArray("packs").map { it.asJsonObject }

    private fun newUser() = User(100_000L + users.size).also { users.add(it) }

    private fun session(user: User): JsonObject {
        val token = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[token] = user
        refreshTokens[refresh] = user
        return JsonObject().apply {
            addProperty("auth_token", token)
            addProperty("exp", System.currentTimeMillis() / 1000 + 3600)
            addProperty("refresh_token", refresh)
            addProperty("unique_user_id", "user-${user.guid}")
        }
    }

    private fun gameData(user: User): JsonObject {
        val ts = (System.currentTimeMillis() / 1000).toInt()
        val server = servers().first { it.get("id").asInt == user.server }
        val sig = MessageDigest.getInstance("SHA-256").digest("${user.guid}:$ts:${data.get("secret").asString}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        return JsonObject().apply {
            addProperty("sig", sig)
            addProperty("game_id", 1)
            add("game_server", server)
            add("game_user", JsonObject().apply { addProperty("id", user.guid - 99_999L); addProperty("guid", user.guid) })
            addProperty("session_key", UUID.randomUUID().toString().also { sessionKeys.add(it) })
            addProperty("ts", ts)
            addProperty("src", gameSrc)
        }
    }

    private fun conflict() {
        if (mergeConflicts > 0) {
            mergeConflicts--
            throw ApiException(409, 1231, "User merge conflict")
        }
    }

    private fun emailLogin(body: JsonObject, current: User?): User {
        val email = body.get("email")?.asString.orEmpty()
        val password = body.get("password")?.asString.orEmpty()
        if (email.isBlank() || password.isBlank()) throw ApiException(400, 1001, "Fill all required fields")
        val known = users.firstOrNull { it.email == email }
        conflict()
        if (body.get("is_login")?.asBoolean != false) {
            known ?: throw ApiException(400, 1222, "No user with such email")
            if (known.password != password) throw ApiException(400, 1220, "Wrong email or password")
            return known
        }
        if (known != null) throw ApiException(400, 1201, "Such account already exists")
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw ApiException(400, 1213, "Invalid email address")
        if (password.length !in 6..20) throw ApiException(400, 1211, "Incorrect password length")
        return (current?.takeIf { it.isGuest } ?: newUser()).also { it.email = email; it.password = password }
    }

    private fun socialLogin(social: String, body: JsonObject, current: User?): User {
        val socialId = body.get("user_id_social")?.asString.orEmpty()
        if (social.isBlank() || socialId.isBlank() || body.get("id")?.asString.isNullOrBlank())
            throw ApiException(400, 1001, "Fill all required fields")
        val key = "$social:$socialId"
        val known = users.firstOrNull { key in it.socials }
        if (known == null) return (current?.takeIf { it.isGuest } ?: newUser()).also { it.socials.add(key) }
        if (current != null && current !== known && body.get("force_refresh")?.asBoolean != true)
            throw ApiException(409, 1231, "User merge conflict")
        return known
    }
}
