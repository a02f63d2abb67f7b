package nozero.apps1.data.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import nozero.apps1.utils.Helper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit instances (OkHttp + Gson) for a base URL; one client per base URL is kept.
 */
object RetrofitClient {
    private val clients = HashMap<String, Retrofit>()

    @JvmStatic
    fun getClient(baseUrl: String, context: Context): Retrofit? {
        synchronized(clients) {
            clients[baseUrl]?.let { return it }
            return try {
                val builder = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                if (Helper.isLog()) {
                    val logging = HttpLoggingInterceptor()
                    logging.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(logging)
                }
                val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, where the presenters touch their views.
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
                clients[baseUrl] = retrofit
                retrofit
            } catch (e: IllegalArgumentException) {
                // An unusable base URL (for example an empty stored base_api) gives no client.
                e.printStackTrace()
                null
            }
        }
    }
}
