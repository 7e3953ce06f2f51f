/*
 * Shows a grid of movies from MainViewModel, optionally filtered by one genre, and opens a detail
 * screen when a card is tapped. Startup runs in a fixed order: views are bound, observers are
 * attached to the view model's movies, isLoading and error streams, and then genres are requested.
 * The first movie load starts only when that genre LiveData emits. The chosen genre is kept in
 * currentGenre and read by loadMovies, so every pick or clear in the genre dialog updates the
 * toolbar title and reloads the grid. A separate search dialog builds its own adapter and queries
 * the view model again as the user types.
 */
package com.myapp.cinemaapp

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.myapp.cinemaapp.adapters.MovieAdapter
import com.myapp.cinemaapp.models.Genre
import com.myapp.cinemaapp.models.Movie
import com.myapp.cinemaapp.viewmodels.MainViewModel

class MainActivity : AppCompatActivity() {

    private lateinit var viewModel: MainViewModel
    private lateinit var adapter: MovieAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var toolbar: Toolbar

    private var currentGenre: String? = null
    private var currentGenreId: Int? = null
    private lateinit var genreMenuItem: MenuItem
    private var isGenresLoaded = false
    private var genresList: List<Genre> = emptyList()
    private var searchResults: LiveData<List<Movie>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // These flags are set before super.onCreate; they hide the status bar and let content lay
        // out beneath it.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        supportActionBar?.hide()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)

        // The toolbar becomes the action bar, so onCreateOptionsMenu inflates toolbar_menu into it
        // and the title shows there.
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Кинотека"

        // Scoping the provider to this activity returns the same MainViewModel instance across
        // configuration changes.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]

        // setupRecyclerView must run before setupObservers, because the movies observer calls
        // submitList on the lateinit adapter.
        setupRecyclerView()
        setupObservers()
        loadGenres()
    }

    private fun loadGenres() {
        // Every emission triggers loadMovies, even an empty list. An empty list leaves
        // isGenresLoaded false, so the genre dialog later answers with the loading toast instead
        // of opening.
        viewModel.loadGenres().observe(this) { genres ->
            if (genres.isNotEmpty()) {
                genresList = genres
                isGenresLoaded = true
                loadMovies()
            } else {
                loadMovies()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        // A null menu returns early, before genreMenuItem is assigned or updateGenreButton runs.
        genreMenuItem = menu?.findItem(R.id.action_genre) ?: return true
        updateGenreButton()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_genre -> {
                showGenreDialog()
                true
            }
            R.id.action_search -> {
                showSearchDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The title is the genre name with its first character uppercased, so "драма" becomes "Драма";
     * with no genre selected it falls back to "Жанр". It is reached only after the menu exists,
     * because the dialogs that call it open from menu items.
     */
    private fun updateGenreButton() {
        val genreName = currentGenre?.let {
            it.replaceFirstChar { char -> char.uppercase() }
        } ?: "Жанр"
        genreMenuItem.title = genreName
    }

    private fun loadMovies() {
        progressBar.visibility = View.VISIBLE
        // The request uses the type "all", the genre name (not currentGenreId) and a count of 20.
        // The result arrives through the movies observer, which hides the spinner again.
        viewModel.loadMovies("all", currentGenre, 20)
    }

    private fun setupRecyclerView() {
        // A tapped card opens MovieDetailActivity with the movie id and its type, or "movie" when
        // the type is null.
        adapter = MovieAdapter { movie ->
            val intent = MovieDetailActivity.newIntent(this, movie.id, movie.type ?: "movie")
            startActivity(intent)
        }

        // Определяем количество колонок исходя из ширины экрана
        val screenWidth = resources.configuration.screenWidthDp
        // The column count is taken once at setup: a width of 600 dp gives 3 columns, and 599 dp
        // gives 2.
        val columns = if (screenWidth >= 600) 3 else 2

        recyclerView.layoutManager = GridLayoutManager(this, columns)
        recyclerView.adapter = adapter
    }

    private fun setupObservers() {
        // Each new list replaces the adapter contents and hides the spinner.
        viewModel.movies.observe(this) { movies ->
            adapter.submitList(movies)
            progressBar.visibility = View.GONE
        }
        // This observer only shows the spinner; hiding it is left to the movies and error
        // observers.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) progressBar.visibility = View.VISIBLE
        }
        // Null errors are ignored. A message hides the spinner and appears as a long toast.
        viewModel.error.observe(this) { error ->
            if (error != null) {
                progressBar.visibility = View.GONE
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showGenreDialog() {
        // The dialog is blocked only while genres have never arrived; genresList and
        // isGenresLoaded are set together in loadGenres.
        if (!isGenresLoaded && genresList.isEmpty()) {
            Toast.makeText(this, "Загрузка жанров...", Toast.LENGTH_SHORT).show()
            return
        }

        // A new Dialog is built on each call. It spans the full width, and its transparent window
        // lets the layout's own background show.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_genre)
        dialog.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val genresContainer = dialog.findViewById<android.widget.LinearLayout>(R.id.genresContainer)
        val btnClearGenre = dialog.findViewById<Button>(R.id.btnClearGenre)

        // The container is emptied before the "Все" button and the genre buttons are added, so it
        // never holds buttons from an earlier build.
        genresContainer.removeAllViews()

        // Кнопка "Все"
        val allButton = Button(this).apply {
            text = "Все"
            setBackgroundColor(resources.getColor(android.R.color.transparent))
            setTextColor(resources.getColor(R.color.text_primary))
            setPadding(30, 15, 30, 15)
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(8, 8, 8, 8) }
            // "Все" clears both the genre name and the id, refreshes the title, closes the dialog
            // and reloads all movies, the same as btnClearGenre.
            setOnClickListener {
                currentGenre = null
                currentGenreId = null
                updateGenreButton()
                dialog.dismiss()
                loadMovies()
            }
        }
        genresContainer.addView(allButton)

        // Добавляем жанры
        if (genresList.isEmpty()) {
            val emptyText = TextView(this).apply {
                text = "Нет доступных жанров"
                setTextColor(resources.getColor(R.color.text_secondary))
                setPadding(16, 16, 16, 16)
            }
            genresContainer.addView(emptyText)
        } else {
            // One button is created per genre, in list order. A click stores that genre's name and
            // id before reloading.
            for (genre in genresList) {
                val genreButton = Button(this).apply {
                    text = genre.name.replaceFirstChar { it.uppercase() }
                    setBackgroundColor(resources.getColor(android.R.color.transparent))
                    setTextColor(resources.getColor(R.color.text_primary))
                    setPadding(30, 15, 30, 15)
                    layoutParams = android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { setMargins(8, 8, 8, 8) }
                    setOnClickListener {
                        currentGenre = genre.name
                        currentGenreId = genre.id
                        updateGenreButton()
                        dialog.dismiss()
                        loadMovies()
                    }
                }
                genresContainer.addView(genreButton)
            }
        }

        btnClearGenre.setOnClickListener {
            currentGenre = null
            currentGenreId = null
            updateGenreButton()
            dialog.dismiss()
            loadMovies()
        }

        dialog.show()
    }

    private fun showSearchDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_search)
        dialog.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val searchInput = dialog.findViewById<EditText>(R.id.searchInput)
        val resultsContainer = dialog.findViewById<RecyclerView>(R.id.resultsRecyclerView)
        val emptyText = dialog.findViewById<TextView>(R.id.emptyText)

        // Search results always use 2 columns, whatever the screen width.
        resultsContainer.layoutManager = GridLayoutManager(this, 2)
        // The dialog is dismissed before the detail screen starts, so going back returns to the
        // main grid.
        val searchAdapter = MovieAdapter { movie ->
            dialog.dismiss()
            val intent = MovieDetailActivity.newIntent(this, movie.id, movie.type ?: "movie")
            startActivity(intent)
        }
        resultsContainer.adapter = searchAdapter

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit. The input is trimmed, so " a " counts as one character:
            // results are cleared and the hint is shown. "ab" starts a search.
            override fun afterTextChanged(s: Editable?) {
                val query = s.toString().trim()
                if (query.length >= 2) {
                    performSearch(query, searchAdapter, emptyText)
                } else {
                    searchAdapter.submitList(emptyList())
                    emptyText.visibility = View.VISIBLE
                    emptyText.text = "Введите минимум 2 символа"
                }
            }
        })

        dialog.show()
    }

    private fun performSearch(query: String, adapter: MovieAdapter, emptyText: TextView) {
        // Each qualifying keystroke observes a fresh LiveData owned by the activity, not the
        // dialog; the previous one is dropped, so an older result can't replace a newer one. Null
        // results are treated as empty.
        searchResults?.removeObservers(this)
        searchResults = viewModel.searchMovies(query)
        searchResults!!.observe(this) { results ->
            if (results.isNullOrEmpty()) {
                emptyText.visibility = View.VISIBLE
                emptyText.text = "Ничего не найдено"
                adapter.submitList(emptyList())
            } else {
                emptyText.visibility = View.GONE
                adapter.submitList(results)
            }
        }
    }
}
