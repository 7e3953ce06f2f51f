/*
 * Loads the detail record for one movie through RetrofitClient.apiService and publishes it, along
 * with a loading flag and an error message, as read-only LiveData. loadMovieDetail clears the
 * error before each request and resets the loading flag in finally, so the flag is false after
 * both success and failure.
 */
package com.myapp.cinemaapp.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.myapp.cinemaapp.models.MovieDetail
import com.myapp.cinemaapp.network.RetrofitClient
import kotlinx.coroutines.launch

class MovieDetailViewModel : ViewModel() {
    private val _movieDetail = MutableLiveData<MovieDetail>()
    val movieDetail: LiveData<MovieDetail> = _movieDetail

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun loadMovieDetail(movieId: Int, type: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val detail = RetrofitClient.apiService.getMovieDetail(movieId, type)
                _movieDetail.value = detail
            } catch (e: Exception) {
                // Uses a fixed message when the exception has no message.
                _error.value = e.message ?: "Ошибка загрузки деталей"
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }
}
