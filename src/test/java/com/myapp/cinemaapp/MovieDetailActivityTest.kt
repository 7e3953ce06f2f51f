/*
 * Robolectric tests of the detail screen against the stub. They cover a movie with no year or
 * rating, a series with episodes, an intent without an id, and an id the stub doesn't know. The
 * two open helpers build the activity either from a raw intent or from newIntent. A movie offers a
 * watch button and a series an episode list, and both lead to AdActivity with the id and content
 * type of what was picked.
 */
package com.myapp.cinemaapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MovieDetailActivityTest {

    private fun open(intent: Intent): MovieDetailActivity =
        Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()

    private fun open(id: Int, type: String) = open(MovieDetailActivity.newIntent(RuntimeEnvironment.getApplication(), id, type))

    @Test
    fun movieShowsItsDetailsAndWatchStartsTheAd() {
        val activity = open(4, "movie")
        val title = activity.findViewById<TextView>(R.id.tvTitle)
        // The title is bound only once the detail reply arrives, so the test waits on it before
        // reading the other fields.
        waitUntil { title.text == "Орбита" }
        // Movie 4 has no year and no rating in the stub, so fallback texts show and the episodes
        // section is hidden.
        assertEquals("Год не указан", activity.findViewById<TextView>(R.id.tvYear).text)
        assertEquals("Рейтинг: N/A", activity.findViewById<TextView>(R.id.tvRating).text)
        assertEquals("Экипаж станции теряет связь с Землёй.", activity.findViewById<TextView>(R.id.tvDescription).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.episodesContainer).visibility)

        val watch = activity.findViewById<View>(R.id.btnWatch)
        assertEquals(View.VISIBLE, watch.visibility)
        watch.performClick()
        // The ad screen receives the movie's own id and the type movie.
        assertStarted(activity, AdActivity::class.java, 4, "movie")
    }

    @Test
    fun seriesListsEpisodesAndAnEpisodeStartsTheAd() {
        val activity = open(11, "series")
        val episodes = activity.findViewById<RecyclerView>(R.id.episodesRecyclerView)
        // Series 11 has two episodes. The list takes the place of the watch button.
        waitUntil { episodes.adapter?.itemCount == 2 }
        assertEquals("2020", activity.findViewById<TextView>(R.id.tvYear).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnWatch).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.episodesContainer).visibility)
        assertEquals(listOf("Первая ночь", "Свидетель"), episodes.titles())

        episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The second episode is passed by its own id, 112, with type episode, not by the series'
        // id.
        assertStarted(activity, AdActivity::class.java, 112, "episode")
    }

    @Test
    fun missingIdClosesAndFailedLoadToastsTheError() {
        // An intent without movie_id gives an error toast and finishes the screen at once.
        val withoutId = open(Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity::class.java))
        assertEquals("Ошибка: фильм не найден", ShadowToast.getTextOfLatestToast())
        assertTrue(withoutId.isFinishing)

        open(99, "movie")
        // Id 99 is unknown to the stub. The HttpException message for the 404 becomes the toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "HTTP 404 Not Found" }
    }
}
