/*
 * Drives the Games screens under Robolectric. Each test seeds counts, ratings or dates in the
 * kUserDefaults preferences and starts a screen through OldScreens.start. It then acts on the
 * screen's views and checks the text shown, what the screen wrote back to preferences or the GAME
 * table, or the intent it started next. Screens are chained by reading the intent one screen
 * started and starting its target with OldScreens.next, so a detail or collection screen sees the
 * game the list selected. StandIn.offline() runs before every test and StandIn.stop() after it.
 * The online tests call StandIn.start() and StandIn.online() to check what the list uploads and
 * which prices it pulls.
 */
package com.teldalia.ultimatenes

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.teldalia.ultimatenes.Core.MySQLiteHelper
import com.teldalia.ultimatenes.Core.PagingScrollView
import com.teldalia.ultimatenes.Core.TiledGridView
import com.teldalia.ultimatenes.Games.GameActivity
import com.teldalia.ultimatenes.Games.GameCollectionActivity
import com.teldalia.ultimatenes.Games.GameDetailActivity
import com.teldalia.ultimatenes.Games.GameGalleryActivity
import com.teldalia.ultimatenes.Games.GameGenieActivity
import com.teldalia.ultimatenes.Games.GameGridAdapter
import com.teldalia.ultimatenes.Games.GameListAdapter
import com.teldalia.ultimatenes.Games.GameNotesActivity
import com.teldalia.ultimatenes.Games.GameReviewActivity
import com.teldalia.ultimatenes.Games.GameScreenShotActivity
import com.teldalia.ultimatenes.Games.GameTipsCodesActivity
import com.teldalia.ultimatenes.OldScreens.idle
import com.teldalia.ultimatenes.OldScreens.next
import com.teldalia.ultimatenes.OldScreens.press
import com.teldalia.ultimatenes.OldScreens.start
import com.teldalia.ultimatenes.OldScreens.text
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
import org.robolectric.shadows.ShadowPopupMenu
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The older version's Games screens, each started by an explicit intent, on UltimateNES.db. */
@RunWith(RobolectricTestRunner::class)
class OldGamesTest {

    /**
     * The screens and these tests share the application's kUserDefaults preferences. The tests
     * read and write them directly to set up state and to check what a screen stored.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE)

    @Before
    fun offline() = StandIn.offline()

    /**
     * Runs after every test, including those that never called StandIn.start.
     */
    @After
    fun stop() = StandIn.stop()

    /**
     * Chooses the item at index [item] of the most recently shown popup menu by performing its
     * identifier action. A menu must therefore have been opened just before, by a title or Sort
     * press, and index 0 is its first entry.
     */
    private fun pick(item: Int) = ShadowPopupMenu.getLatestPopupMenu().menu.let { it.performIdentifierAction(it.getItem(item).itemId, 0) }

    /**
     * The PagingScrollView is expected as the first child of the LinearLayout with [id]. The cast
     * throws if the screen put any other view there.
     */
    private fun pager(activity: Activity, id: Int) = activity.findViewById<LinearLayout>(id).getChildAt(0) as PagingScrollView

    /** The game at [position] of the list in title order (1942, Action 52, Castlevania, Duck Hunt, Zelda, ...). */
    private fun openDetail(position: Int): GameDetailActivity {
        val list = start(GameActivity::class.java)
        // A grid click stores the selected game and makes the list start GameDetailActivity. next
        // then starts that intent and idles 1000 ms so the detail can fill its fields.
        list.findViewById<TiledGridView>(R.id.gridView).performItemClick(null, position, 0)
        return next(list, GameDetailActivity::class.java)
    }

    /**
     * Gives the resource id the ImageView's current drawable was created from, so a cell or
     * screenshot is checked by resource rather than by pixels.
     */
    private fun picture(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * The list writes the ids it shows to kGameIds, each followed by ';'. The text before the
     * first ';' is therefore the first game shown: "4;2;" gives "4". The result is empty when
     * nothing has been written.
     */
    private fun firstGameId() = prefs.getString("kGameIds", "")!!.substringBefore(";")

    @Test
    fun gameListFiltersSortsTogglesSearchesAndOpensAGame() {
        // a loose Castlevania, two Mega Man 2 manuals, and a box wanted for Zelda's second variant
        prefs.edit().putInt("Cart_3", 1).putInt("Manual_6", 2).putInt("Box_5_2", -1).apply()
        val list = start(GameActivity::class.java)
        val title = list.findViewById<Button>(R.id.topMenuButton)
        // With no filter, the title counts all nine games of the catalog.
        assertEquals("All Games (9)", title.text)
        // Menu indexes 1 to 3 are the filters. The Castlevania cart and the Mega Man 2 manuals
        // make a Collection of 2. The one negative count, Zelda's wanted variant box, makes a
        // Wanted List of 1, and only Mega Man 2's count of 2 is a duplicate. Index 0 brings back
        // all nine.
        for ((item, shown) in listOf(1 to "Collection (2)", 2 to "Wanted List (1)", 3 to "Duplicates (1)", 0 to "All Games (9)")) {
            title.performClick()
            pick(item)
            assertEquals(shown, title.text)
        }

        // by release date, oldest first; the same pick again, newest first
        press(list, "Sort").also { pick(1) }
        // Sort item 1 is release date. The first pick sorts ascending, so game 4 leads; picking it
        // again reverses the direction, so game 2 leads.
        assertEquals("4", firstGameId())
        press(list, "Sort").also { pick(1) }
        assertEquals("2", firstGameId())

        val grid = list.findViewById<TiledGridView>(R.id.gridView)
        assertTrue(grid.adapter is GameGridAdapter)
        // The cart/box button switches the cells to box pictures. Cell 0 now holds game 2, the
        // first after the reversed sort, so it shows box_2.
        list.findViewById<View>(R.id.cartBoxButton).performClick()
        val cell = grid.adapter.getView(0, null, grid) as ImageView
        assertEquals(R.drawable.box_2, picture(cell))
        // The toggle replaces the grid adapter with a list adapter on the same TiledGridView.
        list.findViewById<View>(R.id.listGridToggleButton).performClick()
        assertTrue(grid.adapter is GameListAdapter)
        (grid.adapter as GameListAdapter).refreshData(listOf())
        // refreshData swaps the adapter's rows for the given list, so an empty list leaves no
        // rows.
        assertEquals(0, grid.adapter.count)

        list.findViewById<View>(R.id.searchButton).performClick()
        list.findViewById<EditText>(R.id.searchEditText).setText("me")
        // Search keeps the current filter's name in the title and counts only the titles that
        // match the typed text.
        assertEquals("All Games (2)", title.text)
        // Position 1 is counted among the search results, not the full list, so the click selects
        // game 7.
        grid.performItemClick(null, 1, 0)
        assertEquals(GameDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertEquals("7", prefs.getString("kSelectedGameId", ""))
    }

    @Test
    fun onlineTheListSendsTheRatingsAndPullsThePrices() {
        // The started server records each ratings upload. oldRatings.values.single() asserts there
        // was exactly one upload and gives its map of game id to rating.
        val server = StandIn.start()
        StandIn.online()
        prefs.edit().putFloat("Rating_2", 4.0f).apply()
        // Starting the list while online starts the update, and the 500 ms idle lets it finish.
        start(GameActivity::class.java).also { idle(500) }
        // behind the progress dialog, dismissed when done
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
        // The one upload carries the single stored rating, Rating_2 = 4.0, keyed by game id 2.
        assertEquals(mapOf(2 to 4.0), server.oldRatings.values.single())
        // data.php's price and the mean of the ratings sent, in place of the catalog's $150 and 1.0
        val action52 = MySQLiteHelper(app).getGameById("2")
        assertEquals(18.4f, action52.gamePriceCart)
        assertEquals(4.0f, action52.userRating)
        // A non-empty kLastDateUpdated shows the update ran and is what the next start checks.
        assertTrue(prefs.getString("kLastDateUpdated", "")!!.isNotEmpty())
    }

    @Test
    fun theNextUpdateWaitsForADayOnline() {
        val server = StandIn.start()
        prefs.edit().putFloat("Rating_6", 3.0f).apply()
        start(GameActivity::class.java).also { idle(500) }
        // Without StandIn.online(), the server receives nothing even though a rating is stored.
        assertTrue(server.oldRatings.isEmpty())

        StandIn.online()
        // kLastDateUpdated is written with this pattern. 23 hours ago gives no upload and 25 hours
        // ago gives one, which places the wait between the two, at a day.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
        val hour = 3600 * 1000L
        // 23 × 3,600,000 ms = 82,800,000 ms ago, less than a day (86,400,000 ms), so the list
        // skips the update.
        prefs.edit().putString("kLastDateUpdated", format.format(Date(System.currentTimeMillis() - 23 * hour))).apply()
        start(GameActivity::class.java).also { idle(500) }
        assertTrue(server.oldRatings.isEmpty())

        // 25 hours is 90,000,000 ms ago, past a day, so this start sends the stored Rating_6.
        prefs.edit().putString("kLastDateUpdated", format.format(Date(System.currentTimeMillis() - 25 * hour))).apply()
        start(GameActivity::class.java).also { idle(500) }
        assertEquals(mapOf(6 to 3.0), server.oldRatings.values.single())
    }

    @Test
    fun ratingSortsStartDescendingAndEachSortKeepsItsDirection() {
        val list = start(GameActivity::class.java)
        // Sort item 4, rating, starts descending, so game 5 leads. Picking it again flips it to
        // ascending, so game 5 ends the list.
        press(list, "Sort").also { pick(4) }
        assertEquals("5", firstGameId())
        press(list, "Sort").also { pick(4) }
        assertTrue(prefs.getString("kGameIds", "")!!.endsWith(";5;"))
        // Item 0 sorts by title, where game 1 leads. Going back to rating afterwards keeps
        // rating's last direction, ascending, instead of resetting it to descending.
        press(list, "Sort").also { pick(0) }
        assertEquals("1", firstGameId())
        press(list, "Sort").also { pick(4) }
        assertTrue(prefs.getString("kGameIds", "")!!.endsWith(";5;"))
    }

    @Test
    fun gameDetailShowsTheGameItsVariantsRatingAndNeighbours() {
        // Two Zelda carts and a wanted box build the collection line "2 Carts • Want Box".
        prefs.edit().putInt("Cart_5", 2).putInt("Box_5", -1).apply()
        // Position 4 in title order is The Legend of Zelda, game 5.
        val detail = openDetail(4)
        assertEquals("The Legend of Zelda", text(detail, R.id.titleTextView))
        assertEquals("Action-Adventure", text(detail, R.id.genreTextView))
        assertEquals("August 1987", text(detail, R.id.releaseDateTextView))
        assertEquals("Battery Save", text(detail, R.id.specialFeaturesTextView))
        assertEquals("2 Carts • Want Box", text(detail, R.id.collectionTextView))
        assertEquals("$20.00", text(detail, R.id.cartEstimatedValueTextView))
        assertEquals(R.drawable.rating_gold_small_5_0, picture(detail.findViewById(R.id.ratingImageView)))

        // the third cart is the second variant
        pager(detail, R.id.cartLinearLayout).setPageIndex(2)
        // The idle lets the screen's pager polling see the new page and refill the fields for that
        // variant.
        idle(1000)
        assertEquals("February 1986", text(detail, R.id.releaseDateTextView))
        assertEquals("Rare", text(detail, R.id.availabilityTextView))
        assertEquals("$10.00", text(detail, R.id.cartEstimatedValueTextView))
        // The two carts were stored under Cart_5, the base game's key, so this variant's own
        // counts are empty.
        assertEquals("Not Owned", text(detail, R.id.collectionTextView))

        detail.findViewById<View>(R.id.rateGameButton).performClick()
        // Setting the bar is enough. The change is written at once both to Rating_5 and to
        // GAME_MY_RATING in the GAME table, as the query below checks.
        detail.findViewById<RatingBar>(R.id.ratingBar).rating = 4.5f
        assertEquals(4.5f, prefs.getFloat("Rating_5", -1f))
        MySQLiteHelper(app).readableDatabase.rawQuery("SELECT GAME_MY_RATING FROM GAME WHERE GAME_ID = ?", arrayOf("5")).use {
            it.moveToFirst()
            assertEquals(4.5f, it.getFloat(0))
        }
        detail.findViewById<View>(R.id.completedSwitch).performClick()
        assertTrue(prefs.getBoolean("CompletedGame_5", false))

        // Next moves to the following game in the list's order: Mega Man 2 after Zelda.
        detail.findViewById<View>(R.id.nextButton).performClick()
        idle(1000)
        assertEquals("Mega Man 2", text(detail, R.id.titleTextView))
        press(detail, "Search Amazon ›")
        val browser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The search keywords are the title with "NES " in front, with spaces encoded as %20.
        assertTrue(browser.dataString!!.contains("keywords=NES%20Mega%20Man%202"))
        press(detail, "Close")
        assertEquals(MainActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // Close stores kAppMode 0 here, where the systems detail stores 2.
        assertEquals(0, prefs.getInt("kAppMode", -1))
    }

    @Test
    fun detailAndCollectionStopPollingTheirCartPagersOnceDestroyed() {
        val list = start(GameActivity::class.java)
        list.findViewById<TiledGridView>(R.id.gridView).performItemClick(null, 4, 0)
        // The screens are built directly rather than through next, so their controllers can be
        // paused, stopped and destroyed below.
        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        press(detail.get(), "Collection ›")
        val collection = Robolectric.buildActivity(GameCollectionActivity::class.java, shadowOf(detail.get()).nextStartedActivity).setup()
        idle(1000)
        collection.pause().stop().destroy()
        detail.pause().stop().destroy()
        idle(1000)
        // Duration.ZERO means nothing is left on the main looper, so neither destroyed screen
        // posts its pager check again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun reviewTipsAndGameGenieCodesOpenFromTheirRowsAndGoBack() {
        // Position 2 is Castlevania.
        val detail = openDetail(2)
        for ((label, type) in listOf("Review ›" to GameReviewActivity::class.java, "Tips & codes ›" to GameTipsCodesActivity::class.java,
                "Game Genie ›" to GameGenieActivity::class.java)) {
            press(detail, label)
            val screen = next(detail, type)
            // Only the review screen has a reviewTextView. For the tips and Game Genie screens the
            // HTML is taken from the WebView's last loadDataWithBaseURL call.
            val shown = (screen.findViewById<TextView?>(R.id.reviewTextView)?.text
                ?: shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data).toString()
            assertTrue(shown, shown.contains(mapOf(GameReviewActivity::class.java to "Simon Belmont climbs Dracula's castle.",
                GameTipsCodesActivity::class.java to "Whip the wall", GameGenieActivity::class.java to "<b>Infinite lives</b><br />SXXVVK")[type]!!))
            press(screen, "Back")
            // Back starts GameDetailActivity by an explicit intent, which each screen is checked
            // for here.
            assertEquals(GameDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun collectionCountsEachVariantWantedBelowZeroAndKeepsNotes() {
        val detail = openDetail(4)
        press(detail, "Collection ›")
        val collection = next(detail, GameCollectionActivity::class.java)
        val cart = collection.findViewById<TextView>(R.id.cartTextView)
        // Minus and plus are the third and fourth children of the row that holds the cart count,
        // so the test depends on that layout order.
        val (minus, plus) = (cart.parent as ViewGroup).let { it.getChildAt(2) to it.getChildAt(3) }
        plus.performClick()
        plus.performClick()
        // Two presses from 0 give 2, stored under the base game's key Cart_5.
        assertEquals("2", cart.text)
        assertEquals(2, prefs.getInt("Cart_5", 0))

        // the second cart is the first variant (id 2), counted under its own key
        pager(collection, R.id.cartLinearLayout).setPageIndex(1)
        idle(1000)
        assertEquals("0", cart.text)
        // Counts go below zero: the first press takes 0 to -1, shown as Wanted. The stored -1
        // after two presses shows the count stops there.
        minus.performClick()
        minus.performClick()
        assertEquals("Wanted", cart.text)
        assertEquals(-1, prefs.getInt("Cart_5_2", 0))

        press(collection, "Notes ›")
        val notes = next(collection, GameNotesActivity::class.java)
        notes.findViewById<EditText>(R.id.noteEditText).setText("Gray cart, label worn")
        // The note is stored as typed, under a key made from the game and the variant.
        assertEquals("Gray cart, label worn", prefs.getString("Cart_Note_5_2", ""))
        press(notes, "Back")
        assertEquals(GameCollectionActivity::class.java.name, shadowOf(notes).nextStartedActivity.component!!.className)

        // back on the detail screen: the same variant, its counts
        press(collection, "Back")
        // The detail opens on the variant last shown in the collection, whose -1 cart reads "Want
        // Cart".
        assertEquals("Want Cart", text(next(collection, GameDetailActivity::class.java), R.id.collectionTextView))
    }

    @Test
    fun galleryPagesTheCartsAndScreenshotsShowFullSize() {
        val detail = openDetail(4)
        val strip = detail.findViewById<GridView>(R.id.screenshotGridView)
        // Zelda has three screenshots, and the strip is sized at 150 per cell: 3 × 150 = 450.
        assertEquals(3, strip.adapter.count)
        assertEquals(3 * 150, strip.layoutParams.width)

        (pager(detail, R.id.cartLinearLayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val gallery = next(detail, GameGalleryActivity::class.java)
        val pages = pager(gallery, R.id.galleryLinearLayout)
        assertEquals(3, (pages.getChildAt(0) as ViewGroup).childCount)
        // Three pages, opened at index 2, the picture that was clicked.
        assertEquals(2, pages.pageIndex)
        press(gallery, "Close")
        assertEquals(GameDetailActivity::class.java.name, shadowOf(gallery).nextStartedActivity.component!!.className)

        // Clicking the second screenshot opens the full-size screen at page index 1, which shows
        // screen_5_2.
        strip.performItemClick(null, 1, 0)
        val screenshot = next(detail, GameScreenShotActivity::class.java)
        val shots = pager(screenshot, R.id.screenshotLinearLayout)
        assertEquals(1, shots.pageIndex)
        val second = (shots.getChildAt(0) as ViewGroup).getChildAt(1) as ImageView
        assertEquals(R.drawable.screen_5_2, picture(second))
        press(screenshot, "Close")
        assertEquals(GameDetailActivity::class.java.name, shadowOf(screenshot).nextStartedActivity.component!!.className)
    }
}
