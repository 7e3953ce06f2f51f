package com.myapp.cinemaapp

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsTheCatalogueAndOpensAMovie() {
        val activity = startApp() as MainActivity
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { (grid.adapter?.itemCount ?: 0) > 0 }

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Кинотека", toolbar.title)
        assertEquals("Поиск", toolbar.menu.findItem(R.id.action_search).title)
        assertEquals("Жанр", toolbar.menu.findItem(R.id.action_genre).title)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
        val titles = grid.titles()
        assertEquals(listOf("Северный ветер", "Последний рейс"), titles.take(2))
        assertEquals(7, grid.adapter!!.itemCount)

        grid.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, started.component!!.className)
        assertEquals(11, started.getIntExtra("movie_id", -1))
        assertEquals("series", started.getStringExtra("movie_type"))
    }

    @Test
    fun serverDownHidesTheSpinnerAndToastsTheError() = withProxyPort {
        val activity = startApp()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Ошибка: ") == true }
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
    }
}
