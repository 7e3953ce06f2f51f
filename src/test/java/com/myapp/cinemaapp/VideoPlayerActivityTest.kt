/*
 * Robolectric tests of the video player screen. Given an id and type, the screen builds a player
 * for the proxy URL and follows the activity's pause and resume. It toggles fullscreen from the
 * player controls, where back first leaves fullscreen and only then closes the screen. Without an
 * id no player is attached, and the screen stays open.
 */
package com.myapp.cinemaapp

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.WindowManager
import androidx.media3.common.PlaybackException
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    @Test
    fun playsTheProxyUrlPausesResumesAndLeavesFullscreenOnBack() {
        val intent = VideoPlayerActivity.newIntent(RuntimeEnvironment.getApplication(), 112, "episode")
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        val playerView = activity.findViewById<PlayerView>(R.id.playerView)
        val player = playerView.player!!
        // The media URL carries the id and type from the intent as query parameters.
        assertEquals(Uri.parse("http://cinema-proxy.example/video_proxy.php?id=112&type=episode"),
            player.currentMediaItem!!.localConfiguration!!.uri)
        // The stub serves a placeholder that this machine can't decode: an error of the
        // container, not of the request, shows that the proxy URL was fetched.
        waitUntil(Duration.ofMillis(50)) { player.playerError != null }
        assertEquals(PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED, player.playerError!!.errorCode)

        // Pausing the activity clears playWhenReady and resuming sets it again, so playback
        // follows the lifecycle.
        controller.pause()
        assertFalse(player.playWhenReady)
        controller.resume()
        assertTrue(player.playWhenReady)

        // The fullscreen control asks for sensor landscape and sets FLAG_FULLSCREEN on the window.
        playerView.findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        // The first back only leaves fullscreen, going back to portrait and clearing the flag
        // without finishing. The second back closes the screen.
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAnIdNoPlayerIsBuiltAndTheScreenStays() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        // With no id, no player is attached and the activity does not finish, so an empty player
        // view stays on screen.
        assertNull(activity.findViewById<PlayerView>(R.id.playerView).player)
        assertFalse(activity.isFinishing)
    }
}
