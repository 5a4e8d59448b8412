/*
 * Drives GameActivity from the real game list, as a user would reach it: openList builds
 * MainActivity, openGame posts a SelectGame message on the list page and builds the screen from
 * the intent that follows. Page messages run on a separate thread like the real bridge, and an
 * exception thrown there is passed back to the test thread and rethrown. Edits wait for the sync
 * dialog to open and close while the StandIn server holds its answer. The tests cover page
 * content, wrap-around navigation, regions, panel flags, edits reaching the server and the list,
 * store searches, the review request count and what happens after the screen is destroyed.
 */
package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /**
     * Both controllers are kept, not just their activities, so tests can pause and resume the list
     * and destroy the game screen.
     */
    private lateinit var list: ActivityController<MainActivity>
    private lateinit var screen: ActivityController<GameActivity>

    @After
    fun stopStandIn() = StandIn.stop()

    /**
     * This goes through the list activity, so openList must run before prefs is read.
     */
    private fun prefs() = list.get().getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

    /**
     * idleFor moves the main looper's clock forward, so work delayed by up to millis also runs.
     * The default of 0 runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The game list as the launcher opens it; online (the stand-in) only for the jobs that sync. */
    private fun openList(online: Boolean = false) {
        // Online starts the server. Offline only sets StandIn offline, and no server is started
        // here.
        if (online) {
            StandIn.start()
            StandIn.online()
        } else {
            StandIn.offline()
        }
        list = if (online) StandIn.openListOnline() else Robolectric.buildActivity(MainActivity::class.java).setup()
        // 200 ms lets the list finish its first load, which writes gameIds.
        idle(200)
    }

    /**
     * An exception on the bridge thread cannot fail the test by itself, so it is stored here and
     * rethrown on the test thread.
     */
    private var failure: Throwable? = null

    /** Starts a page's message on the bridge's own thread, as the page posts it. */
    private fun bridge(webView: WebView, message: String): Thread {
        // The bridge is looked up by the name the page uses, and postMessage is called by
        // reflection because its class is not named in this file.
        val appInterface = shadowOf(webView).getJavascriptInterface("appInterface")
        return Thread {
            try {
                appInterface.javaClass.getMethod("postMessage", String::class.java).invoke(appInterface, message)
            } catch (e: InvocationTargetException) {
                // invoke wraps whatever postMessage throws, so the original cause is what gets
                // kept.
                failure = e.cause
            }
        }.apply { start() }
    }

    private fun post(webView: WebView, message: String) {
        // Joining first makes sure any failure has been recorded before the check. The idle that
        // follows runs the UI work the message posted.
        bridge(webView, message).join()
        failure?.let { throw it }
        idle()
    }

    /** The list page's tap on a game (SelectGame|id); the screen starts as MainActivity starts it. */
    private fun openGame(gameId: Int): GameActivity {
        post(list.get().findViewById(R.id.gamesWebView), "SelectGame|$gameId")
        // The started intent must name GameActivity, and the screen is then built from exactly
        // that intent.
        val intent = shadowOf(list.get()).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        screen = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        return screen.get()
    }

    private fun webView(game: GameActivity) = game.findViewById<WebView>(R.id.webView)

    private fun page(game: GameActivity) = shadowOf(webView(game)).lastLoadDataWithBaseURL.data

    private fun title(game: GameActivity) = game.findViewById<TextView>(R.id.titleTextView).text.toString()

    private fun tap(screen: Activity, id: Int) {
        val view = screen.findViewById<android.view.View>(id)
        // A down and an up event make a full tap, so the view's touch or click handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** An edit as the page posts it. The stand-in holds its answer until the sync dialog is up. */
    private fun edit(game: GameActivity, message: String) {
        val thread: Thread
        // The bridge thread starts while this lock is held, and the lock is only released once the
        // sync dialog is seen. The server's answer therefore cannot arrive before the dialog.
        synchronized(StandIn.server!!) {
            thread = bridge(webView(game), message)
            StandIn.waitFor {
                idle()
                ShadowDialog.getLatestDialog()?.isShowing == true
            }
        }
        // Joining comes only after the lock is released, because until then the edit's request
        // cannot finish.
        thread.join()
        failure?.let { throw it }
        // it closes once the user data has come back
        StandIn.waitFor {
            idle()
            !ShadowDialog.getLatestDialog().isShowing
        }
        // The dialog closing must go together with a finished user-data download.
        assertTrue(prefs().getBoolean("userDataUpdateCompleted", false))
    }

    @Test
    fun showsTheGameWithItsDetailsVariantsAndPrices() {
        openList()
        val game = openGame(5)
        val page = page(game)
        assertEquals("The Legend of Zelda", title(game))
        assertEquals("file:///android_asset/nes/", shadowOf(webView(game)).lastLoadDataWithBaseURL.baseUrl)
        for (shown in listOf("August 1987", "<div id=\"publishers\" class=\"value\">Nintendo</div>", "Nintendo EAD", "Licensed",
                "Common", "Battery Save", "Action-Adventure", "1 Player", "data-value=\"5.0\"", "data-value=\"4.0\"",
                "Staff Review", "Link explores Hyrule", "Second quest", "Start with 8 hearts", "Instruction Manual",
                "../shared/media/2.webp", "\$24.25", "\$60.62", "\$145.50", "The Legend of Zelda (Gray Cart)",
                "selectRegion(3);\" class=\"region\">Japan", "img/game/5.webp", "img/texture/1.webp")) {
            // The missing string is used as the failure message, so a failing check names what was
            // not on the page.
            assertTrue(shown, page.contains(shown))
        }
        // No brace-wrapped word may remain, meaning every template token was filled.
        assertNull(Regex("\\{[A-Za-z]+\\}").find(page))
    }

    @Test
    fun leftAndRightStepThroughTheListAndWrapAround() {
        openList()
        val game = openGame(8)
        // gameIds "4;5;7;8;" lists the unlocked games in list order. Game 8 is last, so right
        // wraps to 4, and two lefts then go 4 to 8 to 7.
        assertEquals("4;5;7;8;", prefs().getString("gameIds", ""))
        tap(game, R.id.rightImageView)
        assertEquals("Duck Hunt", title(game))
        assertEquals("4", prefs().getString("selectedGameId", ""))
        tap(game, R.id.leftImageView)
        tap(game, R.id.leftImageView)
        assertEquals("Metroid", title(game))
        assertTrue(page(game).contains("Samus Aran explores"))
    }

    @Test
    fun aRegionShowsItsVariantsAlsoForAGameOutsideTheList() {
        openList()
        val game = openGame(5)
        // Region 3 changes the selected region, the alternate titles and the release date shown
        // for the same game.
        post(webView(game), "Region|3")
        assertTrue(page(game).contains("selectRegion(3);\" class=\"region region-selected\">Japan"))
        assertTrue(page(game).contains("<div id=\"titles\">The Hyrule Fantasy|</div>"))
        assertTrue(page(game).contains("February 1986"))

        // a locked game is not in gameIds: its index is -1
        val locked = openGame(3)
        // Game 3 is missing from gameIds, yet its region change still rebuilds the page under the
        // regional title.
        post(webView(locked), "Region|2")
        assertEquals("Castlevania (Europe)", title(locked))
    }

    @Test
    fun panelsStayOpenAsTheUserLeftThem() {
        openList()
        val game = openGame(5)
        for (panel in listOf("Collection", "TipsCodes", "GameGenie", "Review")) {
            // Each panel's message writes the flag named "game<panel>Open".
            post(webView(game), "${panel}Open|1")
            assertTrue(prefs().getBoolean("game${panel}Open", false))
        }
        tap(game, R.id.rightImageView)
        // The next game's page is built with toggle calls for all four panels, because their flags
        // were saved.
        assertTrue(page(game).contains("toggleCollection(false);toggleTipsCodes(false);toggleGameGenie(false);toggleReview(false);"))
        post(webView(game), "ReviewOpen|0")
        assertFalse(prefs().getBoolean("gameReviewOpen", true))
    }

    @Test
    fun editsReachTheServerAndShowOnThePageAndInTheList() {
        // Online is needed here so the edits reach the server and the user data comes back.
        openList(online = true)
        val game = openGame(5)
        edit(game, "Collection|5|2|1|0|1|0|0|gray cart")
        edit(game, "Playstate|5|1|0|0|1")
        edit(game, "Rating|5|2.0")

        // The server keeps one store per userId, and each edit above left exactly one row of its
        // kind there.
        val store = StandIn.server!!.stores[prefs().getString("userId", "")]!!
        val row = store.collection.values.single()
        assertEquals(listOf(5, 2, 1, 0, 1, 0, 0), listOf(row.gameId, row.gameVariantId, row.loose, row.manual, row.box, row.complete, row.new))
        assertEquals("gray cart", row.notes)
        assertEquals(1, store.playstate.values.single().completed)
        assertEquals(2.0, store.ratings.values.single().value, 0.0)

        // back on the list: its community rating is the stand-in's new one (list mode shows it)
        tap(game, R.id.closeImageView)
        // Pausing and resuming the list repeats its resume work, which downloads the shared data
        // again into the cache file.
        list.pause().resume()
        val cache = File(list.get().filesDir, "shared-data.json")
        // The cache must hold game 5's entry with userRating 2.0, and it must end with "]", which
        // shows the file was written completely.
        StandIn.waitFor { Regex("GAME-5-NES\"[^}]*\"userRating\":2.0").containsMatchIn(cache.readText()) && cache.readText().endsWith("]") }
        // List mode shows ratings as stars. The slice runs from game 5's selectGame call to the
        // next onclick, so only that row's stars are counted: two for 2.0.
        tap(list.get(), R.id.listGridImageView)
        val rowHtml = shadowOf(list.get().findViewById<WebView>(R.id.gamesWebView)).lastLoadDataWithBaseURL.data
            .substringAfter("selectGame(5);").substringBefore("onclick=")
        assertEquals(2, Regex("class=\"star-white-filled\"").findAll(rowHtml).count())

        // and the game's page, opened again, shows what the server sent back
        val page = page(openGame(5))
        // Reopening builds the page from the downloaded user data, so the totals, playstate and
        // rating all reflect the three edits.
        for (shown in listOf("<div id=\"loose-totals\">0|1|", "<div id=\"box-totals\">0|1|", "<div id=\"notes-totals\">|gray cart|",
                "id=\"played\" class=\"playstate region-selected\"", "id=\"completed\" class=\"playstate region-selected\"",
                "id=\"user-rating\" data-value=\"2.0\"")) {
            assertTrue(shown, page.contains(shown))
        }
    }

    @Test
    fun amazonAndEbayOpenTheBrowserOnTheGamesSearch() {
        openList()
        val game = openGame(5)
        post(webView(game), "Amazon")
        val amazon = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, amazon.action)
        // Spaces in the search words appear both as "%20" and as "+".
        assertTrue(amazon.dataString!!.contains("keywords=NES%20The+Legend+of+Zelda+nes"))
        post(webView(game), "eBay")
        assertTrue(shadowOf(game).nextStartedActivity.dataString!!.contains("_nkw=NES%20The+Legend+of+Zelda+nes"))
    }

    @Test
    fun theReviewFlowIsRequestedWhenTheCountReachesFour() {
        openList(online = true)
        // opening the game counts once, each completed update once more
        val game = openGame(5)
        edit(game, "Rating|5|3.0")
        edit(game, "Rating|5|3.5")
        assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty())
        edit(game, "Rating|5|4.0")
        // The third edit brings the count to 4, which triggers the review request.
        assertEquals(4, prefs().getInt("processCompletedCountKey", 0))
        // Robolectric has no Play Store: the library's request fails, and the app goes on
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("Play Store app is either not installed") })
        // The request fails in this environment, and the screen must stay open anyway.
        assertFalse(game.isFinishing)
    }

    @Test
    fun closeReturnsToTheList() {
        openList()
        val game = openGame(5)
        tap(game, R.id.closeImageView)
        assertTrue(game.isFinishing)

        // once gone, it no longer acts on a later sync's flags (offline, its download would end at once)
        screen.pause().stop().destroy()
        // If any screen still reacted to apiUpdateCompleted it could start a user download, which
        // offline would finish at once and set the flag back to true. It must stay false.
        prefs().edit().putBoolean("userDataUpdateCompleted", false).putBoolean("apiUpdateCompleted", true).commit()
        idle()
        assertFalse(prefs().getBoolean("userDataUpdateCompleted", false))
    }
}
