/*
 * Robolectric tests of the ad screen against the stub backend. Each test opens AdActivity for
 * movie 1, waits for the ad reply, and checks what the screen shows and where it goes next. The
 * stub hands out ad types in rotation, so openAd first calls getAd until the ad before the wanted
 * type has been served. elapse moves main-looper time on to reach the countdown and skip moments.
 * withProxyPort redirects the app's HTTP traffic to a local socket or to a port nobody serves.
 */
package com.myapp.cinemaapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.myapp.cinemaapp.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdActivityTest {

    /** Opens the ad screen as the detail screen does for movie 1, after the stub's rotation of
     * ads (image, video, link, as in stubs/data.json) has come round to [type]. */
    private fun openAd(type: String?): ActivityController<AdActivity> {
        // A null type takes whatever ad comes next.
        if (type != null) {
            val order = listOf("image", "video", "link")
            // This finds the ad before [type] in the cycle. For "image", indexOf is 0 and (0 + 2)
            // % 3 = 2, so the loop waits for "link". For "video" it waits for "image".
            val before = order[(order.indexOf(type) + 2) % 3]
            // Each call moves the stub's rotation on by one; the empty body exists only to use up
            // the replies.
            while (runBlocking { RetrofitClient.apiService.getAd() }.ad!!.type != before) Unit
        }
        val intent = AdActivity.newIntent(RuntimeEnvironment.getApplication(), 1, "movie")
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup()
    }

    private fun assertStartsPlayer(activity: AdActivity) {
        assertStarted(activity, VideoPlayerActivity::class.java, 1, "movie")
        assertTrue(activity.isFinishing)
    }

    /**
     * Moves the main looper's clock on by the given seconds, running delayed tasks such as
     * countdown ticks that fall due in that span.
     */
    private fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun imageAdCountsDownRefusesBackCountsAClickAndIsSkipped() {
        val activity = openAd("image").get()
        val countdown = activity.findViewById<TextView>(R.id.tvCountdown)
        // The ad arrives asynchronously, so the test polls until the image spinner is hidden
        // before checking the container.
        waitUntil { activity.findViewById<View>(R.id.progressBarImage).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imageAdContainer).visibility)
        assertNotNull(activity.findViewById<ImageView>(R.id.ivAdImage).drawable)
        // Either 10 or 9 is accepted, because one tick may already have run while the test waited
        // for the image.
        assertTrue(countdown.text.matches(Regex("Реклама закончится через (10|9) сек\\.")))

        // Back is refused while the ad runs: a toast appears and the activity stays open.
        activity.onBackPressed()
        assertEquals("Дождитесь окончания рекламы", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // The click goes through a throwaway local server acting as the proxy. The first request
        // line shows that the click is reported with the ad's id, and the 204 reply completes that
        // request.
        ServerSocket(0).use { server ->
            withProxyPort(server.localPort) {
                activity.findViewById<ImageView>(R.id.ivAdImage).performClick()
                // Bounds accept so that a click that sends nothing fails after ten seconds instead
                // of hanging.
                server.soTimeout = 10_000
                server.accept().use {
                    assertEquals("GET http://ads.example/api/ad_click.php?id=1 HTTP/1.1",
                        it.getInputStream().bufferedReader().readLine())
                    it.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".toByteArray())
                }
            }
        }
        // The click also opens the ad's clickUrl in an outside viewer through ACTION_VIEW.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("http://ads.example/media/ad.html"), opened.data)

        val skip = activity.findViewById<Button>(R.id.btnSkip)
        // The button is still hidden after 3 s and showing by 5 s. The countdown hides once the
        // button shows.
        elapse(3)
        assertEquals(View.GONE, skip.visibility)
        elapse(2)
        assertEquals(View.VISIBLE, skip.visibility)
        assertEquals("Пропустить рекламу", skip.text)
        assertEquals(View.GONE, countdown.visibility)
        skip.performClick()
        assertStartsPlayer(activity)
    }

    @Test
    fun unskippableVideoAdOffersOnlyContinueAtTheEndAndLinkAdLoadsItsPage() {
        // This video ad cannot be skipped: nothing shows before 5 s, and then the button carries
        // the continue label instead of the skip label.
        val video = openAd("video").get()
        val skip = video.findViewById<Button>(R.id.btnSkip)
        waitUntil { video.findViewById<View>(R.id.videoAdContainer).visibility == View.VISIBLE }
        assertNotNull(video.findViewById<PlayerView>(R.id.playerView).player)
        elapse(4)
        assertEquals(View.GONE, skip.visibility)
        elapse(1)
        assertEquals("Продолжить", skip.text)
        // Once the ad is over, back is accepted and leads to the player, unlike back during the
        // image ad.
        video.onBackPressed()
        assertStartsPlayer(video)

        // The rotation is image, video, link and the video was just served, so the next ad is the
        // link ad and null needs no warm-up calls.
        val link = openAd(null).get()
        val webView = link.findViewById<WebView>(R.id.webView)
        // The page loads after the ad reply arrives; the shadow records the last URL the WebView
        // loaded.
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("http://ads.example/media/ad.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun unreachableServerGoesStraightToThePlayer() = withProxyPort {
        val activity = openAd(null).get()
        waitUntil { activity.isFinishing }
        assertStartsPlayer(activity)
    }

    @Test
    fun screenClosedWhileTheAdLoadsStartsNoPlayer() {
        // The local server never answers, so the ad request stays pending while the activity is
        // paused, stopped and destroyed.
        val activity = ServerSocket(0).use { server ->
            withProxyPort(server.localPort) {
                val controller = openAd(null)
                controller.pause().stop().destroy()
                server.close() // the pending request fails now
                // Gives the failed request time to come back on its worker thread before the
                // looper runs what it posted.
                Thread.sleep(1000)
                controller.get()
            }
        }
        // Runs whatever the failure posted to the main thread. A destroyed screen must start
        // nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
