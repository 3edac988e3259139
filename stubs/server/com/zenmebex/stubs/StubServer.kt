// Stand-in for the event platform's server (not part of the app): serves the Server API the app calls,
// from state held in memory, seeded from stubs/server/seed.json, and the PNG images beside it.
package com.zenmebex.stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class StubServer private constructor(seed: File, port: Int) {
    private class Person(val id: Long, val name: String, val photoUrl: String?, val token: String?)
    private class Group(val id: Long, val name: String?, val canSend: Boolean, val participants: List<String>)
    private class Msg(val id: Long, val groupId: Long, val author: String, val subject: String?, val body: String,
                      val sentAt: String, val panelDisplayable: Boolean)
    private class State(val messageId: Long, var readAt: String?, var removedAt: String?)
    private class Event(val id: Long, val capacity: Int, val registered: MutableSet<Long>)
    private class Seed(val bodyCharLimit: Int, val attendees: List<Person>, val speakers: List<Person>,
                       val groups: MutableList<Group>, val messages: MutableList<Msg>,
                       val messageStates: MutableMap<String, MutableList<State>>, val events: List<Event>,
                       val recommendations: Map<String, List<Long>>, val notificationTokens: MutableSet<String>)

    private val gson = GsonBuilder().serializeNulls()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val data = gson.fromJson(seed.readText(), Seed::class.java)
    private val people = data.attendees.associateBy { "attendee-${it.id}" } + data.speakers.associateBy { "speaker-${it.id}" }
    private val tokens = data.attendees.filter { it.token != null }.associate { it.token!! to it.id }.toMutableMap()
    private val bodyCharLimit = File("src/main/assets/gathering.json").takeIf { it.exists() }?.let {
        runCatching { JsonParser.parseString(it.readText()).asJsonObject.getAsJsonObject("features")
            .getAsJsonObject("messages").getAsJsonObject("settings")["body_char_limit"].asInt }.getOrNull()
    } ?: data.bodyCharLimit
    /** Images served under images/, kept beside the seed. */
    private val images = seed.parentFile
    private val checkInRows = mutableListOf<JsonObject>()
    private val stateRows = mutableListOf<JsonObject>()
    private val revoked = mutableListOf<String>()
    private val removedPush = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String = "http://${server.address.address.hostAddress}:${server.address.port}/"
    /** Uploaded check-in rows, each with the uploader's attendee_id added. */
    val checkIns: List<JsonObject> get() = synchronized(this) { checkInRows.toList() }
    /** Uploaded message state rows, each with the uploader's attendee_id added. */
    val messageStateUploads: List<JsonObject> get() = synchronized(this) { stateRows.toList() }
    val revokedTokens: List<String> get() = synchronized(this) { revoked.toList() }
    val removedNotificationTokens: List<String> get() = synchronized(this) { removedPush.toList() }
    /** Push tokens still registered. */
    val notificationTokens: Set<String> get() = synchronized(this) { data.notificationTokens.toSet() }

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(x: HttpExchange) {
        val image = File(images, x.requestURI.path.substringAfterLast('/'))
        if (x.requestURI.path.matches(Regex("/images/[\\w-]+\\.png")) && image.isFile) return send(x, 200, "image/png", image.readBytes())
        val (code, answer) = synchronized(this) {
            try {
                route(x)
            } catch (e: Exception) {
                400 to mapOf("error" to "bad_request")
            }
        }
        send(x, code, "application/json", gson.toJson(answer).toByteArray())
    }

    private fun send(x: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        x.responseHeaders.add("Content-Type", type)
        x.sendResponseHeaders(code, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun route(x: HttpExchange): Pair<Int, Any> {
        val path = x.requestURI.path.trim('/').removePrefix("api/gatherings/1/")
        val id = Regex("/(\\d+)").find(path)?.groupValues?.get(1)?.toLong()
        val token = x.requestHeaders.getFirst("Authorization")?.substringAfter(' ')
        val me = token?.let { tokens[it] ?: return 401 to mapOf("error" to "unauthorized") }
        val text = x.requestBody.reader().readText()
        val body: JsonElement = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
        val user = { me ?: throw Unauthorized() }
        return try {
            when (x.requestMethod + " " + path.replace(Regex("/\\d+"), "/#")) {
                "GET message_groups" -> user().let { u -> 200 to data.groups.filter { "attendee-$u" in it.participants }.map { json(it, u) } }
                "POST message_groups/#/messages" -> user().let { u ->
                    data.groups.find { it.id == id && "attendee-$u" in it.participants }?.let { post(it, u, body) } ?: (404 to mapOf("error" to "not_found"))
                }
                "POST message_groups" -> {
                    val ids = body.asJsonObject["participant_ids"].asJsonArray.map { it.asString }.toSet() + "attendee-${user()}"
                    if (ids.any { it !in people }) return 422 to mapOf("error" to "unknown_participant")
                    val group = data.groups.find { it.participants.toSet() == ids }
                        ?: Group((data.groups.maxOfOrNull { it.id } ?: 0) + 1, null, true, ids.toList()).also { data.groups += it }
                    post(group, me!!, body)
                }
                "GET message_states" -> 200 to data.messageStates["${user()}"].orEmpty()
                "POST message_states" -> {
                    val states = data.messageStates.getOrPut("${user()}") { mutableListOf() }
                    for (row in uploaded(body, me!!, stateRows)) {
                        val messageId = row["message_id"].asLong
                        val state = states.find { it.messageId == messageId } ?: State(messageId, null, null).also { states += it }
                        row["read_at"]?.takeIf { !it.isJsonNull }?.let { state.readAt = it.asString }
                        row["removed_at"]?.takeIf { !it.isJsonNull }?.let { state.removedAt = it.asString }
                    }
                    200 to states
                }
                "POST check_ins" -> 200 to mapOf("stored" to uploaded(body, user(), checkInRows).size)
                "GET session_recommendations" -> {
                    val limit = x.requestURI.query?.let { Regex("limit=(\\d+)").find(it) }?.groupValues?.get(1)?.toInt() ?: Int.MAX_VALUE
                    200 to (data.recommendations["$me"] ?: data.recommendations["default"].orEmpty()).take(limit)
                        .mapNotNull { eventId -> data.events.find { it.id == eventId } }
                        .map { mapOf("session_id" to it.id, "capacity_status" to capacityStatus(it)) }
                }
                "GET events/#/registration_status", "POST events/#/registration", "DELETE events/#/registration" -> {
                    val u = user()
                    val event = data.events.find { it.id == id } ?: return 404 to mapOf("error" to "not_found")
                    when (x.requestMethod) {
                        "POST" -> if (event.registered.size < event.capacity) event.registered += u
                        "DELETE" -> event.registered -= u
                    }
                    200 to registrationStatus(event, u)
                }
                "DELETE oauth/token" -> {
                    tokens.remove(token ?: throw Unauthorized())
                    revoked += token
                    200 to mapOf<String, Any>()
                }
                "DELETE api/notifications/registration" -> {
                    val push = body.asJsonObject["token"].asString
                    data.notificationTokens -= push
                    removedPush += push
                    200 to mapOf<String, Any>()
                }
                else -> 404 to mapOf("error" to "not_found")
            }
        } catch (e: Unauthorized) {
            401 to mapOf("error" to "unauthorized")
        }
    }

    private class Unauthorized : Exception()

    private fun uploaded(body: JsonElement, me: Long, into: MutableList<JsonObject>): List<JsonObject> =
        (if (body.isJsonArray) body.asJsonArray.map { it.asJsonObject } else listOf(body.asJsonObject))
            .onEach { it.addProperty("attendee_id", me); into += it }

    private fun post(group: Group, me: Long, body: JsonElement): Pair<Int, Any> {
        val text = body.asJsonObject["body"].asString
        if (!group.canSend) return 403 to mapOf("error" to "forbidden")
        if (text.length > bodyCharLimit) return 422 to mapOf("error" to "too_long")
        val sentAt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now())
        data.messages += Msg((data.messages.maxOfOrNull { it.id } ?: 0) + 1, group.id, "attendee-$me", null, text, sentAt, false)
        return 200 to json(group, me)
    }

    private fun json(group: Group, me: Long) = mapOf(
        "id" to group.id, "name" to group.name, "can_send" to group.canSend,
        "participants" to group.participants.mapIndexed { i, key ->
            val p = people.getValue(key)
            mapOf("id" to p.id, "kind" to key.substringBefore('-'), "name" to p.name, "photo_url" to p.photoUrl,
                "position" to i, "is_current_user" to (key == "attendee-$me"))
        },
        "messages" to data.messages.filter { it.groupId == group.id }.map {
            val author = people.getValue(it.author)
            mapOf("id" to it.id, "subject" to it.subject, "body" to it.body, "content_type" to "text/plain",
                "sent_at" to it.sentAt, "author_id" to author.id, "author_kind" to it.author.substringBefore('-'),
                "author_name" to author.name, "author_photo_url" to author.photoUrl,
                "author_is_current_user" to (it.author == "attendee-$me"), "panel_displayable" to it.panelDisplayable)
        })

    private fun capacityStatus(event: Event) = when (event.registered.size) {
        0 -> "Seats: Empty"
        in 0 until event.capacity -> "Seats: Partially Full"
        else -> "Seats: Full"
    }

    private fun registrationStatus(event: Event, me: Long) = when {
        me in event.registered -> mapOf("button_label" to "Registered", "button_message" to null, "changeable" to true, "registered" to true)
        event.registered.size >= event.capacity ->
            mapOf("button_label" to "Full", "button_message" to "This event is full.", "changeable" to false, "registered" to false)
        else -> mapOf("button_label" to "Register", "button_message" to null, "changeable" to true, "registered" to false)
    }

    companion object {
        /** Starts the stand-in on a loopback port (0: a free one), seeded from [seed]. */
        @JvmStatic @JvmOverloads
        fun start(port: Int = 0, seed: File = File("stubs/server/seed.json")) = StubServer(seed, port)

        /** Start command: `StubServer [port]` (default 8080, the app's default server_base_url). */
        @JvmStatic
        fun main(args: Array<String>) = println("Stand-in event server at " + start(args.firstOrNull()?.toInt() ?: 8080).baseUrl)
    }
}
