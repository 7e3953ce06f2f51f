/*
 * Shows one content type as a grid of movie cards, fed by a MainViewModel scoped to the fragment.
 * The type comes from arguments set by newInstance, and the genre can be changed from outside
 * through updateGenre. Each load passes both to viewModel.loadMovies. The movies LiveData fills
 * the adapter, isLoading and error drive the progress bar, and error also shows a toast.
 */
package com.myapp.cinemaapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.myapp.cinemaapp.adapters.MovieAdapter
import com.myapp.cinemaapp.viewmodels.MainViewModel

class MovieFragment : Fragment() {
    private lateinit var viewModel: MainViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var contentType: String
    private lateinit var adapter: MovieAdapter
    /**
     * Null means no genre filter; the value is kept, so each later loadMovies call repeats the
     * last genre.
     */
    private var currentGenre: String? = null

    companion object {
        private const val ARG_TYPE = "content_type"

        fun newInstance(type: String): MovieFragment {
            return MovieFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TYPE, type)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no argument, for example when the fragment is built without newInstance, the type
        // falls back to movies.
        contentType = arguments?.getString(ARG_TYPE) ?: "movies"
        // Scoped to this fragment, so each MovieFragment tab has its own MainViewModel and shows
        // only its own content type.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_movie, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)
        progressBar = view.findViewById(R.id.progressBar)

        // The observers use adapter, so setupRecyclerView must run first; loading starts only
        // after the observers are attached.
        setupRecyclerView()
        setupObservers()
        loadMovies()
    }

    /**
     * Stores the genre and reloads right away; this touches progressBar, so the view must already
     * exist.
     */
    fun updateGenre(genre: String?) {
        currentGenre = genre
        loadMovies()
    }

    private fun loadMovies() {
        // Shown before the request; the movies or error observer hides it again.
        progressBar.visibility = View.VISIBLE
        viewModel.loadMovies(contentType, currentGenre)
    }

    private fun setupRecyclerView() {
        // A tap opens the detail screen, and a null item type falls back to movie.
        adapter = MovieAdapter { movie ->
            startActivity(
                MovieDetailActivity.newIntent(
                    requireContext(),
                    movie.id,
                    movie.type ?: "movie"
                )
            )
        }

        recyclerView.layoutManager = GridLayoutManager(requireContext(), getSpanCount())
        recyclerView.adapter = adapter
    }

    private fun getSpanCount(): Int {
        val screenWidthDp = resources.configuration.screenWidthDp
        // Screen width in dp picks the column count: a 411dp phone gets 2, and a screen 600dp or
        // wider gets 3.
        return if (screenWidthDp >= 600) 3 else 2
    }

    private fun setupObservers() {
        viewModel.movies.observe(viewLifecycleOwner) { movies ->
            adapter.submitList(movies)
            progressBar.visibility = View.GONE
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            error?.let {
                progressBar.visibility = View.GONE
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the list when the view goes away, because the adapter field outlives the view
        // while the fragment stays alive.
        adapter.submitList(emptyList())
    }
}
