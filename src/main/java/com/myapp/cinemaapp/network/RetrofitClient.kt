/*
 * Holds one ApiService for the whole process, built on the first access to apiService. Every call
 * shares the base URL and the Gson converter.
 */
package com.myapp.cinemaapp.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private const val BASE_URL = "http://cinema-api.example/api/"

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
