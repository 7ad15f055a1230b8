/*
 * Declares the game server's HTTP endpoints as Retrofit methods that return Deferred results, and
 * builds the clients that send them. withApi joins a host prefix to TortaFen's base URL, keeps one
 * Retrofit proxy per resulting URL, and hands that proxy to the caller's block. All proxies share
 * one OkHttpClient. Its interceptor adds the stored bearer token and turns every unsuccessful
 * reply into a CodedException, so callers see failures as exceptions instead of error responses.
 */
package app.api

import app.analytics.model.AnalyticsRegisterRequest
import app.api.request.LoginRequest
import app.billing.locale.LangsResponse
import app.billing.locale.LocalesResponse
import app.billing.session.PaymentSessionResponse
import app.error.CodedException
import app.model.LoginInfo
import app.model.request.ChangeServerRequest
import app.model.settings.AuthDataResponse
import app.model.stub.BillingConfirmRequest
import app.model.stub.PurchaseRequest
import app.model.stub.PurchaseResponse
import app.model.stub.SessionRequest
import app.network.callbacks.ErrorResponse
import app.request.support.ZendeskTicketUpdateRequest
import app.request.user.EntranceRequest
import app.request.user.LevelUpRequest
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefSession

/**
 * The game server's API, one interface for the core., auth. and misc. hosts of TortaFen's base URL.
 */
interface TortaFenApi {
    /**
     * The interceptor throws on any status outside 200–299. So a Response<Unit> from these methods
     * is only ever seen for a successful reply, and its body is ignored.
     */
    @POST("api/v2/heart-beat")
    fun initSession(@Query("platform") platform: String, @Query("game_id") gameId: String): Deferred<Response<Unit>>

    /**
     * A 304 Not Modified reply falls outside 200–299. The interceptor therefore raises it as a
     * CodedException with code 304 rather than returning an empty map.
     */
    @GET("api/v2/locales")
    fun fetchLocales(@Header("If-Modified-Since") lastModifiedSince: String): Deferred<Map<String, LocalesResponse>>

    @GET("api/v2/languages")
    fun fetchLanguage(@Query("platform") platform: String, @Query("bundle") gameBundle: String, @Query("locale") locale: String): Deferred<LangsResponse>

    @GET("api/v2/settings")
    fun requestAuth(@Query("platform") platform: String, @Query("bundle") gameBundle: String): Deferred<AuthDataResponse>

    @GET("api/v2/game-data")
    fun getGameData(@Query("platform") platform: String, @Query("bundle") gameBundle: String): Deferred<GameDataResponse>

    @POST("api/v2/games/{gameId}/sessions")
    fun requestSession(@Path("gameId") gameId: Long, @Header("X-Game-Key") gameKey: String, @Body request: SessionRequest): Deferred<AuthResponse>

    @POST("api/v2/social-login")
    fun login(@Query("platform") platform: String, @Body info: LoginInfo, @Query("social") social: String, @Query("auth_id") authId: String, @Query("bundle") gameBundle: String): Deferred<AuthResponse>

    /**
     * This overload differs from the social login by its body type. When gBundle is null, Retrofit
     * leaves the bundle query parameter out.
     */
    @POST("api/v2/login")
    fun login(@Query("platform") platform: String, @Body emailPass: LoginRequest, @Query("bundle") gBundle: String?): Deferred<AuthResponse>

    /**
     * The refresh token travels in its own header. The interceptor still adds an Authorization
     * header whenever a stored auth token exists.
     */
    @POST("api/v2/refresh")
    fun refreshSession(@Query("platform") platform: String, @Header("X-Refresh-Token") refreshToken: String, @Query("bundle") gameBundle: String): Deferred<AuthResponse>

    @POST("api/v2/games/{gameId}/payment-sessions")
    fun createPaymentSession(@Header("X-Platform") platform: String, @Body sessionRequest: SessionRequest, @Path("gameId") gameId: Long): Deferred<PaymentSessionResponse>

    /**
     * Unlike the other paths, this one has no api/v2/ prefix, so it resolves directly under the
     * host's base URL.
     */
    @POST("payment-sessions/{sessionId}/transactions")
    fun purchase(@Body request: PurchaseRequest, @Path("sessionId") sessionId: String): Deferred<PurchaseResponse>

    @POST("api/v2/billing/confirm")
    fun confirmBilling(@Query("platform") platform: String, @Body request: BillingConfirmRequest, @Query("bundle") gameBundle: String): Deferred<Response<Unit>>

    @POST("api/v2/game-servers/change")
    fun changeServer(@Query("platform") platform: String, @Query("bundle") gameBundle: String, @Query("game_id") gameId: String, @Body request: ChangeServerRequest): Deferred<GameDataResponse>

    @POST("api/v2/users/{guid}/level-up")
    fun levelUp(@Header("X-Platform") platform: String, @Path("guid") guid: String, @Query("server") gameServerExternalId: String, @Body request: LevelUpRequest): Deferred<Response<Unit>>

    @POST("api/v2/users/{guid}/entrance")
    fun entrance(@Header("X-Platform") platform: String, @Path("guid") guid: String, @Body request: EntranceRequest): Deferred<Response<Unit>>

    @POST("api/v2/tickets/comment")
    fun updateTicket(@Body request: ZendeskTicketUpdateRequest): Deferred<Response<Unit>>

    @POST("api/v2/analytics/register")
    fun logRegister(@Body request: AnalyticsRegisterRequest): Deferred<Response<Unit>>

    companion object {
        // Built lazily on first use and shared by every host's proxy, so all requests go through
        // the same interceptor.
        private val client by lazy {
            OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The token is read again for each request, so a token stored after the client was
                // built still reaches later calls. With no token, no Authorization header is sent.
                PrefSession.authToken?.let { request.header("Authorization", "Bearer $it") }
                val response = chain.proceed(request.build())
                if (!response.isSuccessful) {
                    // A failed reply's body {"error":{"code","msg"}} becomes the CodedException that thenApi handles
                    val apiError = try {
                        // string() consumes the body. An empty, missing or malformed body leaves
                        // apiError null instead of failing.
                        Gson().fromJson(response.body?.string(), ErrorResponse::class.java)?.error
                    } catch (e: Exception) {
                        null
                    }
                    // The response is closed before throwing because the caller never receives it,
                    // and closing releases its connection.
                    response.close()
                    // A parsed error's message and code take priority. For example, a 401 whose
                    // body cannot be parsed becomes CodedException(response.message, 401).
                    throw CodedException(apiError?.localizedMessage ?: response.message, apiError?.code ?: response.code)
                }
                response
            }.build()
        }

        /** One client per host, so Retrofit parses each method once. */
        private val apis = mutableMapOf<String, TortaFenApi>()

        fun withApi(baseUrl: String = "https://auth.", block: (TortaFenApi) -> Unit) {
            // The trailing slash is needed because Retrofit requires its base URL to end in "/"
            // for the relative paths above.
            val url = baseUrl + TortaFen.getInstance().baseUrl + "/"
            // The lock covers only the lookup and creation, so concurrent callers cannot build two
            // proxies for one URL. The block itself runs after the lock is released.
            block(synchronized(apis) {
                apis.getOrPut(url) {
                    Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(CoroutineCallAdapterFactory())
                        .build()
                        .create(TortaFenApi::class.java)
                }
            })
        }
    }
}
