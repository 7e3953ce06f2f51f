/*
 * Plain data classes that Retrofit's Gson converter fills from the API's JSON, so property names
 * must match the JSON keys. Gson does not enforce Kotlin nullability, so a non-null field missing
 * from the JSON still arrives as null.
 */
package com.myapp.cinemaapp.models

data class Movie(
    val id: Int,
    val title: String,
    val type: String?,
    val year: Int?,
    val rating: Double?,
    val genre: String?,
    val posterUrl: String?
)

data class Genre(
    val id: Int,
    val name: String
)

data class MovieDetail(
    val id: Int,
    val title: String,
    val type: String,
    val posterUrl: String?,
    val year: Int?,
    val rating: Double?,
    val description: String?,
    val episodes: List<Episode>?
)

data class Episode(
    val id: Int,
    val episodeNumber: Int,
    val title: String
)

data class Ad(
    val id: Int,
    val type: String,
    val contentUrl: String,
    val clickUrl: String?,
    val duration: Int,
    val skippable: Boolean
)

data class AdResponse(
    val success: Boolean,
    val ad: Ad?
)
