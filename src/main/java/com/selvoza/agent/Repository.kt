/*
 * Wraps the portal's JSON-over-HTTP API. Retrofit builds PortalApi from the annotated interface,
 * and Repository forwards each call, adds the bearer token to each request and keeps Session in
 * step on login and logout. The token is read from Session inside the OkHttp interceptor when each
 * request is sent, so a login takes effect on the next call without rebuilding the client.
 * Failures surface as thrown exceptions, which readableError and httpCode turn into text and a
 * status for the screens.
 */
package com.selvoza.agent

import com.google.gson.Gson
import com.selvoza.agent.net.ApplicationStatus
import com.selvoza.agent.net.ContactHistory
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.net.DispositionResponse
import com.selvoza.agent.net.FollowUpsResponse
import com.selvoza.agent.net.LoanType
import com.selvoza.agent.net.LoginRequest
import com.selvoza.agent.net.LoginResponse
import com.selvoza.agent.net.MeResponse
import com.selvoza.agent.net.MessageResponse
import com.selvoza.agent.net.PerformanceResponse
import com.selvoza.agent.net.QueueResponse
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The agent portal's HTTP API. */
interface PortalApi {
    @POST("api/login") suspend fun login(@Body body: LoginRequest): LoginResponse
    @POST("api/logout") suspend fun logout(): MessageResponse
    @GET("api/me") suspend fun me(): MeResponse
    @GET("api/queue") suspend fun queue(): QueueResponse
    @GET("api/loan-types") suspend fun loanTypes(): List<LoanType>
    @GET("api/contacts/{id}/history") suspend fun history(@Path("id") contactId: Long): ContactHistory
    @POST("api/contacts/{id}/disposition")
    suspend fun disposition(@Path("id") contactId: Long, @Body body: DispositionRequest): DispositionResponse
    @POST("api/contacts/{id}/cancel") suspend fun cancel(@Path("id") contactId: Long, @Body body: Map<String, String?>): MessageResponse
    @GET("api/follow-ups") suspend fun followUps(): FollowUpsResponse
    @GET("api/performance") suspend fun performance(@Query("range") range: String): PerformanceResponse
    @GET("api/applications/status") suspend fun applicationStatus(@Query("phone") phone: String): ApplicationStatus
}

/** The app's one way to the portal: every call but login carries the session's token. */
class Repository(private val session: Session, baseUrl: String) {
    private val api: PortalApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder().addInterceptor { chain ->
                val token = session.token
                val request = chain.request()
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }.build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PortalApi::class.java)

    /** Signs in and keeps the token and the agent in the session. */
    suspend fun login(email: String, password: String): LoginResponse =
        api.login(LoginRequest(email, password)).also { session.signIn(it) }

    /** Ends the session here even when the portal cannot be told. */
    suspend fun logout() {
        // runCatching swallows any failure, network or HTTP, so signOut below still runs and the
        // phone is signed out locally either way.
        runCatching { api.logout() }
        session.signOut()
    }

    suspend fun me() = api.me()
    suspend fun queue() = api.queue()
    suspend fun loanTypes() = api.loanTypes()
    suspend fun history(contactId: Long) = api.history(contactId)
    suspend fun disposition(contactId: Long, request: DispositionRequest) = api.disposition(contactId, request)
    suspend fun cancel(contactId: Long, reason: String?) = api.cancel(contactId, mapOf("reason" to reason))
    suspend fun followUps() = api.followUps()
    suspend fun performance(range: String) = api.performance(range)
    /**
     * Only the lookup trims its input; for example, " 123 " is sent as phone=123.
     */
    suspend fun lookupApplication(phone: String) = api.applicationStatus(phone.trim())

    /** The server's "message" where it sent one, else the failure's own text. */
    fun readableError(t: Throwable): String {
        // Only an HttpException has an error body. An IO failure such as a refused connection
        // gives null here and falls through to t.message.
        val body = (t as? HttpException)?.response()?.errorBody()?.string()
        // A body that is not JSON, or JSON without a message, gives null instead of throwing, so
        // the fallback below is used.
        val message = body?.let { runCatching { Gson().fromJson(it, MessageResponse::class.java)?.message }.getOrNull() }
        // The last resort is the exception's class name, for a failure that carries no message.
        return message ?: t.message ?: t.javaClass.simpleName
    }

    /** The HTTP status of a failed call, or null when no answer came. */
    fun httpCode(t: Throwable): Int? = (t as? HttpException)?.code()
}
