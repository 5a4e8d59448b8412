package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The app's start (README): launches MainActivity as the launcher does, prints the texts the
 * screen shows and writes each WebView's page under target/start/, beside a copy of the assets, so
 * that a browser shows it. Not part of the test run: `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivityManager).setActiveNetworkInfo(null)

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        finishPages(activity)
        show(activity)
    }

    /** Robolectric's WebView loads nothing: tell each page's client that its page finished, as a
     *  real WebView does, until no new page is loaded. */
    private fun finishPages(activity: Activity) {
        val finished = HashMap<WebView, Any>()
        do {
            var loaded = false
            visit(activity.window.decorView) { view ->
                val page = (view as? WebView)?.let { shadowOf(it).lastLoadDataWithBaseURL } ?: return@visit
                if (finished[view] !== page) {
                    finished[view] = page
                    loaded = true
                    shadowOf(view).webViewClient?.onPageFinished(view, page.baseUrl)
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        } while (loaded)
    }

    private fun show(activity: Activity) {
        val out = File("target/start")
        File("src/main/assets").copyRecursively(out, overwrite = true)
        println("== ${activity.javaClass.simpleName}")
        visit(activity.window.decorView) { view ->
            val name = activity.resources.getResourceEntryName(view.id)
            if (view is TextView && view.text.isNotEmpty() && view.isShown) {
                println("$name: ${view.text}")
            } else if (view is WebView) {
                val page = shadowOf(view).lastLoadDataWithBaseURL ?: return@visit
                val file = File(out, page.baseUrl.removePrefix("file:///android_asset/") + "$name.html")
                file.writeText(page.data)
                println("$name: ${file.path}" + if (view.isShown) "" else " (hidden)")
            }
        }
    }

    private fun visit(view: View, action: (View) -> Unit) {
        if (view.id != View.NO_ID && view.id > 0x7f000000) action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i), action)
    }
}
