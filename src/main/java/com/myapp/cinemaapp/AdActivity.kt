/*
 * Shows one ad before playback, then hands off to the video player. onCreate reads the content id
 * and type from the intent, and loadAd fetches an ad on a background coroutine. displayAd then
 * picks the image, video or web layout and starts a countdown. The shared canSkip flag is set only
 * by the countdown and gates both the skip button and the back key. Once it is true,
 * proceedToVideo stops the timer and player, opens VideoPlayerActivity with the same id and type,
 * and finishes this screen; a failed load or a missing ad goes straight there.
 */
package com.myapp.cinemaapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.myapp.cinemaapp.models.Ad
import com.myapp.cinemaapp.network.RetrofitClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class AdActivity : AppCompatActivity() {

    private lateinit var adContainer: View
    private lateinit var imageAdContainer: View
    private lateinit var videoAdContainer: View
    private lateinit var linkAdContainer: View
    private lateinit var progressBar: ProgressBar
    private lateinit var tvCountdown: TextView
    private lateinit var btnSkip: Button
    private lateinit var playerView: PlayerView

    private var currentAd: Ad? = null
    /**
     * -1 means no id was passed, and it is still forwarded unchanged to the player screen.
     */
    private var movieId: Int = -1
    private var contentType: String = "movie"
    /**
     * Only the countdown sets this to true, and the skip button and the back handler both check
     * it, so the user cannot leave the ad before the timer allows it.
     */
    private var canSkip = false
    private var countDownTimer: CountDownTimer? = null
    private var player: ExoPlayer? = null
    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    private var adJob: Job? = null

    companion object {
        private const val EXTRA_MOVIE_ID = "movie_id"
        private const val EXTRA_CONTENT_TYPE = "content_type"

        /**
         * Callers should build the launch intent here, because the extra keys are private and
         * onCreate reads them back under the same names.
         */
        fun newIntent(context: Context, contentId: Int, contentType: String): Intent =
            Intent(context, AdActivity::class.java).apply {
                putExtra(EXTRA_MOVIE_ID, contentId)
                putExtra(EXTRA_CONTENT_TYPE, contentType)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)

        movieId = intent.getIntExtra(EXTRA_MOVIE_ID, -1)
        // A missing type falls back to movie, matching the field's default.
        contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE) ?: "movie"

        initViews()
        loadAd()
    }

    private fun initViews() {
        adContainer = findViewById(R.id.adContainer)
        imageAdContainer = findViewById(R.id.imageAdContainer)
        videoAdContainer = findViewById(R.id.videoAdContainer)
        linkAdContainer = findViewById(R.id.linkAdContainer)
        progressBar = findViewById(R.id.progressBar)
        tvCountdown = findViewById(R.id.tvCountdown)
        btnSkip = findViewById(R.id.btnSkip)
        playerView = findViewById(R.id.playerView)

        btnSkip.setOnClickListener {
            if (canSkip) {
                proceedToVideo()
            }
        }
    }

    private fun loadAd() {
        progressBar.visibility = View.VISIBLE
        // The request runs on the IO dispatcher, and every view change is switched back to Main,
        // because views may only be touched on the main thread.
        adJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.getAd()
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // An unsuccessful response, or one with no ad, is handled like an error: the
                    // user goes straight to playback.
                    if (response.success && response.ad != null) {
                        currentAd = response.ad
                        displayAd(response.ad)
                    } else {
                        proceedToVideo()
                    }
                }
            } catch (e: Exception) {
                // On any load error the ad is skipped and playback starts
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    proceedToVideo()
                }
            }
        }
    }

    private fun displayAd(ad: Ad) {
        adContainer.visibility = View.VISIBLE
        // Any type other than video or link, including an unrecognised one, uses the image layout.
        when (ad.type) {
            "image" -> displayImageAd(ad)
            "video" -> displayVideoAd(ad)
            "link" -> displayLinkAd(ad)
            else -> displayImageAd(ad)
        }
        // The countdown starts as soon as the layout is chosen, without waiting for the image,
        // video or page to finish loading.
        startCountdown(ad.duration, ad.skippable)
    }

    private fun displayImageAd(ad: Ad) {
        imageAdContainer.visibility = View.VISIBLE
        videoAdContainer.visibility = View.GONE
        linkAdContainer.visibility = View.GONE

        val ivAdImage: ImageView = findViewById(R.id.ivAdImage)
        val progressBarImage: ProgressBar = findViewById(R.id.progressBarImage)
        progressBarImage.visibility = View.VISIBLE

        // Both listener callbacks return false, so Glide still puts the image or error drawable
        // into the view itself; the callbacks only hide the spinner.
        Glide.with(this)
            .load(ad.contentUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressBarImage.visibility = View.GONE
                    return false
                }
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressBarImage.visibility = View.GONE
                    return false
                }
            })
            .into(ivAdImage)

        ivAdImage.setOnClickListener {
            // An ad without a clickUrl ignores taps, and no click is recorded.
            ad.clickUrl?.let { url ->
                registerClick(ad.id)
                openUrl(url)
            }
        }
    }

    private fun displayVideoAd(ad: Ad) {
        imageAdContainer.visibility = View.GONE
        videoAdContainer.visibility = View.VISIBLE
        linkAdContainer.visibility = View.GONE

        // The player is kept in a field so that proceedToVideo and onDestroy can release it.
        player = ExoPlayer.Builder(this).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.parse(ad.contentUrl)))
            prepare()
            playWhenReady = true
        }
        playerView.player = player

        playerView.setOnClickListener {
            ad.clickUrl?.let { url ->
                registerClick(ad.id)
                openUrl(url)
            }
        }
    }

    private fun displayLinkAd(ad: Ad) {
        imageAdContainer.visibility = View.GONE
        videoAdContainer.visibility = View.GONE
        linkAdContainer.visibility = View.VISIBLE

        val webView: WebView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Navigation inside the ad page counts as a click and opens externally
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    registerClick(ad.id)
                    openUrl(url)
                }
                // Returning true stops the WebView from navigating, so the ad page stays on
                // screen. The first loadUrl call does not pass through this callback.
                return true
            }
        }
        webView.loadUrl(ad.contentUrl)
    }

    private fun startCountdown(seconds: Int, skippable: Boolean) {
        canSkip = false
        btnSkip.visibility = View.GONE
        tvCountdown.visibility = View.VISIBLE

        // The timer ticks about once a second on the main thread. With seconds = 7 and a skippable
        // ad, seconds / 2 is 3 by integer division, so the skip button appears on the first tick
        // whose whole-second remainder is 3 or less. A non-skippable ad waits for onFinish, and a
        // duration of 0 gives a zero-length timer that finishes straight away.
        countDownTimer = object : CountDownTimer((seconds * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Division truncates, so 6400 ms left is shown as 6.
                val remaining = (millisUntilFinished / 1000).toInt()
                tvCountdown.text = "Реклама закончится через $remaining сек."
                // Skippable ads can be skipped once half of the time has passed
                if (skippable && remaining <= seconds / 2) {
                    canSkip = true
                    btnSkip.visibility = View.VISIBLE
                    btnSkip.text = "Пропустить рекламу"
                    tvCountdown.visibility = View.GONE
                }
            }

            // Finishing lets the user continue from every ad, skippable or not; only the button
            // label differs from the skip case.
            override fun onFinish() {
                canSkip = true
                btnSkip.visibility = View.VISIBLE
                btnSkip.text = "Продолжить"
                tvCountdown.visibility = View.GONE
            }
        }.start()
    }

    private fun registerClick(adId: Int) {
        // Fire-and-forget: the blocking execute runs off the main thread, the response is closed
        // unread, and failures are only printed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val url = "http://ads.example/api/ad_click.php?id=$adId"
                val client = OkHttpClient()
                val request = Request.Builder().url(url).build()
                // Each click builds a new client, and the call runs synchronously inside the IO
                // coroutine.
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openUrl(url: String) {
        // If no installed app can handle the URL, the error is printed and the user stays on the
        // ad.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun proceedToVideo() {
        // The timer and player are stopped before the next screen starts, so nothing keeps ticking
        // or playing behind it. finish then removes the ad from the back stack.
        countDownTimer?.cancel()
        player?.release()

        val intent = VideoPlayerActivity.newIntent(this, movieId, contentType)
        startActivity(intent)
        finish()
    }

    /**
     * Back leaves only once canSkip is set; before that it shows a toast and stays on the ad.
     */
    override fun onBackPressed() {
        if (canSkip) {
            proceedToVideo()
        } else {
            Toast.makeText(this, "Дождитесь окончания рекламы", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending ad request is dropped, so it can't show the ad or start playback from here.
        adJob?.cancel()
        countDownTimer?.cancel()
        // The player is released here as well, for when the activity is destroyed without passing
        // through proceedToVideo.
        player?.release()
        player = null
    }
}
