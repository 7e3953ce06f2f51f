package com.myapp.cinemaapp

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

/** Starts the manifest's launcher activity as the system would. */
fun startApp(): Activity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/** Asserts that [from] started [target] for item [id] of [type], as the extras name them. */
fun assertStarted(from: Activity, target: Class<*>, id: Int, type: String, typeKey: String = "content_type") {
    val started = shadowOf(from).nextStartedActivity
    assertEquals(target.name, started.component!!.className)
    assertEquals(id, started.getIntExtra("movie_id", -1))
    assertEquals(type, started.getStringExtra(typeKey))
}

/** Runs the main looper until [condition] holds; the stub answers on other threads. A [step]
 * moves the looper clock on, for delayed work such as the player's. */
fun waitUntil(step: Duration = Duration.ZERO, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(20)
    }
}

/** The titles that a list of item_movie or item_episode rows shows, laid out or not. */
fun RecyclerView.titles(): List<String> {
    measure(0, 0)
    layout(0, 0, 1080, 20_000)
    return (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
}

/** Points the app's HTTP proxy at [port] while [block] runs: by default a port nobody serves. */
fun <T> withProxyPort(port: Int = ServerSocket(0).use { it.localPort }, block: () -> T): T {
    val stub = System.getProperty("http.proxyPort")
    System.setProperty("http.proxyPort", port.toString())
    try {
        return block()
    } finally {
        System.setProperty("http.proxyPort", stub)
    }
}
