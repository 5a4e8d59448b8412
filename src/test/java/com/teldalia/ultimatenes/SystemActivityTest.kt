package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.teldalia.ultimatenes.ItemScreens.keepOnStandIn
import com.teldalia.ultimatenes.ItemScreens.openFromTab
import com.teldalia.ultimatenes.ItemScreens.page
import com.teldalia.ultimatenes.ItemScreens.post
import com.teldalia.ultimatenes.ItemScreens.prefs
import com.teldalia.ultimatenes.ItemScreens.tap
import com.teldalia.ultimatenes.ItemScreens.title
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.shared.Constants
import com.teldalia.ultimatenes.shared.Database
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
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration

/** The system and accessory screens as MainActivity opens them, and their page's side of the bridge. */
object ItemScreens {
    /**
     * The app's own preferences file, named after the package, so tests read and seed the same
     * values the activities use.
     */
    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

    /** The page's side of the bridge: its message, posted from the bridge's own thread. */
    fun post(webView: WebView, message: String) {
        // Robolectric keeps the object registered with addJavascriptInterface under
        // "appInterface"; its class isn't known here, so postMessage is looked up and called by
        // reflection.
        val bridge = shadowOf(webView).getJavascriptInterface("appInterface")
        val thread = Thread { bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message) }
        // Joining the thread makes the call finish before the main looper is idled, so work the
        // bridge hands to the main thread is queued by then and runs in the idle below.
        thread.start()
        thread.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends a raw down/up pair at (0,0) instead of performClick, so views that react through touch
     * listeners respond as well.
     */
    fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** MainActivity as the launcher starts it, its game page finished (the tab lists load after it),
     *  the tab tapped, then a row's message posted from that tab's page: the screen it starts. */
    fun <T : Activity> openFromTab(type: Class<T>, tab: Int, tabWebView: Int, message: String): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the delayed work queued during setup run before the page-finished callback is
        // faked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val games = main.findViewById<WebView>(R.id.gamesWebView)
        // Robolectric never finishes a page load on its own, so onPageFinished is called by hand
        // with the base URL of the last loadDataWithBaseURL.
        shadowOf(games).webViewClient.onPageFinished(games, shadowOf(games).lastLoadDataWithBaseURL.baseUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        main.findViewById<View>(tab).performClick()
        post(main.findViewById(tabWebView), message)
        // The row message only starts an activity; taking the recorded intent and building it
        // separately gives the test the real screen with that intent's extras.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The HTML the screen last handed to its WebView, which is what every page assertion searches.
     */
    fun page(activity: Activity): String = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    fun title(activity: Activity) = activity.findViewById<TextView>(R.id.titleTextView).text.toString()

    /** Puts a collection row for the user on the stand-in and lets the app download it, then offline. */
    fun keepOnStandIn(server: StandInServer, row: Collection) {
        prefs().edit().putString("userId", row.userId).commit()
        // The server is reached directly, so the row exists before the app asks for it; userId is
        // set first so the download below asks for this user's data.
        server.stores[row.userId] = StandInServer.Store().apply { collection[listOf(0)] = row }
        StandIn.online()
        Database(RuntimeEnvironment.getApplication()).updateUserData(false)
        StandIn.waitFor { prefs().getBoolean("userDataUpdateCompleted", false) }
        StandIn.offline()
    }
}

@RunWith(RobolectricTestRunner::class)
class SystemActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandIn.start()
        StandIn.offline()
    }

    @After
    fun tearDown() = StandIn.stop()

    /**
     * The message a row of the systems page posts, "SelectSystem|<id>".
     */
    private fun open(systemId: Int) = openFromTab(SystemActivity::class.java, R.id.systemsLinearLayout, R.id.systemsWebView, "SelectSystem|$systemId")

    private fun webView(activity: SystemActivity) = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun showsTheSystemItsVariantsPricesAndTheUsersCollection() {
        keepOnStandIn(server, Collection(0, "NA-test", 1, 0, 0, 0, 2, 1, 1, 0, 1, 0, 0, "boxed"))
        val activity = open(2)
        val page = page(activity)
        assertEquals("NES Control Deck", title(activity))
        // Any {Name} token left over would mean a template field was not filled.
        assertFalse(Regex("\\{[A-Za-z]+\\}").containsMatchIn(page))
        assertTrue(page.contains("url('img/system/2.webp') !important;\"></div><div class=\"system\" style=\"background-image: url('img/system/2-1.webp')"))
        assertTrue(page.contains(">NES Control Deck|Action Set|<"))
        assertTrue(page.contains(">October 1985|November 1988|<"))
        assertTrue(page.contains("id=\"developers\">Nintendo<"))
        assertTrue(page.contains(">Common<"))
        assertTrue(page.contains("The front-loading console."))
        assertTrue(page.contains("Instruction Manual</div></div><div class=\"row media\"><img src=\"../shared/media/1.webp\">"))
        assertTrue(page.contains("\$66.50") && page.contains("\$166.25") && page.contains("\$399.00"))
        // Per-variant values are joined with "|" in the same order as the variant names at 112, so
        // the kept row (variant 1, notes "boxed") fills the second slot, and the first variant's
        // slot stays empty.
        assertTrue(page.contains(">0|1|</textarea>") && page.contains(">|boxed|</textarea>"))
    }

    @Test
    fun previousAndNextWrapAroundTheList() {
        val activity = open(1)
        // From the first system, previous wraps to the last one (id 3), and the choice is stored
        // as a string preference; next then wraps back to id 1.
        tap(activity, R.id.leftImageView)
        assertEquals("NES Top Loader", title(activity))
        assertEquals("3", prefs().getString("selectedSystemId", ""))
        tap(activity, R.id.rightImageView)
        assertEquals("Family Computer", title(activity))
        assertTrue(page(activity).contains("id=\"title\">Family Computer<"))
    }

    @Test
    fun aRegionShowsItsOwnVariants() {
        val activity = open(2)
        // Region 2 narrows the variant list to the one id 2 and marks that region's button as
        // selected.
        post(webView(activity), "Region|2")
        assertEquals("Control Deck (Europe)", title(activity))
        assertTrue(page(activity).contains("<textarea id=\"variantIds\">2|</textarea>"))
        assertTrue(page(activity).contains("selectRegion(2);\" class=\"region region-selected\""))
    }

    @Test
    fun aRegionOfASystemOutsideTheListReloadsThatSystem() {
        // the systems list isn't loaded (its page never finished), so systemIds holds no id
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openSystem("2")
        val activity = Robolectric.buildActivity(SystemActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // An index of -1 means the system is not in the loaded list, yet a region message still
        // rebuilds the page from the system id.
        assertEquals(-1, activity.currentIndex)
        post(webView(activity), "Region|2")
        assertEquals("Control Deck (Europe)", title(activity))
    }

    @Test
    fun thePanelsWriteTheirPreferences() {
        val activity = open(2)
        post(webView(activity), "CollectionOpen|1")
        post(webView(activity), "DescriptionOpen|1")
        // Each read uses the opposite default, so a key that was never written fails the check.
        assertTrue(prefs().getBoolean(Constants.systemCollectionOpen, false))
        assertTrue(prefs().getBoolean(Constants.systemDescriptionOpen, false))
        post(webView(activity), "CollectionOpen|0")
        post(webView(activity), "DescriptionOpen|0")
        assertFalse(prefs().getBoolean(Constants.systemCollectionOpen, true))
        assertFalse(prefs().getBoolean(Constants.systemDescriptionOpen, true))
    }

    @Test
    fun editedCountsReachTheStandInAndShowOnceTheUserDataIsBack() {
        val activity = open(2)
        StandIn.online()
        // Fields after "Collection": system 2, variant 1, then the counts 2, 0, 1, 0, -1 and the
        // notes; loose 2, box 1 and new -1 come back on the stored row, appId 1 coming from the
        // app.
        post(webView(activity), "Collection|2|1|2|0|1|0|-1|boxed set")
        StandIn.waitFor { prefs().getBoolean("userDataUpdateCompleted", false) }
        shadowOf(Looper.getMainLooper()).idle()
        val row = server.stores[prefs().getString("userId", "")]!!.collection.values.single()
        assertEquals(listOf(1, 2, 1, 2, 1, -1), listOf(row.appId, row.systemId, row.systemVariantId, row.loose, row.box, row.new))
        assertEquals("boxed set", row.notes)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        // the page built next (here: the same region again) shows them once the download has landed
        StandIn.waitFor { post(webView(activity), "Region|1"); page(activity).contains(">|boxed set|</textarea>") }
        // The loose count 2 now sits in the second variant slot beside the notes.
        assertTrue(page(activity).contains(">0|2|</textarea>"))
    }

    @Test
    fun amazonAndEbayOpenTheBrowserWithTheSystemsSearch() {
        val activity = open(2)
        post(webView(activity), "Amazon")
        val amazon = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, amazon.action)
        assertEquals("www.amazon.com", amazon.data!!.host)
        // The search pairs the URL-encoded "NES " prefix with the system's plus-joined search
        // words.
        assertTrue(amazon.dataString!!.contains("keywords=NES%20NES+Control+Deck+nes+console"))
        post(webView(activity), "eBay")
        val ebay = shadowOf(activity).nextStartedActivity
        assertEquals("www.ebay.com", ebay.data!!.host)
        assertTrue(ebay.dataString!!.contains("_nkw=NES%20NES+Control+Deck+nes+console"))
    }

    @Test
    fun closeReturnsToTheList() {
        val activity = open(2)
        tap(activity, R.id.closeImageView)
        // The close control finishes the screen, so the activity below it shows again.
        assertTrue(activity.isFinishing)
    }
}
