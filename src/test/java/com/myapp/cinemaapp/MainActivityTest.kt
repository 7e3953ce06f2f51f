/*
 * Robolectric tests of the launcher screen against the stub catalogue: the full grid of seven
 * items, a failed load, genre filtering from the toolbar menu, and the search dialog. Each test
 * starts the app through startApp and polls with waitUntil, because the stub replies on other
 * threads. Opening an item must start MovieDetailActivity with movie_id and a movie_type extra, a
 * key that differs from the content_type default used for the other screens.
 */
package com.myapp.cinemaapp

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsTheCatalogueAndOpensAMovie() {
        val activity = startApp() as MainActivity
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter stays empty until the catalogue request returns, so the checks below wait
        // for its first rows.
        waitUntil { (grid.adapter?.itemCount ?: 0) > 0 }

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Кинотека", toolbar.title)
        assertEquals("Поиск", toolbar.menu.findItem(R.id.action_search).title)
        assertEquals("Жанр", toolbar.menu.findItem(R.id.action_genre).title)
        // The grid lays items out in two columns.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
        // titles() first lays out the whole grid on a tall canvas, so every row is read in adapter
        // order, not only the rows already drawn.
        val titles = grid.titles()
        assertEquals(listOf("Северный ветер", "Последний рейс"), titles.take(2))
        assertEquals(7, grid.adapter!!.itemCount)

        // Position 4 holds the series with id 11, so the extras must name 11 and series.
        grid.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertStarted(activity, MovieDetailActivity::class.java, 11, "series", "movie_type")
    }

    @Test
    fun serverDownHidesTheSpinnerAndToastsTheError() = withProxyPort {
        val activity = startApp()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Ошибка: ") == true }
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)

        // Without genres the genre menu only says they are loading.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_genre, 0)
        assertEquals("Загрузка жанров...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun genrePickedFiltersTheGridAndClearingShowsAll() {
        val activity = startApp()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for all seven items so that the filter has something to narrow.
        waitUntil { grid.adapter?.itemCount == 7 }
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu

        menu.performIdentifierAction(R.id.action_genre, 0)
        val genres = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.genresContainer)
        val buttons = (0 until genres.childCount).map { genres.getChildAt(it) as Button }
        // The dialog shows one button per genre, with the all entry first and then the loaded
        // genres in order.
        assertEquals(listOf("Все", "Драма", "Комедия", "Фантастика", "Детектив"), buttons.map { it.text })
        // The second button is the first real genre. Picking it renames the menu item to that
        // genre and reloads the grid with two items.
        buttons[1].performClick()
        assertEquals("Драма", menu.findItem(R.id.action_genre).title)
        waitUntil { grid.adapter?.itemCount == 2 }
        assertEquals(listOf("Северный ветер", "Последний рейс"), grid.titles())

        menu.performIdentifierAction(R.id.action_genre, 0)
        // Clearing restores the menu item's default title and the full list of seven.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnClearGenre).performClick()
        assertEquals("Жанр", menu.findItem(R.id.action_genre).title)
        waitUntil { grid.adapter?.itemCount == 7 }
    }

    @Test
    fun searchNeedsTwoLettersMatchesAnyCaseAndOpensTheResult() {
        val activity = startApp()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.searchInput)
        val results = dialog.findViewById<RecyclerView>(R.id.resultsRecyclerView)
        val emptyText = dialog.findViewById<TextView>(R.id.emptyText)

        // The text has three characters yet is refused, so the input is trimmed before the
        // two-character check and no search runs.
        input.setText(" о ")
        assertEquals("Введите минимум 2 символа", emptyText.text)
        // Two letters that match nothing show the not-found text once the query returns.
        input.setText("zz")
        waitUntil { emptyText.text == "Ничего не найдено" }
        // Upper-case letters still find titles that hold them in lower case, one at the start of a
        // title and one inside it. This gives two results, and the empty text hides.
        input.setText("ОР")
        waitUntil { results.adapter?.itemCount == 2 }
        assertEquals(View.GONE, emptyText.visibility)
        assertEquals(listOf("Орбита", "Город огней"), results.titles())

        // Tapping the second result closes the dialog and opens the detail screen for series 11.
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertFalse(dialog.isShowing)
        assertStarted(activity, MovieDetailActivity::class.java, 11, "series", "movie_type")
    }
}
