// Stand-in for the agent portal's HTTP API, which cannot be had here (README, "The stand-in agent portal").
// It speaks the paths and JSON of the app's Repository (the net/ data classes), keeps its state in
// memory, seeded from a data file (stubs/portal-seed.json), and reads the time of day from its clock.
package com.selvoza.agent.stubs

import com.google.gson.Gson
import com.selvoza.agent.net.AgentInfo
import com.selvoza.agent.net.ApplicationStatus
import com.selvoza.agent.net.ContactDto
import com.selvoza.agent.net.ContactHistory
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.net.DispositionResponse
import com.selvoza.agent.net.FollowUp
import com.selvoza.agent.net.FollowUpsResponse
import com.selvoza.agent.net.HistoryCall
import com.selvoza.agent.net.HistoryLead
import com.selvoza.agent.net.LoanType
import com.selvoza.agent.net.LoginRequest
import com.selvoza.agent.net.LoginResponse
import com.selvoza.agent.net.MeResponse
import com.selvoza.agent.net.MessageResponse
import com.selvoza.agent.net.OfficeStatus
import com.selvoza.agent.net.PerformanceResponse
import com.selvoza.agent.net.PoolStatus
import com.selvoza.agent.net.QueueResponse
import com.selvoza.agent.net.ScheduleStatus
import com.selvoza.agent.net.Stats
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** The data file: agents, loan types, contacts (agentId null = office pool), office hours and pool opening ("HH:mm", absent = off). */
class Seed(
    val agents: List<SeedAgent>,
    val loanTypes: List<LoanType>,
    val contacts: List<SeedContact>,
    val officeStart: String? = null,
    val officeEnd: String? = null,
    val poolStart: String? = null,
)
class SeedAgent(val id: Long, val email: String, val password: String, val name: String, val code: String?)
class SeedContact(val id: Long, val phone: String, val name: String?, val agentId: Long?)

class Portal(private val seed: Seed, private val clock: Clock = Clock.systemDefaultZone()) {
    private class Contact(val id: Long, val phone: String, val name: String?, var agentId: Long?) {
        var status = "new"
        var callbackAt: String? = null
        var notes: String? = null
        val returnedBy = mutableSetOf<Long>()
    }
    private class Entry(val contactId: Long, val agentId: Long, val at: LocalDateTime, val seconds: Int, val call: HistoryCall)
    private class Lead(val id: Long, val agentId: Long, val at: LocalDateTime, val status: ApplicationStatus)
    private class Answer(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val contacts = seed.contacts.associate { it.id to Contact(it.id, it.phone, it.name, it.agentId) }
    private val tokens = mutableMapOf<String, SeedAgent>()
    private val entries = mutableListOf<Entry>()
    private val leads = mutableMapOf<String, Lead>()
    private var leadCount = 0L
    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Serves on 127.0.0.1; port 0 takes a free one. */
    fun start(port: Int = 0): Portal {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() { server?.stop(0) }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            synchronized(this) { 200 to route(ex) }
        } catch (e: Answer) {
            e.code to MessageResponse(e.message)
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val call = ex.requestMethod + " " + ex.requestURI.path.removePrefix("/api/")
        val body = ex.requestBody.readBytes().decodeToString()
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (call == "POST login") return login(gson.fromJson(body, LoginRequest::class.java))
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val agent = tokens[token] ?: throw Answer(401, "Unauthenticated.")
        val contactCall = Regex("(GET|POST) contacts/(\\d+)/(history|disposition|cancel)").matchEntire(call)
        if (contactCall != null) {
            val contact = contacts[contactCall.groupValues[2].toLong()] ?: throw Answer(404, "No such contact.")
            return when (contactCall.groupValues[3]) {
                "history" -> history(contact)
                "disposition" -> disposition(agent, contact, gson.fromJson(body, DispositionRequest::class.java))
                else -> cancel(agent, contact, gson.fromJson(body, Map::class.java)?.get("reason") as String?)
            }
        }
        return when (call) {
            "POST logout" -> { tokens.remove(token); MessageResponse("Logged out.") }
            "GET me" -> MeResponse(AgentInfo(agent.id, agent.name, agent.code), stats(agent, today()), schedule())
            "GET queue" -> queue(agent)
            "GET loan-types" -> seed.loanTypes
            "GET follow-ups" -> contacts.values.filter { it.agentId == agent.id && it.status == "in_progress" }
                .sortedBy { it.callbackAt.orEmpty() }
                .map { FollowUp(it.id, it.phone, it.name, it.callbackAt, it.notes) }
                .let { FollowUpsResponse(it.size, it) }
            "GET performance" -> {
                val range = query["range"]
                val from = when (range) {
                    "daily" -> today()
                    "weekly" -> today().minusDays(6)
                    "monthly" -> today().withDayOfMonth(1)
                    else -> throw Answer(422, "Unknown range: $range.")
                }
                PerformanceResponse(range, stats(agent, from))
            }
            "GET applications/status" ->
                leads[query["phone"]?.trim()]?.status ?: throw Answer(404, "No application found for this number.")
            else -> throw Answer(404, "Not found.")
        }
    }

    private fun now() = LocalDateTime.now(clock)
    private fun today() = now().toLocalDate()

    private fun login(request: LoginRequest): LoginResponse {
        val agent = seed.agents.find { it.email.equals(request.email, ignoreCase = true) && it.password == request.password }
            ?: throw Answer(422, "These credentials do not match our records.")
        val token = UUID.randomUUID().toString()
        tokens[token] = agent
        return LoginResponse(token, AgentInfo(agent.id, agent.name, agent.code))
    }

    private fun schedule(): ScheduleStatus {
        val time = now().toLocalTime()
        val office = seed.officeStart?.let { start ->
            val status = when {
                time < LocalTime.parse(start) -> "not_started"
                seed.officeEnd != null && time >= LocalTime.parse(seed.officeEnd) -> "done"
                else -> "open"
            }
            OfficeStatus(true, status, start, seed.officeEnd)
        } ?: OfficeStatus()
        val pool = seed.poolStart?.let { PoolStatus(true, time >= LocalTime.parse(it), it) } ?: PoolStatus()
        return ScheduleStatus(office, pool)
    }

    /** The agent's open contacts, new and callbacks due; pool contacts are handed to the agent (not back to who returned them). */
    private fun queue(agent: SeedAgent): QueueResponse {
        val schedule = schedule()
        val due = now().format(stamp)
        val open = if (schedule.pool.enabled && !schedule.pool.open) emptyList() else {
            contacts.values.filter { it.agentId == null && it.status == "new" && agent.id !in it.returnedBy }
                .forEach { it.agentId = agent.id }
            contacts.values.filter {
                it.agentId == agent.id && (it.status == "new" || it.status == "in_progress" && it.callbackAt.orEmpty() <= due)
            }
        }
        return QueueResponse(today().toString(), open.size, open.map { ContactDto(it.id, it.phone, it.name, it.status) }, schedule)
    }

    private fun history(contact: Contact): ContactHistory {
        val calls = entries.filter { it.contactId == contact.id }.reversed().map { it.call }
        val lead = leads[contact.phone]?.status?.let { HistoryLead(it.name, it.loanType, it.loanAmount, it.stageLabel, it.lender) }
        return ContactHistory(contact.phone, calls.count { it.outcome != "returned" }, calls, lead)
    }

    private fun record(agent: SeedAgent, contact: Contact, seconds: Int?, call: (String) -> HistoryCall) {
        val at = now()
        entries += Entry(contact.id, agent.id, at, seconds ?: 0, call(at.format(stamp)))
    }

    private fun requireOpen(agent: SeedAgent, contact: Contact) {
        if (contact.agentId != agent.id || contact.status !in setOf("new", "in_progress")) {
            throw Answer(409, "This contact is no longer in your queue.")
        }
    }

    private fun disposition(agent: SeedAgent, contact: Contact, request: DispositionRequest): DispositionResponse {
        requireOpen(agent, contact)
        record(agent, contact, request.durationSeconds) {
            HistoryCall(it, agent.name, request.outcome, request.callbackAt, request.notes)
        }
        var leadId: Long? = null
        when (request.outcome) {
            "call_later" -> {
                contact.status = "in_progress"
                contact.callbackAt = request.callbackAt
                contact.notes = request.notes
            }
            "interested" -> {
                leadId = ++leadCount
                val loanType = seed.loanTypes.find { it.id == request.loanTypeId }?.name
                val status = ApplicationStatus(contact.phone, request.name, loanType, request.loanAmount, "New lead", null)
                leads[contact.phone] = Lead(leadId, agent.id, now(), status)
                contact.status = "closed"
            }
            else -> contact.status = "closed"
        }
        return DispositionResponse("Saved.", contact.status, leadId)
    }

    private fun cancel(agent: SeedAgent, contact: Contact, reason: String?): MessageResponse {
        requireOpen(agent, contact)
        record(agent, contact, null) { HistoryCall(it, agent.name, "returned", null, reason) }
        contact.agentId = null
        contact.status = "new"
        contact.callbackAt = null
        contact.returnedBy += agent.id
        return MessageResponse("Contact returned to the pool.")
    }

    /** Counts over the agent's recorded calls since [from]; verified = leads the agent created. */
    private fun stats(agent: SeedAgent, from: LocalDate): Stats {
        val calls = entries.filter { it.agentId == agent.id && it.call.outcome != "returned" && !it.at.toLocalDate().isBefore(from) }
        fun count(outcome: String) = calls.count { it.call.outcome == outcome }
        return Stats(
            calls = calls.size,
            connected = calls.count { it.call.outcome != "not_reachable" },
            notReachable = count("not_reachable"),
            notInterested = count("not_interested"),
            interested = count("interested"),
            callLater = count("call_later"),
            verified = leads.values.count { it.agentId == agent.id && !it.at.toLocalDate().isBefore(from) },
            callSeconds = calls.sumOf { it.seconds },
        )
    }

    companion object {
        fun load(file: String): Seed = Gson().fromJson(File(file).readText(), Seed::class.java)
    }
}

/** Runs the stand-in by itself: `[port] [seed file]`, 8080 and stubs/portal-seed.json by default. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    Portal(Portal.load(args.getOrNull(1) ?: "stubs/portal-seed.json")).start(port)
    println("Stand-in agent portal on http://127.0.0.1:$port/")
}
