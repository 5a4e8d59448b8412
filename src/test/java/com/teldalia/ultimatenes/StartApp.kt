package com.teldalia.ultimatenes

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * The app's start (README): launches MainActivity as the launcher does, prints the texts each
 * screen shows and writes each WebView's page under target/start/, beside a copy of the assets, so
 * that a browser shows it. Not part of the test run: `mvn -B -q test -Dtest=StartApp`.
 *
 * -Dstart.steps="step~~step~~..." then acts as a user would, printing the screen after each step:
 * a page's bridge message ("SelectGame|3"), "tap:<view id>", "item:<n>" (a row of the open
 * dialog), "button:<n>" (a dialog button, as AlertDialog.BUTTON_*), "type:<text>" (the search
 * field), "back", "wait:<ms>", "offline", "online"; for the older screens "intent:<Activity>" (an
 * explicit intent, e.g. "intent:Systems.SystemActivity"), "press:<text or view id>" (a click on
 * that control), "menu:<n>" (an item of the open popup menu), "row:<n>" (a row of the shown list or
 * grid), "page:<n>" (the shown picture pager comes to rest on page n, as after a swipe),
 * "rate:<stars>" (the shown rating bar). The stand-in server (stubs/server) runs throughout, the
 * app online.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private val screens = ArrayList<ActivityController<out Activity>>()
    private val out = File("target/start")
    private val bridgeThread = HandlerThread("JavaBridge").apply { start() }

    @Test
    fun start() {
        println("stand-in server: ${StandIn.start().url}")
        StandIn.online()
        File("src/main/assets").copyRecursively(out, overwrite = true)

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        screens.add(Robolectric.buildActivity(MainActivity::class.java, launch).setup())
        settle(4000)
        show()
        for (step in System.getProperty("start.steps", "").split("~~").filter { it.isNotEmpty() }) {
            println("\n>> $step")
            act(step)
            settle(1000)
            show()
        }
    }

    private fun top() = screens.last().get()

    private fun act(step: String) {
        val arg = step.substringAfter(":")
        when {
            step.startsWith("tap:") -> {
                val view = top().findViewById<View>(top().resources.getIdentifier(arg, "id", top().packageName))
                val time = SystemClock.uptimeMillis()
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0f, 0f, 0))
                view.performClick()
            }
            step.startsWith("item:") -> shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(arg.toInt())
            step.startsWith("button:") -> ShadowDialog.getLatestDialog().let { (it as? AlertDialog)?.getButton(arg.toInt()) ?: (it as androidx.appcompat.app.AlertDialog).getButton(arg.toInt()) }.performClick()
            step.startsWith("intent:") -> top().startActivity(Intent().setClassName(top(), "com.teldalia.ultimatenes.$arg"))
            step.startsWith("press:") -> top().resources.getIdentifier(arg, "id", top().packageName)
                .let { id -> views(top().window.decorView).first { it.isShown && ((it as? TextView)?.text?.toString() == arg || id != 0 && it.id == id) } }
                .let { view -> generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: views(view).first { it.isClickable } }.performClick()
            step.startsWith("menu:") -> ShadowPopupMenu.getLatestPopupMenu().menu.let { it.performIdentifierAction(it.getItem(arg.toInt()).itemId, 0) }
            step.startsWith("page:") -> views(top().window.decorView).filterIsInstance<com.teldalia.ultimatenes.Core.PagingScrollView>().first { it.isShown }.setPageIndex(arg.toInt())
            step.startsWith("rate:") -> views(top().window.decorView).filterIsInstance<android.widget.RatingBar>().first { it.isShown }.rating = arg.toFloat()
            step.startsWith("row:") -> views(top().window.decorView).filterIsInstance<AdapterView<*>>().first { it.isShown }.performItemClick(null, arg.toInt(), 0)
            step.startsWith("type:") -> top().findViewById<View>(R.id.searchView).let { if (it is SearchView) it.setQuery(arg, false) else views(top().window.decorView).filterIsInstance<EditText>().first { it.isShown }.setText(arg) }
            step == "back" -> top().onBackPressed()
            step == "offline" -> StandIn.offline()
            step == "online" -> StandIn.online()
            step.startsWith("wait:") -> { Thread.sleep(arg.toLong()); settle(arg.toLong()) } // real time too, for the app's own threads
            else -> {
                // the page's side of the bridge: its message, posted from the bridge's own thread
                // (a looper thread, as the WebView's is)
                val bridge = webViews().first { it.isShown }.let { shadowOf(it).getJavascriptInterface("appInterface") }
                val done = CountDownLatch(1)
                Handler(bridgeThread.looper).post {
                    try { bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, step) } catch (e: Exception) { e.printStackTrace() }
                    done.countDown()
                }
                done.await()
            }
        }
    }

    /** Runs the main looper, opens each screen the app starts and drops each it finishes. */
    private fun settle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        finishPages()
        while (true) {
            val started = shadowOf(top()).nextStartedActivity
            if (started != null && started.component == null) {
                println("opens: ${started.action} ${started.data}")
            } else if (started != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                screens.add(Robolectric.buildActivity(type, started).setup())
            } else if (top().isFinishing && screens.size > 1) {
                screens.removeAt(screens.size - 1).pause().stop().destroy()
                screens.last().resume()
            } else {
                break
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            finishPages()
        }
    }

    private val finished = HashMap<WebView, Any>()
    private val ran = HashMap<WebView, String>()

    /** Robolectric's WebView loads nothing: tell each page's client that its page finished, as a
     *  real WebView does, until no new page is loaded. */
    private fun finishPages() {
        do {
            var loaded = false
            for (view in webViews()) {
                val page = shadowOf(view).lastLoadDataWithBaseURL ?: continue
                if (finished[view] !== page) {
                    finished[view] = page
                    loaded = true
                    shadowOf(view).webViewClient?.onPageFinished(view, page.baseUrl)
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        } while (loaded)
    }

    private fun webViews(): List<WebView> {
        val found = ArrayList<WebView>()
        visit(top().window.decorView) { if (it is WebView) found.add(it) }
        return found
    }

    private var toasts = 0

    private fun show() {
        val activity = top()
        println("== ${activity.javaClass.simpleName}")
        if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}").also { toasts = ShadowToast.shownToastCount() }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !is AlertDialog }?.let { dialog ->
            println("dialog: " + views(dialog.window!!.decorView).filter { it is TextView && it.isShown }.joinToString(" | ") { (it as TextView).text })
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it is AlertDialog }?.let { dialog ->
            val alert = dialog as? AlertDialog
            val items = alert?.listView?.let { shadowOf(alert).items?.joinToString(" | ") } ?: ""
            println("dialog: ${shadowOf(alert).title} ${shadowOf(alert).message ?: ""} $items")
        }
        visit(activity.window.decorView) { view ->
            val name = activity.resources.getResourceEntryName(view.id)
            if (view is TextView && view.text.isNotEmpty() && view.isShown) {
                println("$name: ${view.text}")
            } else if (view is WebView) {
                shadowOf(view).lastLoadedUrl?.takeIf { ran.put(view, it) != it }?.let { println("$name ran: $it") }
                val page = shadowOf(view).lastLoadDataWithBaseURL ?: shadowOf(view).lastLoadData
                    ?.let { ShadowWebView.LoadDataWithBaseURL("file:///android_asset/", it.data, it.mimeType, it.encoding, null) } ?: return@visit
                val file = File(out, page.baseUrl.orEmpty().removePrefix("file:///android_asset/") + "$name.html")
                file.writeText(page.data)
                println("$name: ${file.path}" + if (view.isShown) "" else " (hidden)")
            }
        }
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun visit(view: View, action: (View) -> Unit) {
        if (view.id != View.NO_ID && view.id > 0x7f000000) action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i), action)
    }
}
