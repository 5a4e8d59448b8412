/*
 * Exercises GameFilterActivity against the main list, using user data seeded on the StandIn
 * server: setUp stores the collection and playstate rows, waits until both of the list's resume
 * downloads have landed, and keeps the MainActivity. Preset filters close the screen at once and
 * change the list's description, total and icon. The custom filter keeps the screen open, saves
 * one preference per category message and applies them when Done is tapped. A reset empties every
 * category. Page messages are sent on their own thread through the screen's JSInterface, as the
 * real bridge does.
 */
package com.teldalia.ultimatenes

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.Playstate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameFilterActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
    /**
     * The list screen, which every test opens the filter from and reads its totals and icons
     * afterwards.
     */
    private lateinit var main: MainActivity

    // Each custom category's message, the preference it writes on NES and a value the page posts
    // for it: together they keep Mega Man 2 alone.
    private val choices = listOf(
        Triple("CustomFilterCollectionStatus", "customFilterCollectionStatus", "Loose;0;1;Manual;0;0;Box;0;0;Complete;0;0;New;0;0;0;0;0;0;0"),
        Triple("CustomFilterPlaystate", "customFilterPlaystate", "Playing~Playing;"),
        Triple("CustomFilterGenre", "customFilterGenreNES", "1~Platformer;"),
        Triple("CustomFilterNumberOfPlayers", "customFilterNumberOfPlayersNES", "1~1 Player;"),
        Triple("CustomFilterRating", "customFilterRating", "4.5~;"),
        Triple("CustomFilterSpecialFeatures", "customFilterSpecialFeaturesNES", "3~Password;"),
        Triple("CustomFilterPublisher", "customFilterPublisherNES", "2~Capcom;"),
        Triple("CustomFilterDeveloper", "customFilterDeveloperNES", "3~Capcom;"),
        Triple("CustomFilterReleaseDateYear", "customFilterReleaseDateYearNES", "1989~1989;"),
        Triple("CustomFilterRegion", "customFilterRegionNES", "1Exclusive~North America (Exclusives Only);"),
        Triple("CustomFilterType", "customFilterType", "1~Licensed;"),
        Triple("CustomFilterAvailability", "customFilterAvailability", "3~Uncommon;"))

    @Before
    fun setUp() {
        // the user's data on the stand-in: 1942 owned, two of Mega Man 2 (playing), Zelda's box wanted
        val server = StandIn.start()
        // The userId is stored before the list opens, so the list downloads this seeded store.
        prefs.edit().putString("userId", "NA-filter").commit()
        // Rows are keyed by a list holding the game id, one row per game.
        server.stores["NA-filter"] = StandInServer.Store().apply {
            collection[listOf(1)] = Collection(1, "NA-filter", 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, "")
            collection[listOf(6)] = Collection(6, "NA-filter", 1, 0, 0, 0, 0, 0, 2, 1, 0, 0, 0, "")
            collection[listOf(5)] = Collection(5, "NA-filter", 1, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, "")
            playstate[listOf(6)] = Playstate(6, "NA-filter", 1, 0, 0, 1, 0)
        }
        StandIn.online()
        // both downloads of onResume done: the user's file and the shared data's cache
        main = StandIn.openListOnline().get()
        val download = File(app.filesDir, "shared-data-download.json")
        // The download copy matching the cache file is what shows the cache was rewritten from
        // this download.
        StandIn.waitFor { download.exists() && download.readText() == File(app.filesDir, "shared-data.json").readText() }
        idle()
    }

    @After
    fun tearDown() = StandIn.stop()

    /**
     * Every idle advances 300 ms, enough for the list to reload after a filter change.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun touch(view: View) {
        // Real uptime timestamps, with the up event 50 ms after the down, make the pair read as a
        // tap.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** The filter icon of the main screen, and the screen it starts. */
    private fun openFilter(): GameFilterActivity {
        touch(main.findViewById(R.id.filterImageView))
        return Robolectric.buildActivity(GameFilterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** The page's message, from the bridge's own thread. */
    private fun post(filter: GameFilterActivity, message: String) {
        // The cast pins the bridge to the screen's own JSInterface. The thread is joined before
        // idling, so the screen's UI work is queued by then.
        val bridge = shadowOf(filter.findViewById<WebView>(R.id.webView)).getJavascriptInterface("appInterface") as GameFilterActivity.JSInterface
        Thread { bridge.postMessage(message) }.apply { start(); join() }
        idle()
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun presetFilterClosesTheScreenAndFiltersTheList() {
        for ((filter, description, total) in listOf(
            Triple("myCollection", "My Collection", 2), Triple("myDuplicates", "Duplicates", 1),
            Triple("myWantedList", "My Wanted List", 1), Triple("allLicensedGames", "Licensed Games", 6),
            Triple("allUnlicensedGames", "Unlicensed Games", 2), Triple("allSpecialPromoGames", "Special/Promo Games", 1))) {
            val screen = openFilter()
            // A preset is applied straight away, so the screen finishes and the main list shows
            // the matching description, total and filled icon.
            post(screen, "Filter|$filter")
            assertTrue(screen.isFinishing)
            assertEquals("Filtered by: $description", text(R.id.filterDescriptionTextView))
            assertEquals("$total Games", text(R.id.filterTotalTextView))
            assertEquals(R.drawable.icon_filter_fill, shadowOf(main.findViewById<ImageView>(R.id.filterImageView).drawable).createdFromResId)
        }
        // allGames clears the filter, so the plain total is shown again with all 9 games and the
        // unfilled icon.
        post(openFilter(), "Filter|allGames")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.totalTextView).visibility)
        assertEquals("9 Games", text(R.id.totalTextView))
        assertEquals(R.drawable.icon_filter, shadowOf(main.findViewById<ImageView>(R.id.filterImageView).drawable).createdFromResId)
    }

    @Test
    fun customFilterSavesEachCategoryAndDoneReloadsTheList() {
        val screen = openFilter()
        // customFilter alone keeps the screen open for the category messages that follow.
        post(screen, "Filter|customFilter")
        assertFalse(screen.isFinishing)
        for ((message, key, value) in choices) {
            post(screen, "$message|$value")
            // Each category's value is stored exactly as the page posted it, under that category's
            // key.
            assertEquals(value, prefs.getString(key, null))
        }
        // Done applies the saved categories and finishes the screen. Together they leave one game.
        touch(screen.findViewById(R.id.doneButton))
        idle()
        assertTrue(screen.isFinishing)
        assertEquals("Filtered by: Custom", text(R.id.filterDescriptionTextView))
        assertEquals("1 Games", text(R.id.filterTotalTextView))
        assertTrue(shadowOf(main.findViewById<WebView>(R.id.gamesWebView)).lastLoadDataWithBaseURL.data.contains("Mega Man 2"))
        // opened again, the page holds the saved choices
        val page = shadowOf(openFilter().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        // Reopening builds the page from the saved preferences, so the custom choice is selected
        // and every posted value is present.
        assertTrue(page.contains("selectFilter('customFilter', false);"))
        choices.forEach { assertTrue(it.third, page.contains(it.third)) }
    }

    @Test
    fun resetClearsTheCustomFilter() {
        val screen = openFilter()
        post(screen, "Filter|customFilter")
        choices.forEach { post(screen, "${it.first}|${it.third}") }
        // The message name is used as it stands. It sets every category key to an empty string,
        // not removing it.
        post(screen, "CustomerFilterReset")
        choices.forEach { assertEquals("", prefs.getString(it.second, null)) }
        touch(screen.findViewById(R.id.doneButton))
        idle()
        // With every category empty, Done lists all 9 games.
        assertEquals("9 Games", text(R.id.filterTotalTextView))
    }
}
