package com.myapp.cinemaapp

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start in its host, not a test: `mvn test -Dtest=AppStart` launches the manifest's
 * launcher against the stub backend and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = startApp()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { (grid.adapter?.itemCount ?: 0) > 0 }
        grid.titles()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val menu = (0 until toolbar.menu.size()).joinToString(" | ") { toolbar.menu.getItem(it).title.toString() }
        println("=== ${toolbar.title}    [$menu]")
        for (i in 0 until grid.childCount) {
            val row = grid.getChildAt(i)
            val text = listOf(R.id.tvTitle, R.id.tvYear, R.id.tvRating, R.id.tvGenre)
                .map { row.findViewById<TextView>(it).text }.filter { it.isNotEmpty() }
            println("  ${text.joinToString(" · ")}")
        }
    }
}
