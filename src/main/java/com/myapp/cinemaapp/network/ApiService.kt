/*
 * Retrofit turns each suspend function into a GET relative to the client's base URL, with
 * arguments added as query parameters, and Gson parses the body into the return type. getMovies
 * and getMoviesByGenre share movies.php and differ only by the genre parameter. A reply outside
 * 2xx throws HttpException instead of returning.
 */
package com.myapp.cinemaapp.network

import com.myapp.cinemaapp.models.AdResponse
import com.myapp.cinemaapp.models.Genre
import com.myapp.cinemaapp.models.Movie
import com.myapp.cinemaapp.models.MovieDetail
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("movies.php")
    suspend fun getMovies(@Query("type") type: String, @Query("limit") limit: Int): List<Movie>

    @GET("movies.php")
    suspend fun getMoviesByGenre(
        @Query("type") type: String,
        @Query("genre") genre: String,
        @Query("limit") limit: Int
    ): List<Movie>

    @GET("genres.php")
    suspend fun getGenres(): List<Genre>

    @GET("movie_detail.php")
    suspend fun getMovieDetail(@Query("id") id: Int, @Query("type") type: String): MovieDetail

    @GET("get_ad.php")
    suspend fun getAd(): AdResponse
}
