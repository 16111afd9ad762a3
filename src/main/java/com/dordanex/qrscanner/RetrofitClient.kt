package com.dordanex.qrscanner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the app's one ApiService. The base URL is the JVM system property
 * "qrscanner.api.baseUrl" when it is set, so a run or a test can point the app at a server on
 * this machine; otherwise it is the PHP API's URL. It is read once, on the first call.
 */
object RetrofitClient {
    private const val BASE_URL = "https://qrapp.example/appQR/api/"

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("qrscanner.api.baseUrl") ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
