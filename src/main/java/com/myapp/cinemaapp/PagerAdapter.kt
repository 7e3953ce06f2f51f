/*
 * Supplies three ViewPager2 pages, each a MovieFragment for one content type, plus a tab title for
 * each. A genre change is pushed to every page already created by reading the fragments back out
 * of FragmentStateAdapter's internal store.
 */
package com.myapp.cinemaapp

import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(
    activity: FragmentActivity
) : FragmentStateAdapter(activity) {

    /**
     * List order sets page positions; the first value is the tab title and the second is the type
     * passed to newInstance.
     */
    private val tabs = listOf(
        "Фильмы" to "movies",
        "Сериалы" to "series",
        "Мультфильмы" to "cartoons"
    )

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment {
        return MovieFragment.newInstance(tabs[position].second)
    }

    fun getPageTitle(position: Int): String {
        return tabs[position].first
    }

    fun updateGenre(genre: String?) {
        // getFragment returns null for pages not created yet, so the loop skips them and only
        // existing pages get the genre.
        for (i in 0 until itemCount) {
            val fragment = getFragment(i) as? MovieFragment
            fragment?.updateGenre(genre)
        }
    }

    // Reads the adapter's private fragment store via reflection; any failure yields null
    private fun getFragment(position: Int): Fragment? {
        return try {
            val field = FragmentStateAdapter::class.java.getDeclaredField("mFragments")
            field.isAccessible = true
            val fragments = field.get(this) as? LongSparseArray<*>
            // The store is keyed by item id; a page not created yet yields null.
            fragments?.get(getItemId(position)) as Fragment?
        } catch (e: Exception) {
            null
        }
    }
}
