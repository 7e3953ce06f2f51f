/*
 * Checks PagerAdapter inside a minimal host activity: the three tab titles, that each tab's
 * fragment loads only its own content type, and that updateGenre refilters a tab that already
 * exists. ViewPager2 creates fragments lazily, so the second tab's fragment exists only after the
 * pager moves to it.
 */
package com.myapp.cinemaapp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The caller's part: an activity that holds a ViewPager2 paged by PagerAdapter. */
class PagerHostActivity : FragmentActivity() {
    /**
     * Exposed so that the test can reach the adapter and change pages.
     */
    lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager2(this).apply { id = View.generateViewId() }
        pager.adapter = PagerAdapter(this)
        setContentView(pager)
    }
}

@RunWith(RobolectricTestRunner::class)
class PagerAdapterTest {

    @Test
    fun tabsLoadTheirTypeAndUpdateGenreReachesCreatedTabs() {
        val activity = Robolectric.buildActivity(PagerHostActivity::class.java).setup().get()
        val pager = activity.pager
        val adapter = pager.adapter as PagerAdapter
        assertEquals(listOf("Фильмы", "Сериалы", "Мультфильмы"), (0..2).map { adapter.getPageTitle(it) })
        // Fragments are listed in creation order, so the nth created fragment holds that tab's
        // recyclerView.
        fun grid(tab: Int) = activity.supportFragmentManager.fragments[tab].requireView().findViewById<RecyclerView>(R.id.recyclerView)

        waitUntil { grid(0).adapter?.itemCount == 4 }
        assertEquals(listOf("Северный ветер", "Последний рейс", "Смешные люди", "Орбита"), grid(0).titles())
        // The genre is given in lower case and still narrows the first tab from four items to two.
        adapter.updateGenre("драма")
        waitUntil { grid(0).adapter?.itemCount == 2 }
        assertEquals(listOf("Северный ветер", "Последний рейс"), grid(0).titles())

        // Moving without animation creates the second tab's fragment, whose list starts with a
        // series. The first tab keeps its filtered titles.
        pager.setCurrentItem(1, false)
        waitUntil { activity.supportFragmentManager.fragments.size == 2 && grid(1).titles().firstOrNull() == "Город огней" }
        assertEquals(listOf("Северный ветер", "Последний рейс"), grid(0).titles())
        // The first series row opens the detail screen for id 11 under the movie_type key.
        grid(1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertStarted(activity, MovieDetailActivity::class.java, 11, "series", "movie_type")
    }
}
