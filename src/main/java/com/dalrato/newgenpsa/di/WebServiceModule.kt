package com.dalrato.newgenpsa.di

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.dalrato.newgenpsa.ws.LiveDataCallAdapterFactory
import com.dalrato.newgenpsa.ws.PsaWebService
import com.dalrato.newgenpsa.ws.WebServiceConstants
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class WebServiceModule {
    /**
     * Singleton, so every call shares one connection pool.
     */
    @Provides
    @Singleton
    internal fun provideOkHttpClient(): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()
        // A connection or read waits at most 30 seconds before the call fails.
        okHttpClientBuilder.connectTimeout(WebServiceConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        okHttpClientBuilder.readTimeout(WebServiceConstants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        val loggingInterceptor = HttpLoggingInterceptor()
        // NONE: the URLs, headers and bodies carry the token and the location, so nothing is logged.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        okHttpClientBuilder.addInterceptor(loggingInterceptor)
        return okHttpClientBuilder.build()
    }

    @Provides
    @Singleton
    internal fun provideRetrofit(okHttpClient: OkHttpClient): PsaWebService {
        // Null fields are sent as JSON null instead of being left out.
        val gson = GsonBuilder()
            .serializeNulls()
            .create()
        // The base URL must end in "/". An endpoint path that starts with "/" would drop
        // "ws/psa/2.0/". The call adapter lets service methods return LiveData. The system
        // property psa.ws.url points the app at another server, such as the local stand-in.
        // Callbacks run on the main thread, as Android's Retrofit runs them, on any platform.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("psa.ws.url") ?: WebServiceConstants.URL)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .client(okHttpClient)
            .build()
        return retrofit.create(PsaWebService::class.java)
    }

}
