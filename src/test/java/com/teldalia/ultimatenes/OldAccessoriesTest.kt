/*
 * Drives the accessory list, detail, collection, notes and gallery screens under Robolectric, and
 * checks what each one shows, what it writes back to the "kUserDefaults" preferences and which
 * activity it starts next. Each test seeds counts under keys such as Acc_3, AccBox_3_1 or
 * AccNew_2, where a trailing number is a variant of the accessory. It then starts the list and
 * walks from screen to screen through the OldScreens helpers. pick drives the title menu,
 * openZapper reaches the first detail, and pager and pictures reach the paging view inside a
 * screen. StandIn.offline runs before every test, so it comes before any activity is started.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.teldalia.ultimatenes.Accessories.AccessoryActivity
import com.teldalia.ultimatenes.Accessories.AccessoryCollectionActivity
import com.teldalia.ultimatenes.Accessories.AccessoryDetailActivity
import com.teldalia.ultimatenes.Accessories.AccessoryGalleryActivity
import com.teldalia.ultimatenes.Accessories.AccessoryGridAdapter
import com.teldalia.ultimatenes.Accessories.AccessoryNotesActivity
import com.teldalia.ultimatenes.Core.PagingScrollView
import com.teldalia.ultimatenes.Core.TiledGridView
import com.teldalia.ultimatenes.OldScreens.idle
import com.teldalia.ultimatenes.OldScreens.next
import com.teldalia.ultimatenes.OldScreens.start
import com.teldalia.ultimatenes.OldScreens.text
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
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/** The older version's Accessories screens, each started by an explicit intent, on UltimateNES.db. */
@RunWith(RobolectricTestRunner::class)
class OldAccessoriesTest {

    /**
     * Tests seed collection counts here and read back what the screens store, so every key written
     * or asserted below must match the name a screen uses.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE)

    @Before
    fun offline() = StandIn.offline()

    /**
     * item is a position in the popup menu, not an id. The click has to come first, because
     * getLatestPopupMenu returns whichever popup was shown last.
     */
    private fun pick(title: Button, item: Int) {
        title.performClick()
        // Firing the item through performIdentifierAction runs the same handler a tap would, and
        // it looks up the real id from the position.
        ShadowPopupMenu.getLatestPopupMenu().menu.let { it.performIdentifierAction(it.getItem(item).itemId, 0) }
    }

    /** The Zapper (first by year), whose pictures are the accessory and its two variants. */
    private fun openZapper(): AccessoryDetailActivity {
        val list = start(AccessoryActivity::class.java)
        // Position 0 holds the Zapper only while the grid is in its default order, with nothing
        // filtered.
        list.findViewById<TiledGridView>(R.id.gridView).performItemClick(null, 0, 0)
        return next(list, AccessoryDetailActivity::class.java)
    }

    /**
     * The PagingScrollView must be the first child of the LinearLayout with that id. If the layout
     * changes, the cast throws a ClassCastException.
     */
    private fun pager(activity: Activity, id: Int) = activity.findViewById<LinearLayout>(id).getChildAt(0) as PagingScrollView

    /**
     * The pager's first child holds one ImageView per page. Each page is mapped to the resource id
     * its drawable was created from, in page order.
     */
    private fun pictures(pager: PagingScrollView) = (pager.getChildAt(0) as ViewGroup).let { pages ->
        (0 until pages.childCount).map { shadowOf((pages.getChildAt(it) as ImageView).drawable).createdFromResId }
    }

    @Test
    fun accessoriesListFiltersSortsTogglesAndOpensADetail() {
        // Accessory 1 is owned loose, accessory 2 has a wanted box and accessory 3 has two new
        // copies. That gives Collection 2 (ids 1 and 3), Wanted 1 (id 2) and Duplicates 1 (id 3,
        // whose count is above one).
        prefs.edit().putInt("Acc_1", 1).putInt("AccBox_2", -1).putInt("AccNew_3", 2).apply()
        val list = start(AccessoryActivity::class.java)
        val title = list.findViewById<Button>(R.id.topMenuButton)
        val grid = list.findViewById<TiledGridView>(R.id.gridView)
        assertEquals("All Accessories (3)", title.text)
        val row = grid.adapter.getView(0, null, grid)
        assertEquals("Zapper", row.findViewById<TextView>(R.id.titleTextView).text)
        assertEquals("Nintendo • 1985", row.findViewById<TextView>(R.id.subTitleTextView).text)
        assertEquals(R.drawable.acc_3, shadowOf(row.findViewById<ImageView>(R.id.accessoryListImageView).drawable).createdFromResId)

        // The loop ends on item 0, so All is back in force before the stored id list is checked.
        for ((item, shown) in listOf(1 to "Collection (2)", 2 to "Wanted List (1)", 3 to "Duplicates (1)", 0 to "All Accessories (3)")) {
            pick(title, item)
            assertEquals(shown, title.text)
        }
        // kAccessoryIds lists the shown ids in their current order, each followed by a semicolon.
        // Item 4 reorders them from 3;1;2; to 1;2;3;.
        assertEquals("3;1;2;", prefs.getString("kAccessoryIds", ""))
        pick(title, 4)
        assertEquals("1;2;3;", prefs.getString("kAccessoryIds", ""))

        // The toggle swaps the grid's adapter. In the order 1;2;3; position 1 is accessory 2,
        // which the click stores as the selected id before the detail starts.
        list.findViewById<View>(R.id.listGridToggleButton).performClick()
        assertTrue(grid.adapter is AccessoryGridAdapter)
        grid.performItemClick(null, 1, 0)
        assertEquals("2", prefs.getString("kSelectedAccessoryId", ""))
        // nextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        assertEquals(AccessoryDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun filtersSumTheCountsOfEachVariant() {
        // an orange Zapper (variant 1 of accessory 3) and two new Power Pads
        prefs.edit().putInt("Acc_3_1", 1).putInt("AccNew_2", 2).putInt("AccManual_1_9", 1).apply()
        // Acc_3_1 counts accessory 3 through its variant, and AccNew_2 = 2 makes accessory 2 both
        // owned and a duplicate. AccManual_1_9 leaves accessory 1 out of both lists.
        val title = start(AccessoryActivity::class.java).findViewById<Button>(R.id.topMenuButton)
        for ((item, shown, ids) in listOf(Triple(1, "Collection (2)", "3;2;"), Triple(3, "Duplicates (1)", "2;"))) {
            pick(title, item)
            assertEquals(shown, title.text)
            assertEquals(ids, prefs.getString("kAccessoryIds", ""))
        }
    }

    @Test
    fun accessoryDetailShowsTheAccessoryItsVariantsAndNeighbours() {
        // Loose 1 and box −1 on accessory 3 read as "Loose • Want Box". The complete count of 2 on
        // variant 2 appears only once that variant's page is shown.
        prefs.edit().putInt("Acc_3", 1).putInt("AccBox_3", -1).putInt("AccComplete_3_2", 2).apply()
        val detail = openZapper()
        assertEquals("Zapper", text(detail, R.id.titleTextView))
        assertEquals("October 1985", text(detail, R.id.releaseDateTextView))
        assertEquals("Common", text(detail, R.id.availabilityTextView))
        assertEquals("Nintendo", text(detail, R.id.developedByTextView))
        assertEquals("Loose • Want Box", text(detail, R.id.collectionTextView))
        assertEquals("The light gun.", text(detail, R.id.descriptionTextView))
        assertEquals("$35.00", text(detail, R.id.cibEstimatedValueTextView))
        // Previous is disabled because the Zapper is first in the list.
        assertFalse(detail.findViewById<View>(R.id.previousButton).isEnabled)

        // the third picture is the second variant, with its own title, date and counts
        pager(detail, R.id.accessoryLinearLayout).setPageIndex(2)
        // The texts change only after the main looper has run, since the screen follows its pager
        // rather than being told of the page change.
        idle(1000)
        assertEquals("Zapper (Gray, Europe)", text(detail, R.id.titleTextView))
        assertEquals("September 1987", text(detail, R.id.releaseDateTextView))
        assertEquals("2 CIB", text(detail, R.id.collectionTextView))

        // Next steps through the list order, from the Zapper to the NES Advantage and then to the
        // Power Pad, whose Next is disabled because it is last.
        detail.findViewById<View>(R.id.nextButton).performClick()
        idle(1000)
        assertEquals("NES Advantage", text(detail, R.id.titleTextView))
        assertEquals("Not Owned", text(detail, R.id.collectionTextView))
        detail.findViewById<View>(R.id.nextButton).performClick()
        idle(1000)
        assertEquals("Bandai, Nintendo", text(detail, R.id.developedByTextView))
        assertFalse(detail.findViewById<View>(R.id.nextButton).isEnabled)

        // The browser intent carries the shown accessory's name, URL-encoded with %20 for each
        // space.
        detail.amazonTableRowClick(null)
        val browser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("keywords=NES%20Power%20Pad"))
        // Close starts the main screen and records app mode 1.
        detail.closeButtonClick(null)
        assertEquals(MainActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertEquals(1, prefs.getInt("kAppMode", 0))
    }

    @Test
    fun accessoryCollectionCountsPerVariantAndKeepsNotes() {
        val detail = openZapper()
        (detail.findViewById<View>(R.id.collectionTextView).parent as View).performClick()
        val collection = next(detail, AccessoryCollectionActivity::class.java)
        val box = collection.findViewById<TextView>(R.id.boxTextView)
        // In the box row, children 2 and 3 are the minus and plus buttons.
        val (minus, plus) = (box.parent as ViewGroup).let { it.getChildAt(2) to it.getChildAt(3) }
        plus.performClick()
        plus.performClick()
        assertEquals("2", box.text)
        // Each plus writes the count straight away, with no save step.
        assertEquals(2, prefs.getInt("AccBox_3", 0))

        // the second picture is the first variant, counted under its own key; below 0 is wanted
        pager(collection, R.id.accessoryLinearLayout).setPageIndex(1)
        // Variant 1 has its own count, so the same field reads 0 after the page change.
        idle(1000)
        assertEquals("0", box.text)
        // The first minus takes the count from 0 to −1, and the second leaves it at −1, so −1 is
        // the lowest value stored.
        minus.performClick()
        minus.performClick()
        assertEquals("Wanted", box.text)
        assertEquals(-1, prefs.getInt("AccBox_3_1", 0))

        (collection.findViewById<TextView>(R.id.newTextView).parent.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }.performClick()
        val notes = next(collection, AccessoryNotesActivity::class.java)
        notes.findViewById<EditText>(R.id.noteEditText).setText("Orange, with box")
        // The note is stored as the text changes, keyed by accessory and variant (3_1), before any
        // Back.
        assertEquals("Orange, with box", prefs.getString("Accessory_Note_3_1", ""))
        notes.backButtonClick(null)
        assertEquals(AccessoryCollectionActivity::class.java.name, shadowOf(notes).nextStartedActivity.component!!.className)
        // A newly started notes screen reloads the same text from the preferences.
        assertEquals("Orange, with box", text(start(AccessoryNotesActivity::class.java), R.id.noteEditText))

        collection.findViewById<View>(R.id.nextButton).performClick()
        idle(1000)
        // Next moves the stored index to 1, and the box field shows that accessory's own count,
        // which is 0.
        assertEquals(1, prefs.getInt("kAccessoryIdIndex", -1))
        assertEquals("0", box.text)
        collection.backButtonClick(null)
        assertEquals(AccessoryDetailActivity::class.java.name, shadowOf(collection).nextStartedActivity.component!!.className)
    }

    @Test
    fun accessoryGalleryPagesThePicturesAndCloses() {
        // The click on the third page image opens the gallery.
        val detail = openZapper()
        (pager(detail, R.id.accessoryLinearLayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val gallery = next(detail, AccessoryGalleryActivity::class.java)
        val pages = pager(gallery, R.id.galleryLinearLayout)
        // The gallery shows the large picture of the accessory and of each variant, in the same
        // order as the detail's pages.
        assertEquals(listOf(R.drawable.acc_big_3, R.drawable.acc_big_3_1, R.drawable.acc_big_3_2), pictures(pages))
        // It opens on page 2, the page that was clicked.
        assertEquals(2, pages.pageIndex)
        // Close only finishes the gallery and starts nothing, so the detail beneath it comes back.
        gallery.closeButtonClick(null)
        assertTrue(gallery.isFinishing)
        assertNull(shadowOf(gallery).nextStartedActivity)
    }

    @Test
    fun detailAndCollectionPollTheirPagerOnlyWhileShown() {
        // The list is started first, so its id list is stored before the other two screens are
        // built directly.
        start(AccessoryActivity::class.java)
        val screens = listOf(AccessoryDetailActivity::class.java, AccessoryCollectionActivity::class.java).map { Robolectric.buildActivity(it).setup() }
        idle(1000)
        screens.forEach { it.pause() }
        idle(1000)
        // A zero next-task time means nothing is left scheduled on the main looper, so neither
        // screen keeps polling while paused.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        // resumed, the collection follows its pager again
        screens[1].resume()
        pager(screens[1].get(), R.id.accessoryLinearLayout).setPageIndex(2)
        idle(1000)
        // Page 2 of accessory 3 is variant 2, and the collection stores it as "3_2".
        assertEquals("3_2", prefs.getString("kSelectedAccessoryIdVariantId", ""))
    }
}
