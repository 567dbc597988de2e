/*
 * Declares the app's HTTP API as a Retrofit interface and builds its implementation. create wires
 * an OkHttp client with 30-second connect, read and write timeouts and a Gson converter built from
 * the caller's Gson, so request bodies and responses map to the model classes. Each method only
 * returns a Call, and no request runs until the caller executes or enqueues it.
 */
package com.dorvinex.bitscan

import com.google.gson.Gson
import com.dorvinex.bitscan.billing.SubPurchase
import com.dorvinex.bitscan.models.Data
import com.dorvinex.bitscan.models.Exchange
import com.dorvinex.bitscan.subscriptions.Subscription
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface Webservice {

    /**
     * Each map entry is sent as one query parameter; an empty map sends none.
     */
    @GET("data")
    fun getData(@QueryMap options: Map<String, String>): Call<List<Data>>

    /**
     * Retrofit substitutes id into {id} of the path.
     */
    @GET("data/{id}")
    fun getDataItem(@Path("id") id: Int, @QueryMap options: Map<String, String>): Call<Data>

    @GET("exchanges")
    fun getExchanges(): Call<List<Exchange>>

    /**
     * The body is serialized with the Gson given to create, and the reply is parsed as a
     * Subscription.
     */
    @POST("subscriptions")
    fun submitSubscription(@Body subscription: Subscription): Call<Subscription>

    @GET("purchases/subscriptions")
    fun getSubPurchase(@QueryMap options: Map<String, String>): Call<SubPurchase>

    companion object Factory {

        private const val BASE_URL = "https://203.0.113.3/bitscan/api/v7/"
        private const val API_BASE = "api/v7/"

        /** The system property that points the app at another server, e.g. the stand-in in stubs/. */
        const val BASE_URL_PROPERTY = "bitscan.api.url"

        // Configured but not attached to the client
        private val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        // The system property is read on each call, so it must be set before create to take
        // effect. Retrofit requires the chosen base URL to end in a slash so that relative paths
        // such as data/{id} resolve beneath it.
        fun create(gson: Gson): Webservice {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            return Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: BASE_URL)
                .build()
                .create(Webservice::class.java)
        }
    }
}
