/*
 * Shows the detail screen for one movie or series, identified by the id and type that newIntent
 * puts into the launching intent. onCreate binds the views, checks the id, then creates the view
 * model, registers its observers and only then asks it to load. The loading flag switches between
 * the progress bar and the scroll view. The loaded detail chooses between a single watch button
 * and an episode list. Both paths end in startVideoPlayer, which opens AdActivity with the content
 * id and type.
 */
package com.myapp.cinemaapp

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.myapp.cinemaapp.adapters.EpisodeAdapter
import com.myapp.cinemaapp.models.MovieDetail
import com.myapp.cinemaapp.viewmodels.MovieDetailViewModel

class MovieDetailActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_MOVIE_ID = "movie_id"
        private const val EXTRA_MOVIE_TYPE = "movie_type"

        /**
         * Builds the only extras onCreate reads; movieType defaults to "movie", and a movieId of
         * -1 cannot be told apart from a missing extra, so it closes the screen.
         */
        fun newIntent(context: android.content.Context, movieId: Int, movieType: String = "movie"): android.content.Intent {
            return android.content.Intent(context, MovieDetailActivity::class.java).apply {
                putExtra(EXTRA_MOVIE_ID, movieId)
                putExtra(EXTRA_MOVIE_TYPE, movieType)
            }
        }
    }

    private lateinit var viewModel: MovieDetailViewModel
    private lateinit var episodeAdapter: EpisodeAdapter

    private lateinit var ivPoster: android.widget.ImageView
    private lateinit var tvTitle: android.widget.TextView
    private lateinit var tvYear: android.widget.TextView
    private lateinit var tvRating: android.widget.TextView
    private lateinit var tvDescription: android.widget.TextView
    private lateinit var btnWatch: android.widget.Button
    private lateinit var episodesRecyclerView: RecyclerView
    private lateinit var episodesContainer: android.widget.LinearLayout
    private lateinit var progressBar: android.widget.ProgressBar
    private lateinit var scrollView: androidx.core.widget.NestedScrollView

    private var movieId: Int = 0
    private var movieType: String = "movie"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flags are set on the decor view before the content view is set, so the
        // layout extends behind the hidden status bar.
        window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        supportActionBar?.hide()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_detail)

        initViews()

        // -1 marks a missing id and is checked just below.
        movieId = intent.getIntExtra(EXTRA_MOVIE_ID, -1)
        movieType = intent.getStringExtra(EXTRA_MOVIE_TYPE) ?: "movie"

        // finish alone does not stop onCreate, so the return keeps the view model from being
        // created or asked to load with a bad id.
        if (movieId == -1) {
            Toast.makeText(this, "Ошибка: фильм не найден", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        viewModel = ViewModelProvider(this).get(MovieDetailViewModel::class.java)
        setupObservers()
        viewModel.loadMovieDetail(movieId, movieType)
    }

    private fun initViews() {
        ivPoster = findViewById(R.id.ivPoster)
        tvTitle = findViewById(R.id.tvTitle)
        tvYear = findViewById(R.id.tvYear)
        tvRating = findViewById(R.id.tvRating)
        tvDescription = findViewById(R.id.tvDescription)
        btnWatch = findViewById(R.id.btnWatch)
        episodesRecyclerView = findViewById(R.id.episodesRecyclerView)
        episodesContainer = findViewById(R.id.episodesContainer)
        progressBar = findViewById(R.id.progressBar)
        scrollView = findViewById(R.id.scrollView)

        // A tapped episode goes down the same path as the watch button, but with the episode's own
        // id and the type "episode" instead of the series id.
        episodeAdapter = EpisodeAdapter { episode ->
            startVideoPlayer(episode.id, episode.title, "episode")
        }
        episodesRecyclerView.layoutManager = LinearLayoutManager(this)
        episodesRecyclerView.adapter = episodeAdapter
    }

    private fun setupObservers() {
        viewModel.movieDetail.observe(this) { detail ->
            detail?.let { displayMovieDetail(it) }
        }

        viewModel.isLoading.observe(this) { isLoading ->
            progressBar.visibility = if (isLoading) android.view.View.VISIBLE else android.view.View.GONE
            // The progress bar and the content are never visible at the same time.
            scrollView.visibility = if (isLoading) android.view.View.GONE else android.view.View.VISIBLE
        }

        viewModel.error.observe(this) { error ->
            error?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                progressBar.visibility = android.view.View.GONE
            }
        }
    }

    private fun displayMovieDetail(detail: MovieDetail) {
        Glide.with(this)
            .load(detail.posterUrl)
            .placeholder(android.R.drawable.ic_menu_gallery)
            .error(android.R.drawable.ic_menu_report_image)
            .into(ivPoster)

        tvTitle.text = detail.title
        // When year or rating is null a fallback text appears, but a present rating shows only the
        // bare number, e.g. 7.5, with no label.
        tvYear.text = detail.year?.toString() ?: "Год не указан"
        tvRating.text = detail.rating?.toString() ?: "Рейтинг: N/A"
        tvDescription.text = detail.description

        // The branch uses the loaded detail's type, not the type from the intent, and any type
        // other than "movie" gets the episode list.
        if (detail.type == "movie") {
            episodesContainer.visibility = android.view.View.GONE
            btnWatch.visibility = android.view.View.VISIBLE
            // The listener is replaced on each new detail, so a tap always uses the latest id and
            // title.
            btnWatch.setOnClickListener {
                startVideoPlayer(detail.id, detail.title, "movie")
            }
        } else {
            btnWatch.visibility = android.view.View.GONE
            episodesContainer.visibility = android.view.View.VISIBLE
            // Null episodes leave the adapter showing its previous list.
            detail.episodes?.let { episodeAdapter.submitList(it) }
        }
    }

    private fun startVideoPlayer(contentId: Int, title: String, contentType: String) {
        val intent = AdActivity.newIntent(this, contentId, contentType)
        startActivity(intent)
    }
}
