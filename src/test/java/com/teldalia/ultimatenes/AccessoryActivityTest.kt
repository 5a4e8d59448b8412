/*
 * Drives AccessoryActivity under Robolectric through the ItemScreens helpers: each test opens the
 * screen the way a tap on the accessories tab would, then checks the built page, the title bar,
 * the preferences or the intent that was started. Page actions such as region choice, panel
 * toggles, collection edits and the two store searches are sent as bridge messages with post, and
 * the arrows and close icon are pressed with tap. setUp starts the StandIn server and sets it
 * offline, and tearDown stops it. Only the collection-edit test switches online, after the screen
 * is already open.
 */
package com.teldalia.ultimatenes

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.teldalia.ultimatenes.ItemScreens.keepOnStandIn
import com.teldalia.ultimatenes.ItemScreens.openFromTab
import com.teldalia.ultimatenes.ItemScreens.page
import com.teldalia.ultimatenes.ItemScreens.post
import com.teldalia.ultimatenes.ItemScreens.prefs
import com.teldalia.ultimatenes.ItemScreens.tap
import com.teldalia.ultimatenes.ItemScreens.title
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.shared.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccessoryActivityTest {

    /**
     * Kept so tests can seed the server's data with keepOnStandIn or read the per-user stores it
     * holds after an edit.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // start comes first so a server object exists to seed and inspect. Tests that need answers
        // from it call StandIn.online themselves.
        server = StandIn.start()
        StandIn.offline()
    }

    @After
    fun tearDown() = StandIn.stop()

    /**
     * The tab's layout id chooses which list is shown, and the message "SelectAccessory|<id>" is
     * posted to that list's WebView. The screen that message starts is the one returned.
     */
    private fun open(accessoryId: Int) = openFromTab(AccessoryActivity::class.java, R.id.accessoriesLinearLayout, R.id.accessoriesWebView, "SelectAccessory|$accessoryId")

    private fun webView(activity: AccessoryActivity) = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun showsTheAccessoryItsVariantsPricesAndTheUsersCollection() {
        // The seeded row is the user data that the collection textareas must show further down.
        keepOnStandIn(server, Collection(0, "NA-test", 1, 0, 3, 1, 0, 0, 1, 0, 1, 0, 0, "orange"))
        val activity = open(3)
        val page = page(activity)
        assertEquals("Zapper", title(activity))
        // Any word still wrapped in braces would be a template token that was never replaced, so
        // none may remain.
        assertFalse(Regex("\\{[A-Za-z]+\\}").containsMatchIn(page))
        assertTrue(page.contains("url('img/accessory/3.webp') !important;\"></div><div class=\"accessory\" style=\"background-image: url('img/accessory/3-1.webp')"))
        assertTrue(page.contains(">Zapper|Zapper (Orange)|<"))
        assertTrue(page.contains(">October 1985|January 1989|<"))
        assertTrue(page.contains("id=\"developers\">Nintendo<"))
        assertTrue(page.contains(">Common<"))
        assertTrue(page.contains("The light gun."))
        assertTrue(page.contains("Instruction Manual</div></div><div class=\"row media\"><img src=\"../shared/media/1.webp\">"))
        assertTrue(page.contains("\$24.75") && page.contains("\$61.88") && page.contains("\$148.50"))
        // Per-variant values are joined with a trailing "|", so two variants give "0|1|" for one
        // count and "|orange|" for the notes.
        assertTrue(page.contains(">0|1|</textarea>") && page.contains(">|orange|</textarea>"))
    }

    @Test
    fun previousAndNextWrapAroundTheList() {
        val activity = open(1)
        // Accessory 1 is first in the list, so left wraps to the last id, 3, and that id is
        // written as the selected accessory.
        tap(activity, R.id.leftImageView)
        assertEquals("Zapper", title(activity))
        assertEquals("3", prefs().getString("selectedAccessoryId", ""))
        // Right from the last id wraps back to the first, and the page is rebuilt along with the
        // title.
        tap(activity, R.id.rightImageView)
        assertEquals("NES Advantage", title(activity))
        assertTrue(page(activity).contains("id=\"title\">NES Advantage<"))
    }

    @Test
    fun aRegionShowsItsOwnVariantsOnSuperNes() {
        // Committed before the screen opens, so the SNES catalog and its asset folder are used
        // from the start.
        prefs().edit().putString("selectedSystem", "snes").commit()
        val activity = open(10002)
        assertEquals("Super NES Mouse", title(activity))
        // Choosing region 2 rebuilds the page for that region, so the title, the variant ids and
        // the highlighted region all change together.
        post(webView(activity), "Region|2")
        assertEquals("Super NES Mouse (Europe)", title(activity))
        assertEquals("file:///android_asset/snes/", shadowOf(webView(activity)).lastLoadDataWithBaseURL.baseUrl)
        assertTrue(page(activity).contains("<textarea id=\"variantIds\">1|</textarea>"))
        assertTrue(page(activity).contains("selectRegion(2);\" class=\"region region-selected\""))
    }

    @Test
    fun aRegionOfAnAccessoryOutsideTheListReloadsThatAccessory() {
        // the accessories list isn't loaded (its page never finished), so accessoryIds holds no id
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening straight from MainActivity skips the list page, so the screen starts with no
        // list position.
        main.openAccessory("3")
        val activity = Robolectric.buildActivity(AccessoryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // -1 is the index of an id missing from the list. The region message must then reload the
        // accessory by its own id.
        assertEquals(-1, activity.currentIndex)
        post(webView(activity), "Region|2")
        assertEquals("Zapper (Gray, Europe)", title(activity))
    }

    @Test
    fun thePanelsWriteTheirPreferences() {
        val activity = open(3)
        // Each panel message writes its open flag: 1 stores true and 0 stores false.
        post(webView(activity), "CollectionOpen|1")
        post(webView(activity), "DescriptionOpen|1")
        assertTrue(prefs().getBoolean(Constants.accessoryCollectionOpen, false))
        assertTrue(prefs().getBoolean(Constants.accessoryDescriptionOpen, false))
        post(webView(activity), "CollectionOpen|0")
        post(webView(activity), "DescriptionOpen|0")
        assertFalse(prefs().getBoolean(Constants.accessoryCollectionOpen, true))
        assertFalse(prefs().getBoolean(Constants.accessoryDescriptionOpen, true))
    }

    @Test
    fun editedCountsReachTheStandInAndShowOnceTheUserDataIsBack() {
        val activity = open(3)
        // Switched online only after opening, so the first page was built without the server, and
        // only the edit goes out.
        StandIn.online()
        post(webView(activity), "Collection|3|1|1|1|0|0|0|orange one")
        // The flag is set once the user data has downloaded again. Idling the main looper then
        // runs the work that download posted back.
        StandIn.waitFor { prefs().getBoolean("userDataUpdateCompleted", false) }
        shadowOf(Looper.getMainLooper()).idle()
        // single() also asserts that the edit produced exactly one stored row for this user.
        val row = server.stores[prefs().getString("userId", "")]!!.collection.values.single()
        assertEquals(listOf(1, 3, 1, 0, 1, 1), listOf(row.appId, row.accessoryId, row.accessoryVariantId, row.systemId, row.loose, row.manual))
        assertEquals("orange one", row.notes)
        // No sync dialog may still be showing once the round trip has finished.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        // the page built next (here: the same region again) shows them once the download has landed
        StandIn.waitFor { post(webView(activity), "Region|1"); page(activity).contains(">|orange one|</textarea>") }
        assertTrue(page(activity).contains(">0|1|</textarea>"))
    }

    @Test
    fun amazonAndEbayOpenTheBrowserWithTheAccessorysSearch() {
        val activity = open(3)
        // Each search message starts a VIEW intent for a different host, but both carry the same
        // search words.
        post(webView(activity), "Amazon")
        val amazon = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, amazon.action)
        assertEquals("www.amazon.com", amazon.data!!.host)
        assertTrue(amazon.dataString!!.contains("keywords=NES%20Zapper+nes+light+gun"))
        post(webView(activity), "eBay")
        val ebay = shadowOf(activity).nextStartedActivity
        assertEquals("www.ebay.com", ebay.data!!.host)
        assertTrue(ebay.dataString!!.contains("_nkw=NES%20Zapper+nes+light+gun"))
    }

    @Test
    fun closeReturnsToTheList() {
        val activity = open(3)
        // The close icon only finishes the screen, which returns to the list underneath.
        tap(activity, R.id.closeImageView)
        assertTrue(activity.isFinishing)
    }
}
