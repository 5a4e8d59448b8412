/*
 * Tests MainActivity's game, accessory and system lists offline: setUp clears the active network
 * so the app uses its bundled shared data. The helpers build the activity, tap views with a real
 * down and up pair, pick rows in the latest AlertDialog and post bridge messages from another
 * thread. Most checks read the page last loaded into a WebView, the preferences and the icon
 * resources. The later tests start the StandIn server to cover the upgrade from an old
 * databaseVersion, the first-install case and the one-time offer to migrate an account.
 */
package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs: SharedPreferences = app.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
    private lateinit var activity: MainActivity

    @Before
    fun offline() {
        // offline: the app reads the bundled shared data and calls no server
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the app treats itself as offline from launch.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
    }

    /**
     * Only some tests start a server, and stopping it after each test keeps none running into the
     * next.
     */
    @After
    fun noServer() = StandIn.stop()

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 200 ms gives the first load time to build the game page and write gameIds.
        idle(200)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun tap(id: Int) {
        val time = SystemClock.uptimeMillis()
        view<View>(id).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view<View>(id).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The idle lets the list rebuild or open a dialog before the test reads it.
        idle(200)
    }

    private fun chooseItem(row: Int) {
        // clickOnItem picks the row at that index, counting from 0, in the most recently shown
        // dialog.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(row)
        idle(200)
    }

    /**
     * This returns the whole record of the last loadDataWithBaseURL call, so tests can read both
     * the HTML and the base URL.
     */
    private fun page(id: Int = R.id.gamesWebView) = shadowOf(view<WebView>(id)).lastLoadDataWithBaseURL

    private fun icon(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId

    /** The page's side of the bridge: the message it posts, from the bridge's own thread. */
    private fun post(message: String) {
        // The message is posted from a new thread and joined, but the activity's reaction stays
        // queued on the main looper until the next idle.
        val thread = Thread { shadowOf(view<WebView>(R.id.gamesWebView)).getJavascriptInterface("appInterface").let { (it as MainActivity.JSInterface).postMessage(message) } }
        thread.start()
        thread.join()
    }

    /**
     * Each call takes the next recorded intent, so a second call returns null unless another
     * screen was started.
     */
    private fun startedScreen() = shadowOf(activity).nextStartedActivity?.component?.className

    /** Titles in the order the game page shows them. */
    private fun order(vararg titles: String) = titles.map { page().data.indexOf("data-search=\"$it\"") }

    @Test
    fun launchShowsTheBundledNesGames() {
        launch()
        assertEquals("file:///android_asset/nes/", page().baseUrl)
        assertTrue(page().data.contains("Castlevania"))
        assertTrue(page().data.contains("The Legend of Zelda"))
    }

    // job 1
    @Test
    fun tabsShowTheAccessoryAndSystemLists() {
        launch()
        // The page's finish callback is called by hand here. Its work fills accessoryIds and
        // systemIds, which stay empty without it.
        shadowOf(view<WebView>(R.id.gamesWebView)).webViewClient.onPageFinished(view(R.id.gamesWebView), "")
        idle(200)

        view<View>(R.id.accessoriesLinearLayout).performClick()
        assertEquals(View.VISIBLE, view<WebView>(R.id.accessoriesWebView).visibility)
        assertEquals(View.INVISIBLE, view<WebView>(R.id.gamesWebView).visibility)
        assertTrue(page(R.id.accessoriesWebView).data.contains("onclick=\"selectAccessory(2);\""))
        assertTrue(page(R.id.accessoriesWebView).data.contains("Power Pad</div><div class=\"summary\">1988 • "))
        assertEquals("1;2;3;", prefs.getString("accessoryIds", ""))

        view<View>(R.id.systemsLinearLayout).performClick()
        assertEquals(View.VISIBLE, view<WebView>(R.id.systemsWebView).visibility)
        assertEquals(View.INVISIBLE, view<WebView>(R.id.accessoriesWebView).visibility)
        assertTrue(page(R.id.systemsWebView).data.contains("onclick=\"selectSystem(3);\""))
        assertEquals("1;2;3;", prefs.getString("systemIds", ""))

        view<View>(R.id.gamesLinearLayout).performClick()
        assertEquals(View.VISIBLE, view<WebView>(R.id.gamesWebView).visibility)
        assertEquals(View.INVISIBLE, view<WebView>(R.id.systemsWebView).visibility)
    }

    // job 2: the SNES list rows name SNES publishers (Square is SNES publisher 2, Capcom NES's)
    @Test
    fun systemPickerSwitchesCatalogPublishersAndColours() {
        // List mode is set first because only list rows carry the year and publisher summary
        // checked below.
        prefs.edit().putString("gameListMode", "list").commit()
        launch()
        tap(R.id.systemPickerImageView)
        // Row 1 is the SNES choice. It switches the asset folder, the icon and the filter bar
        // colour.
        chooseItem(1)
        assertEquals("snes", prefs.getString("selectedSystem", ""))
        assertEquals("file:///android_asset/snes/", page().baseUrl)
        assertTrue(page().data.contains("Chrono Trigger</div><div class=\"summary\">1995 • Square</div>"))
        assertEquals(R.drawable.snes_button, icon(R.id.systemPickerImageView))
        assertEquals(activity.getColor(R.color.purple), (view<View>(R.id.filterFrameLayout).background as ColorDrawable).color)

        tap(R.id.systemPickerImageView)
        chooseItem(0)
        assertEquals("file:///android_asset/nes/", page().baseUrl)
        assertTrue(page().data.contains("Castlevania"))
        assertEquals(activity.getColor(R.color.red), (view<View>(R.id.filterFrameLayout).background as ColorDrawable).color)
    }

    // job 3: the icon shows the mode a tap switches to
    @Test
    fun listGridAndCartBoxToggle() {
        launch()
        // The icon always shows the mode a tap would switch to, so grid mode shows the list icon.
        assertEquals(R.drawable.icon_list, icon(R.id.listGridImageView))
        assertFalse(page().data.contains("list-row"))
        tap(R.id.listGridImageView)
        assertEquals("list", prefs.getString("gameListMode", ""))
        assertTrue(page().data.contains("class=\"list-row"))
        assertEquals(R.drawable.icon_grid_nes, icon(R.id.listGridImageView))
        tap(R.id.listGridImageView)
        assertEquals("grid", prefs.getString("gameListMode", ""))
        assertEquals(R.drawable.icon_list, icon(R.id.listGridImageView))

        tap(R.id.cartBoxImageView)
        assertEquals("list", prefs.getString("gameThumbMode", ""))
        assertEquals(R.drawable.icon_box_nes, icon(R.id.cartBoxImageView))
        // The thumbnail toggle reaches the page through a JavaScript call instead of rebuilding
        // it.
        assertEquals("javascript:toggleCart();", shadowOf(view<WebView>(R.id.gamesWebView)).lastLoadedUrl)
    }

    // job 4
    @Test
    fun searchNarrowsByTitleAndClosingRestores() {
        launch()
        tap(R.id.searchImageView)
        assertEquals(View.VISIBLE, view<SearchView>(R.id.searchView).visibility)
        // Setting the query without submitting is enough to rebuild the list with only matching
        // titles.
        view<SearchView>(R.id.searchView).setQuery("Zel", false)
        assertTrue(page().data.contains("The Legend of Zelda"))
        assertFalse(page().data.contains("Castlevania"))

        tap(R.id.searchImageView)
        assertEquals(View.INVISIBLE, view<SearchView>(R.id.searchView).visibility)
        // Closing the search clears searchString and restores the full list.
        assertEquals("", activity.searchString)
        assertTrue(page().data.contains("Castlevania"))
    }

    // job 5: release date, then the availability list of M6's choices (row 6 turns it around)
    @Test
    fun sortDialogReordersTheList() {
        launch()
        tap(R.id.sortImageView)
        // Row 1 is the release-date sort. Its filled icon marks a sort other than the default
        // title sort.
        chooseItem(1)
        assertEquals("releaseDate", prefs.getString("gameSortMode", ""))
        val byDate = order("Duck Hunt", "1942", "Metroid", "Tetris")
        assertEquals(byDate.sorted(), byDate)
        assertEquals(R.drawable.icon_sort_fill, icon(R.id.sortImageView))

        prefs.edit().putString("gameSortMode", "availability").commit()
        tap(R.id.sortImageView)
        // With availability already chosen, row 6 stores the descending variant.
        chooseItem(6)
        assertEquals("availabilityDesc", prefs.getString("gameSortMode", ""))
        val byAvailability = order("1942", "Tetris", "Castlevania", "Duck Hunt")
        assertEquals(byAvailability.sorted(), byAvailability)
        tap(R.id.sortImageView)
        // Row 0 returns to the title sort and the plain icon.
        chooseItem(0)
        assertEquals("title", prefs.getString("gameSortMode", ""))
        assertEquals(R.drawable.icon_sort, icon(R.id.sortImageView))
    }

    // job 6: the letter bar needs the title sort, no search and a paid system
    @Test
    fun letterBarOnlyOnAPaidSystemsTitleList() {
        launch()
        assertFalse(page().data.contains("id=\"alpha\""))
        prefs.edit().putBoolean("paidNES", true).commit()
        // loadGames is called directly so the paid flag takes effect without another launch.
        activity.loadGames()
        assertTrue(page().data.contains("id=\"alpha\""))
        assertTrue(page().data.contains("<a id=\"cLink\" name=\""))
        // Any search string removes the letter bar again, even on a paid system.
        activity.searchString = "zel"
        activity.loadGames()
        assertFalse(page().data.contains("id=\"alpha\""))
    }

    // job 7: the bridge hands its messages to the UI thread, which opens the screens
    @Test
    fun pageMessagesOpenTheirScreens() {
        launch()
        assertEquals("4;5;7;8;", prefs.getString("gameIds", ""))
        post("SelectGame|5")
        // Nothing has started yet: the bridge thread only queued the work, and the screen starts
        // on the next idle.
        assertNull(startedScreen())
        idle(10)
        assertEquals(GameActivity::class.java.name, startedScreen())
        assertEquals("5", prefs.getString("selectedGameId", ""))

        post("Purchase")
        idle(10)
        assertEquals(PurchaseActivity::class.java.name, startedScreen())

        post("Haptic")
        idle(10)
        assertEquals(10L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)

        // On the accessories tab the SelectGame message starts nothing. Only the accessory screen
        // starts, and the null that follows shows there was no second screen.
        view<View>(R.id.accessoriesLinearLayout).performClick()
        post("SelectGame|5")
        post("SelectAccessory|2")
        idle(10)
        assertEquals(AccessoryActivity::class.java.name, startedScreen())
        assertNull(startedScreen())
        assertEquals("2", prefs.getString("selectedAccessoryId", ""))

        view<View>(R.id.systemsLinearLayout).performClick()
        post("SelectSystem|1")
        idle(10)
        assertEquals(SystemActivity::class.java.name, startedScreen())
        assertEquals("1", prefs.getString("selectedSystemId", ""))
    }

    // job 8
    @Test
    fun filterAndProfileIconsOpenTheirScreens() {
        launch()
        tap(R.id.filterImageView)
        assertEquals(GameFilterActivity::class.java.name, startedScreen())
        tap(R.id.profileImageView)
        assertEquals(ProfileActivity::class.java.name, startedScreen())
    }

    @Test
    fun upgradeFromAnOldVersionRefreshesSharedDataAndUnlocksNes() {
        val server = StandIn.start()
        // Version 300 with an empty "[]" cache takes the upgrade path: the bundled file replaces
        // the cache, the NES list is unlocked locally and on the server, and the paid letter bar
        // appears.
        prefs.edit().putInt("databaseVersion", 300).commit()
        app.filesDir.mkdirs()
        File(app.filesDir, "shared-data.json").writeText("[]")
        launch()
        assertEquals(app.assets.open("shared-data.json").reader().readText(), File(app.filesDir, "shared-data.json").readText())
        assertTrue(prefs.getBoolean("paidNES", false))
        assertEquals(1, server.stores[prefs.getString("userId", "")]!!.paid.paidNES)
        assertTrue(page().data.contains("id=\"alpha\""))
    }

    @Test
    fun anInstallFromVersion400OnGetsNoUnlock() {
        // An install at version 400 skips that path, so there is no unlock and apiUpdateCompleted
        // is never written.
        prefs.edit().putInt("databaseVersion", 400).commit()
        launch()
        assertFalse(prefs.getBoolean("paidNES", false))
        assertFalse(prefs.contains("apiUpdateCompleted"))
    }

    @Test
    fun anOldAccountIsOfferedMigrationOnce() {
        // A PlayerName in the older preferences file marks an account that can be migrated.
        app.getSharedPreferences("com.teldalia.ultimatenes.v2.playerprefs", Context.MODE_PRIVATE).edit().putString("PlayerName", "sam").commit()
        launch()
        // The offer comes after a delay, so 3000 ms of idling passes before the started screen is
        // checked.
        idle(3000)
        assertEquals(ProfileActivity::class.java.name, startedScreen())
        assertTrue(prefs.getBoolean("startMigration", false))

        // With migrationDone set, a second launch starts no screen and leaves startMigration
        // false.
        prefs.edit().putBoolean("migrationDone", true).putBoolean("startMigration", false).commit()
        launch()
        idle(3000)
        assertNull(startedScreen())
        assertFalse(prefs.getBoolean("startMigration", false))
    }
}
