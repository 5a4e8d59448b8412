/*
 * Builds Retrofit implementations of API interfaces against one fixed base URL, creating a new
 * Retrofit instance and OkHttp client on every buildService call.
 */
package com.teldalia.ultimatenes.shared

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object ServiceBuilder {

    private val client = OkHttpClient.Builder().build()

    fun <T> buildService(service: Class<T>): T {
        // Scalars is registered before Gson, so String bodies pass through as plain text while
        // other types use Gson; connection and read each wait up to 120 seconds.
        return Retrofit.Builder()
            .baseUrl("https://www.retro-catalog.example/api/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).connectTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor { chain ->
                        val request = chain.request().newBuilder().build()
                        chain.proceed(request)
                    }.build())
            .build()
            .create(service)
    }

}
