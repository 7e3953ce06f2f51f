/*
 * Binds movies to item_movie rows showing poster, title, year, rating and genre, and passes the
 * tapped movie to onClick. Data comes in through ListAdapter.submitList. MovieDiff matches rows by
 * id together with type, so equal ids of different types are different items.
 */
package com.myapp.cinemaapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.myapp.cinemaapp.R
import com.myapp.cinemaapp.models.Movie

class MovieAdapter(
    private val onClick: (Movie) -> Unit
) : ListAdapter<Movie, MovieAdapter.MovieViewHolder>(MovieDiff) {

    class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPoster: ImageView = view.findViewById(R.id.ivPoster)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvYear: TextView = view.findViewById(R.id.tvYear)
        val tvRating: TextView = view.findViewById(R.id.tvRating)
        val tvGenre: TextView = view.findViewById(R.id.tvGenre)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder =
        MovieViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false))

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        val movie = getItem(position)
        holder.tvTitle.text = movie.title
        // Null year, rating or genre become empty text rather than the text "null". Every field is
        // written on each bind, so a recycled row never keeps its previous movie's values.
        holder.tvYear.text = movie.year?.toString() ?: ""
        holder.tvRating.text = movie.rating?.toString() ?: ""
        holder.tvGenre.text = movie.genre ?: ""
        // posterUrl may be null. Loading into the same ImageView takes the place of the request
        // made for the row's previous movie.
        Glide.with(holder.ivPoster).load(movie.posterUrl).into(holder.ivPoster)
        holder.itemView.setOnClickListener { onClick(movie) }
    }

    private object MovieDiff : DiffUtil.ItemCallback<Movie>() {
        /**
         * Two entries with the same id but a different type, for example id 11 as a series and as
         * a movie, count as separate rows, not as one row that changed.
         */
        override fun areItemsTheSame(oldItem: Movie, newItem: Movie) =
            oldItem.id == newItem.id && oldItem.type == newItem.type
        /**
         * Data-class equality over every field decides whether a kept row needs rebinding.
         */
        override fun areContentsTheSame(oldItem: Movie, newItem: Movie) = oldItem == newItem
    }
}
