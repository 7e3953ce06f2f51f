/*
 * Plays one title in a media3 ExoPlayer, using a stream address built from the id and content type
 * in the launching intent. The player is created in onCreate, paused in onPause, resumed in
 * onResume and released in onDestroy. Without an id, no player is made and those calls do nothing.
 * The fullscreen button and the back key both use toggleFullscreen, which changes orientation,
 * action bar and system bars together.
 */
package com.myapp.cinemaapp

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

class VideoPlayerActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private var isFullscreen = false

    companion object {
        private const val EXTRA_MOVIE_ID = "movie_id"
        private const val EXTRA_CONTENT_TYPE = "content_type"

        fun newIntent(context: Context, movieId: Int, contentType: String): Intent {
            return Intent(context, VideoPlayerActivity::class.java).apply {
                putExtra(EXTRA_MOVIE_ID, movieId)
                putExtra(EXTRA_CONTENT_TYPE, contentType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        playerView = findViewById(R.id.playerView)

        // -1 marks a missing id; startVideo is then skipped and player stays null.
        val movieId = intent.getIntExtra(EXTRA_MOVIE_ID, -1)
        val contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE) ?: "movies"

        if (movieId != -1) {
            startVideo(movieId, contentType)
        }

        setupFullscreen()
    }

    private fun startVideo(movieId: Int, contentType: String) {
        // The id goes in as a number, and only the type is URL-encoded, so a type such as "tv
        // shows" stays a single query value.
        val proxyUrl = "http://cinema-proxy.example/video_proxy.php?id=$movieId&type=${Uri.encode(contentType)}"
        val videoUri = Uri.parse(proxyUrl)

        // prepare starts buffering, and playWhenReady makes playback begin as soon as enough data
        // is loaded.
        player = ExoPlayer.Builder(this)
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(videoUri))
                prepare()
                playWhenReady = true
            }

        playerView.player = player
    }

    private fun setupFullscreen() {
        playerView.setFullscreenButtonClickListener {
            toggleFullscreen()
        }
    }

    private fun toggleFullscreen() {
        // The flag flips first so each branch applies the new state; two presses return the screen
        // to portrait.
        isFullscreen = !isFullscreen

        if (isFullscreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            supportActionBar?.hide()
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Immersive sticky lets a swipe show the bars briefly without leaving this mode.
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            supportActionBar?.show()
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onBackPressed() {
        if (isFullscreen) {
            toggleFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops playback while the screen is hidden, and onResume starts it again.
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing frees the player's resources; setting the field to null turns later null-safe
        // calls into no-ops.
        player?.release()
        player = null
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
