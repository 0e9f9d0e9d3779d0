/*
 * Creates one API client for each RepositoryProvider and hands out repositories that wrap service
 * proxies made from it. The Retrofit instance is built lazily on the first repository call, so the
 * base URL and client settings are fixed at that moment; a base URL stored later takes effect only
 * in a new provider. Each request passes the user-agent interceptor, then a connectivity and token
 * step, and 401 answers reach the authenticator. Every repository function builds a new service
 * proxy and a new repository on each call.
 */
package jp.evralin.dandoliworks.domain.repositories

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.GsonBuilder
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences
import jp.evralin.dandoliworks.domain.repositories.abstracts.AuthAuthenticator
import jp.evralin.dandoliworks.domain.repositories.abstracts.NetworkAccessException
import jp.evralin.dandoliworks.domain.repositories.response.EvralinMessageApiService
import jp.evralin.dandoliworks.domain.repositories.response.EvralinMessageRepository
import jp.evralin.dandoliworks.view.common.helpers.UserAgentInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the repositories on one Retrofit client for the app's API. The base URL is a setting:
 * the preference [BASE_URL_KEY] if one is stored, else the string resource api_base_url.
 * Every request carries the stored access token; a 401 goes to [AuthAuthenticator], which
 * refreshes the token and retries.
 */
class RepositoryProvider(private val context: Context) {

    /**
     * By default, by lazy is synchronized, so concurrent first calls still build a single Retrofit
     * and client.
     */
    private val retrofit: Retrofit by lazy {
        // Connecting and reading each wait up to 30 seconds before the call fails with a timeout.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor.INSTANCE)
            .addInterceptor { chain ->
                if ((context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected != true)
                    // With no active network, activeNetworkInfo is null, so the comparison with
                    // true fails and the call ends here before any request is sent. Interceptors
                    // run in the order they were added, so the user-agent one has already run.
                    throw NetworkAccessException("Network is not connected")
                // The token is read on every request, so a token that the authenticator has
                // refreshed is used by later calls.
                val token = TokenPreferences.getAccessToken(context)
                val request = chain.request()
                // The header is added only when a token is stored and the request has no
                // Authorization of its own. For example, a stored token T with no header gives
                // "Bearer T", while a request that already sets Authorization is sent unchanged.
                chain.proceed(
                    if (token == null || request.header("Authorization") != null) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .authenticator(AuthAuthenticator(context))
            .build()
        // Retrofit rejects a base URL that does not end in a slash, so build fails on a stored or
        // resource URL without one. Default Gson matches JSON keys to field names exactly as
        // written, such as crew_id. The RxJava2 adapter lets service methods return Rx types.
        Retrofit.Builder()
            .baseUrl(baseUrl(context))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Each call creates a new proxy, and the very first call triggers the lazy build of the
     * client.
     */
    private fun <T> service(type: Class<T>): T = retrofit.create(type)

    /**
     * AuthRepository is the only repository here that gets two services and the context.
     */
    fun authRepository() =
        AuthRepository(service(AuthApiService::class.java), service(DeviceTokenService::class.java), context)

    fun appConfigRepository() = AppConfigRepository(service(AppConfigApiService::class.java))

    fun evralinMessageRepository() = EvralinMessageRepository(service(EvralinMessageApiService::class.java))

    fun inspectionRepository() = InspectionRepository(service(InspectionApiService::class.java))

    fun mediaRepository() = MediaRepository(service(MediaApiService::class.java))

    fun notificationRepository() = NotificationRepository(service(NotificationApiService::class.java))

    fun placeContractRepository() = PlaceContractRepository(service(PlaceContractApiService::class.java))

    fun placeLogRepository() = PlaceLogRepository(service(PlaceLogApiService::class.java))

    fun placeMessageRepository() = PlaceMessageRepository(service(PlaceMessageApiService::class.java))

    fun profileRepository() = ProfileRepository(service(ProfileApiService::class.java))

    fun scheduleRepository() = ScheduleRepository(service(ScheduleApiService::class.java))

    fun selectRepository() = SelectRepository(service(SelectApiService::class.java))

    fun siteDocumentRepository() = SiteDocumentRepository(service(SiteDocumentApiService::class.java))

    fun sitePhotoRepository() = SitePhotoRepository(service(SitePhotoApiService::class.java))

    fun siteReportRepository() = SiteReportRepository(service(SiteReportApiService::class.java))

    fun siteRepository() = SiteRepository(service(SiteApiService::class.java))

    fun userRepository() = UserRepository(service(UserApiService::class.java))

    fun fileManageRepository() = FileManageRepository(service(FileManageApiService::class.java))

    companion object {
        const val BASE_URL_KEY = "jp.evralin.dandoliworks.API_BASE_URL"

        // The preference is read fresh on every call and wins over the resource value whenever it
        // is stored. JvmStatic lets Java callers skip the Companion.
        @JvmStatic
        fun baseUrl(context: Context): String =
            TokenPreferences.getPreferences(context).getString(BASE_URL_KEY, null)
                ?: context.getString(R.string.api_base_url)
    }
}
