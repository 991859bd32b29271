package vn.syrovel.giotmauvang.dj.setup_retrofit

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.syrovel.giotmauvang.util.RequestEnvironment

@Module
object ApiClientModule {
    /**
     * The backend: RequestEnvironment.LIVE, unless the system property giotmauvang.backend names
     * another one (e.g. "http://127.0.0.1:8089/"); then every call, the absolute KeyRequest urls
     * included, goes to its scheme, host and port.
     */
    val baseUrl: String
        get() = System.getProperty("giotmauvang.backend") ?: RequestEnvironment.LIVE.url

    @Provides
    @Singleton
    @JvmStatic
    internal fun client(): Retrofit {
        val http = OkHttpClient.Builder()
        System.getProperty("giotmauvang.backend")?.toHttpUrl()?.let { backend ->
            http.addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .scheme(backend.scheme).host(backend.host).port(backend.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        return Retrofit.Builder().baseUrl(baseUrl).client(http.build())
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    @Provides
    @Singleton
    @JvmStatic
    internal fun providePostApi(retrofit: Retrofit): ApiInterface = retrofit.create(ApiInterface::class.java)
}
