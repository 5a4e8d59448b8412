/*
 * Drives the Systems screens under Robolectric, in the same way as the games tests. Counts under
 * the Sys, SysBox, SysNew and SysManual keys set up each test. The list writes the shown ids to
 * kSystemIds, and the detail and collection screens follow kSystemIdIndex and their picture pager,
 * where page 0 is the system and later pages are its variants. Screens are chained through the
 * intents they start, but some buttons are also called directly with a null view.
 * StandIn.offline() runs before each test.
 */
package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.teldalia.ultimatenes.Core.PagingScrollView
import com.teldalia.ultimatenes.Core.TiledGridView
import com.teldalia.ultimatenes.OldScreens.idle
import com.teldalia.ultimatenes.OldScreens.next
import com.teldalia.ultimatenes.OldScreens.start
import com.teldalia.ultimatenes.OldScreens.text
import com.teldalia.ultimatenes.Systems.SystemActivity
import com.teldalia.ultimatenes.Systems.SystemCollectionActivity
import com.teldalia.ultimatenes.Systems.SystemDetailActivity
import com.teldalia.ultimatenes.Systems.SystemGalleryActivity
import com.teldalia.ultimatenes.Systems.SystemGridAdapter
import com.teldalia.ultimatenes.Systems.SystemListViewActivity
import com.teldalia.ultimatenes.Systems.SystemNotesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The older version's Systems screens, each started by an explicit intent, on UltimateNES.db. */
@RunWith(RobolectricTestRunner::class)
class OldSystemsTest {

    /**
     * The screens and these tests share the kUserDefaults preferences, read and written directly
     * here.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE)

    @Before
    fun offline() = StandIn.offline()

    /**
     * A click at [position] of a freshly started list selects that system, and next starts the
     * detail it opened.
     */
    private fun openDetail(position: Int): SystemDetailActivity {
        val list = start(SystemActivity::class.java)
        list.findViewById<TiledGridView>(R.id.gridView).performItemClick(null, position, 0)
        return next(list, SystemDetailActivity::class.java)
    }

    /**
     * The PagingScrollView is expected as the first child of the LinearLayout with [id].
     */
    private fun pager(activity: Activity, id: Int) = activity.findViewById<LinearLayout>(id).getChildAt(0) as PagingScrollView

    @Test
    fun systemsListFiltersSortsTogglesAndOpensADetail() {
        // System 2 loose and system 1 with two new give a Collection of 2. The wanted box of
        // system 3 gives a Wanted List of 1, and system 1's count of 2 gives one duplicate.
        prefs.edit().putInt("Sys_2", 1).putInt("SysBox_3", -1).putInt("SysNew_1", 2).apply()
        val list = start(SystemActivity::class.java)
        val title = list.findViewById<Button>(R.id.topMenuButton)
        assertEquals("All Systems (4)", title.text)

        for ((item, shown) in listOf(1 to "Collection (2)", 2 to "Wanted List (1)", 3 to "Duplicates (1)", 0 to "All Systems (4)")) {
            title.performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu().menu
            menu.performIdentifierAction(menu.getItem(item).itemId, 0)
            assertEquals(shown, title.text)
        }
        // Back on all systems, the list is in this order, with 4 before 3.
        assertEquals("1;2;4;3;", prefs.getString("kSystemIds", ""))
        title.performClick()
        // Menu item 4 re-sorts the list, putting the ids in ascending order.
        ShadowPopupMenu.getLatestPopupMenu().menu.let { it.performIdentifierAction(it.getItem(4).itemId, 0) }
        assertEquals("1;2;3;4;", prefs.getString("kSystemIds", ""))

        val grid = list.findViewById<TiledGridView>(R.id.gridView)
        list.findViewById<View>(R.id.listGridToggleButton).performClick()
        // This list starts in the other layout, so one toggle gives the grid adapter.
        assertTrue(grid.adapter is SystemGridAdapter)
        // Position 2 in the order 1;2;3;4 is system 3.
        grid.performItemClick(null, 2, 0)
        assertEquals("3", prefs.getString("kSelectedSystemId", ""))
        assertEquals(SystemDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun filtersCountEachVariantOfASystem() {
        // a loose Action Set (variant 1 of system 2) and two new Top Loaders
        prefs.edit().putInt("Sys_2_1", 1).putInt("SysNew_3", 2).putInt("SysManual_1_9", 1).apply()
        val title = start(SystemActivity::class.java).findViewById<Button>(R.id.topMenuButton)
        // Variant keys count for their system: Sys_2_1 puts system 2 in the collection, and
        // SysNew_3's count of 2 makes system 3 a duplicate. SysManual_1_9 leaves system 1 out of
        // both lists.
        for ((item, shown, ids) in listOf(Triple(1, "Collection (2)", "2;3;"), Triple(3, "Duplicates (1)", "3;"))) {
            title.performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.let { it.performIdentifierAction(it.getItem(item).itemId, 0) }
            assertEquals(shown, title.text)
            assertEquals(ids, prefs.getString("kSystemIds", ""))
        }
    }

    @Test
    fun systemListViewTapShowsItsToast() {
        val list = start(SystemListViewActivity::class.java)
        val grid = list.findViewById<TiledGridView>(R.id.gridView)
        assertEquals(4, grid.adapter.count)
        grid.performItemClick(null, 1, 0)
        // A tap on this screen only shows a toast; it starts no detail.
        assertEquals("System Tapped", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun systemDetailShowsTheSystemItsVariantsAndNeighbours() {
        prefs.edit().putInt("Sys_2", 1).putInt("SysBox_2", -1).apply()
        // Position 1 is the NES Control Deck, system 2, whose loose count and wanted box give
        // "Loose • Want Box".
        val detail = openDetail(1)
        assertEquals("NES Control Deck", text(detail, R.id.titleTextView))
        assertEquals("October 1985", text(detail, R.id.releaseDateTextView))
        assertEquals("Common", text(detail, R.id.availabilityTextView))
        assertEquals("Nintendo", text(detail, R.id.developedByTextView))
        assertEquals("Loose • Want Box", text(detail, R.id.collectionTextView))
        assertEquals("$160.00", text(detail, R.id.cibEstimatedValueTextView))

        // the second picture is the first variant
        pager(detail, R.id.systemLinearLayout).setPageIndex(1)
        idle(1000)
        assertEquals("Action Set", text(detail, R.id.titleTextView))
        assertEquals("November 1988", text(detail, R.id.releaseDateTextView))

        // Next moves to the following system, which none of the seeded keys own.
        detail.findViewById<View>(R.id.nextButton).performClick()
        idle(1000)
        assertEquals("Super NES Control Set", text(detail, R.id.titleTextView))
        assertEquals("Not Owned", text(detail, R.id.collectionTextView))
        // One more Next reaches the last system, which has no new price and shows "N/A". The Next
        // button is then disabled at the end of the list.
        assertEquals("N/A", text(detail.also { it.findViewById<View>(R.id.nextButton).performClick(); idle(1000) }, R.id.newEstimatedValueTextView))
        assertTrue(!detail.findViewById<View>(R.id.nextButton).isEnabled)

        // The eBay search puts "NES " before the title, so the NES Top Loader gives
        // NES%20NES%20Top%20Loader.
        detail.ebayTableRowClick(null)
        val browser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.contains("NES%20NES%20Top%20Loader"))
        detail.closeButtonClick(null)
        assertEquals(MainActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // Close stores kAppMode 2 here, where the games detail stores 0.
        assertEquals(2, prefs.getInt("kAppMode", 0))
    }

    @Test
    fun systemCollectionCountsPerVariantAndKeepsNotes() {
        val detail = openDetail(1)
        (detail.findViewById<View>(R.id.collectionTextView).parent as View).performClick()
        val collection = next(detail, SystemCollectionActivity::class.java)
        val loose = collection.findViewById<TextView>(R.id.looseTextView)
        // Minus and plus are the third and fourth children of the loose row.
        val (minus, plus) = (loose.parent as ViewGroup).let { it.getChildAt(2) to it.getChildAt(3) }
        plus.performClick()
        assertEquals("1", loose.text)
        assertEquals(1, prefs.getInt("Sys_2", 0))

        // the third picture is the second variant, counted under its own key; below 0 is wanted
        pager(collection, R.id.systemLinearLayout).setPageIndex(2)
        idle(1000)
        assertEquals("0", loose.text)
        minus.performClick()
        minus.performClick()
        assertEquals("Wanted", loose.text)
        // Two presses from 0 stop at -1 under this variant's own key, Sys_2_2.
        assertEquals(-1, prefs.getInt("Sys_2_2", 0))

        (collection.findViewById<TextView>(R.id.newTextView).parent.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }.performClick()
        val notes = next(collection, SystemNotesActivity::class.java)
        notes.findViewById<EditText>(R.id.noteEditText).setText("Boxed, with receipt")
        // The note is stored as typed, keyed by system and variant.
        assertEquals("Boxed, with receipt", prefs.getString("System_Note_2_2", ""))
        notes.backButtonClick(null)
        assertEquals(SystemCollectionActivity::class.java.name, shadowOf(notes).nextStartedActivity.component!!.className)

        // Previous moves back to the first system, index 0. Its count reads 0 because nothing is
        // stored for it, and the pager no longer shows the variant.
        collection.findViewById<View>(R.id.previousButton).performClick()
        idle(1000)
        assertEquals(0, prefs.getInt("kSystemIdIndex", -1))
        assertEquals("0", loose.text)
    }

    @Test
    fun systemGalleryPagesThePicturesAndCloses() {
        val detail = openDetail(1)
        (pager(detail, R.id.systemLinearLayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val gallery = next(detail, SystemGalleryActivity::class.java)
        val pages = pager(gallery, R.id.galleryLinearLayout)
        assertEquals(3, (pages.getChildAt(0) as ViewGroup).childCount)
        assertEquals(2, pages.pageIndex)
        gallery.closeButtonClick(null)
        assertTrue(gallery.isFinishing)
        // Close only finishes the gallery; unlike the games gallery, it starts no intent.
        assertNull(shadowOf(gallery).nextStartedActivity)
    }

    @Test
    fun detailAndCollectionPollTheirPagerOnlyWhileShown() {
        // The list runs first to fill kSystemIds. With kSystemIdIndex 1, the screens built below
        // open on the second id, the NES Control Deck.
        start(SystemActivity::class.java)
        prefs.edit().putInt("kSystemIdIndex", 1).apply()
        // The screens are built with default intents, so they take the system from the preferences
        // above.
        val screens = listOf(SystemDetailActivity::class.java, SystemCollectionActivity::class.java).map { Robolectric.buildActivity(it).setup() }
        idle(1000)
        screens.forEach { it.pause() }
        idle(1000)
        // With both screens paused nothing is left scheduled, so the pager polling stops on pause.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        // resumed, the detail follows its pager again
        screens[0].resume()
        pager(screens[0].get(), R.id.systemLinearLayout).setPageIndex(1)
        idle(1000)
        // Page 1 of the NES Control Deck's pager is its first variant, the Action Set.
        assertEquals("Action Set", text(screens[0].get(), R.id.titleTextView))
    }
}
