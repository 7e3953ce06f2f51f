/*
 * Fetches movie and genre lists through RetrofitClient.apiService and publishes them as read-only
 * LiveData backed by private mutable fields. Each method runs in viewModelScope, so its request is
 * cancelled when the ViewModel is cleared. Results, a loading flag and an error message are set
 * when the request finishes. loadGenres and searchMovies also return a new LiveData on each call
 * that carries the same result.
 */
package com.myapp.cinemaapp.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.myapp.cinemaapp.models.Genre
import com.myapp.cinemaapp.models.Movie
import com.myapp.cinemaapp.network.RetrofitClient
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    private val _movies = MutableLiveData<List<Movie>>()
    val movies: LiveData<List<Movie>> = _movies

    private val _genres = MutableLiveData<List<Genre>>()
    val genres: LiveData<List<Genre>> = _genres

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun loadMovies(type: String = "all", genre: String? = null, limit: Int = 20) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // A null or empty genre picks the unfiltered endpoint; for example, genre = ""
                // calls getMovies(type, limit).
                val moviesList = if (genre.isNullOrEmpty()) {
                    RetrofitClient.apiService.getMovies(type, limit)
                } else {
                    RetrofitClient.apiService.getMoviesByGenre(type, genre, limit)
                }
                _movies.value = moviesList
            } catch (e: Exception) {
                _error.value = "Ошибка: ${e.message}"
                e.printStackTrace()
            } finally {
                // This runs after both success and failure, so the loading flag is cleared after
                // every request.
                _isLoading.value = false
            }
        }
    }

    fun loadGenres(): LiveData<List<Genre>> {
        val genresLiveData = MutableLiveData<List<Genre>>()

        viewModelScope.launch {
            try {
                val genresList = RetrofitClient.apiService.getGenres()
                _genres.value = genresList
                genresLiveData.value = genresList
            } catch (e: Exception) {
                _error.value = "Ошибка загрузки жанров: ${e.message}"
                // On failure the returned LiveData gets an empty list, but _genres keeps its
                // earlier value.
                genresLiveData.value = emptyList()
            }
        }

        return genresLiveData
    }

    fun searchMovies(query: String): LiveData<List<Movie>> {
        val searchResults = MutableLiveData<List<Movie>>()
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // The search is done locally: it requests 100 movies of type "all" and keeps
                // titles that contain the query, ignoring case, so a movie outside that set is
                // never matched.
                val allMovies = RetrofitClient.apiService.getMovies("all", 100)
                val filtered = allMovies.filter { it.title.contains(query, ignoreCase = true) }
                searchResults.value = filtered
                _movies.value = filtered
            } catch (e: Exception) {
                _error.value = "Ошибка поиска: ${e.message}"
                searchResults.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
        return searchResults
    }
}
