/*
 * Shows episodes as item_episode rows in a RecyclerView and passes the tapped row's episode to the
 * onClick callback given at construction. Lists come in through ListAdapter.submitList.
 * EpisodeDiff lets the diff keep a row whose id is unchanged, and rebind it only when some field
 * of the episode differs.
 */
package com.myapp.cinemaapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.myapp.cinemaapp.R
import com.myapp.cinemaapp.models.Episode

class EpisodeAdapter(
    private val onClick: (Episode) -> Unit
) : ListAdapter<Episode, EpisodeAdapter.EpisodeViewHolder>(EpisodeDiff) {

    class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvEpisodeNumber: TextView = view.findViewById(R.id.tvEpisodeNumber)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder =
        EpisodeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false))

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = getItem(position)
        holder.tvEpisodeNumber.text = episode.episodeNumber.toString()
        holder.tvTitle.text = episode.title
        // The listener is set again on each bind, so a recycled row reports the episode now bound
        // to it and not the one it showed before.
        holder.itemView.setOnClickListener { onClick(episode) }
    }

    private object EpisodeDiff : DiffUtil.ItemCallback<Episode>() {
        override fun areItemsTheSame(oldItem: Episode, newItem: Episode) = oldItem.id == newItem.id
        /**
         * Data-class equality compares id, number and title, so a rename alone is enough to rebind
         * the row.
         */
        override fun areContentsTheSame(oldItem: Episode, newItem: Episode) = oldItem == newItem
    }
}
