/*
 * Exercises the game search summary, each of its filter editors and the filtering done by
 * MySQLiteHelper.allGames in list mode 5. Editors write filters straight into the "kUserDefaults"
 * preferences as soon as a row or button is pressed. Id sets are stored as "|id|;" strings, and
 * each of the collection, rating type and completed settings is stored as an int, with booleans
 * and floats for the rest. The summary reads those filters each time it is started. That is why
 * back returns a freshly started summary rather than the editor's caller. search writes filters
 * and list mode 5 and then queries the database. Filters written by one search call stay in force
 * for the next within a test.
 */
package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TableRow
import com.teldalia.ultimatenes.Core.MySQLiteHelper
import com.teldalia.ultimatenes.Games.GameActivity
import com.teldalia.ultimatenes.Games.GameSearchActivity
import com.teldalia.ultimatenes.Games.GameSearchAvailabilityActivity
import com.teldalia.ultimatenes.Games.GameSearchCollectionStatusActivity
import com.teldalia.ultimatenes.Games.GameSearchCompletedActivity
import com.teldalia.ultimatenes.Games.GameSearchDeveloperActivity
import com.teldalia.ultimatenes.Games.GameSearchGenreActivity
import com.teldalia.ultimatenes.Games.GameSearchNumberOfPlayersActivity
import com.teldalia.ultimatenes.Games.GameSearchPriceActivity
import com.teldalia.ultimatenes.Games.GameSearchPublisherActivity
import com.teldalia.ultimatenes.Games.GameSearchRatingActivity
import com.teldalia.ultimatenes.Games.GameSearchSpecialFeatureActivity
import com.teldalia.ultimatenes.Games.GameSearchTypeActivity
import com.teldalia.ultimatenes.Games.GameSearchYearActivity
import com.teldalia.ultimatenes.OldScreens.label
import com.teldalia.ultimatenes.OldScreens.next
import com.teldalia.ultimatenes.OldScreens.press
import com.teldalia.ultimatenes.OldScreens.start
import com.teldalia.ultimatenes.OldScreens.text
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
import org.robolectric.shadows.ShadowPopupMenu

/** The older version's game search: its summary, its twelve editors and the search rules of getAllGames. */
@RunWith(RobolectricTestRunner::class)
class OldGameSearchTest {

    /**
     * Seeded filters and collection counts go in here, and the tests read back the values the
     * screens write, so the key names must match the screens'.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE)

    /**
     * Runs before every test, ahead of any activity start.
     */
    @Before
    fun offline() = StandIn.offline()

    /** Whether the row showing [label] shows its checkmark (the last image but the spacer). */
    private fun checked(activity: Activity, label: String): Boolean {
        // The label's TableRow holds the checkmark as its second-to-last child, just before the
        // spacer. Alpha exactly 1f counts as checked, and any other value counts as unchecked.
        val row = label(activity, label).parent as TableRow
        return row.getChildAt(row.childCount - 2).alpha == 1f
    }

    /** The editor that the summary's row [row] opens. */
    private fun <T : Activity> open(row: String, type: Class<T>): T =
        start(GameSearchActivity::class.java).let { summary -> press(summary, row); next(summary, type) }

    /** The summary that the editor's Back returns to: the editor finishes, and the summary reads the filters on resuming. */
    private fun back(editor: Activity): GameSearchActivity {
        // Back must finish the editor without starting anything. The summary that then starts
        // rebuilds its texts from the stored filters.
        press(editor, "Back")
        assertTrue(editor.isFinishing)
        assertEquals(null, shadowOf(editor).nextStartedActivity)
        return start(GameSearchActivity::class.java)
    }

    @Test
    fun summaryShowsEachFilterAndItsCountAndResetAllClearsThem() {
        // Six filters are set here: box, genre, developer, rating, completed and cart price. Year
        // is left unset, which is why the title reads (6).
        prefs.edit().putInt("kFilterCollectionBox", 2).putString("kFilterGenreIDs", "|3|;").putString("kFilterDeveloperIDs", "|3|;|4|;")
            .putString("kFilterRatingValues", "|1|;").putInt("kFilterRatingType", 1).putInt("kFilterCompletedGame", 2)
            .putBoolean("kFilterCartPriceEnabled", true).putFloat("kFilterCartPrice", 25f).apply()
        val summary = start(GameSearchActivity::class.java)
        val shown = listOf(R.id.collectionStatusTextView, R.id.genreTextView, R.id.developerTextView, R.id.ratingTextView,
            R.id.completedTextView, R.id.priceTextView, R.id.yearTextView)
        // Two developer ids show as "Multiple". Rating value 1 with type 1 shows as "4.5 (My
        // Rating)", completed 2 shows as "No", and an enabled cart price with no maximum flag
        // shows as "$25+ Cart".
        assertEquals(listOf("Own Box", "Puzzle", "Multiple", "4.5 (My Rating)", "No", "$25+ Cart", "Any"), shown.map { text(summary, it) })
        assertEquals("Game Search (6)", text(summary, R.id.gameSearchTitleTextView))

        // Reset stores empty strings and false rather than removing keys, so the developer ids
        // read back as "" and not as null.
        press(summary, "Reset All Filters")
        assertEquals(List(shown.size) { "Any" }, shown.map { text(summary, it) })
        // With no filter active, the title drops its count.
        assertEquals("Game Search", text(summary, R.id.gameSearchTitleTextView))
        assertEquals("", prefs.getString("kFilterDeveloperIDs", null))
        assertFalse(prefs.getBoolean("kFilterCartPriceEnabled", true))
        assertEquals("Game Search", text(start(GameSearchActivity::class.java), R.id.gameSearchTitleTextView))
    }

    @Test
    fun doneListsTheSearchResultsInTheOlderGameList() {
        // With only year 1987 chosen, the search keeps games 3, 5 and 7.
        prefs.edit().putString("kFilterYears", "|1987|;").apply()
        // This list is already open before Done, to check that it picks up the new mode when
        // resumed.
        val open = Robolectric.buildActivity(GameActivity::class.java).setup()
        val summary = start(GameSearchActivity::class.java)
        press(summary, "Done")
        // Done starts the main screen with list mode 5 (search results) and app mode 0.
        assertEquals(MainActivity::class.java.name, shadowOf(summary).nextStartedActivity.component!!.className)
        assertEquals(5, prefs.getInt("kGameListFilterMode", 0))
        assertEquals(0, prefs.getInt("kAppMode", -1))
        // the list that was open lists them when it comes back
        assertEquals("Search Results (3)", open.pause().resume().get().findViewById<Button>(R.id.topMenuButton).text)

        val list = start(GameActivity::class.java)
        assertEquals("Search Results (3)", list.findViewById<Button>(R.id.topMenuButton).text)
        assertEquals("3;5;7;", prefs.getString("kGameIds", ""))
    }

    @Test
    fun cancelRestoresTheListsPreviousFilter() {
        // Game 5's cart is wanted, so the Wanted List shows one game.
        prefs.edit().putInt("Cart_5", -1).apply()
        val list = start(GameActivity::class.java)
        val title = list.findViewById<Button>(R.id.topMenuButton)
        // Position 2 sets the Wanted List mode (3), and position 4 then opens the search.
        for (item in listOf(2, 4)) {  // Wanted List, then Search
            title.performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.let { it.performIdentifierAction(it.getItem(item).itemId, 0) }
        }
        val summary = next(list, GameSearchActivity::class.java)
        press(summary, "Cancel")
        assertEquals(MainActivity::class.java.name, shadowOf(summary).nextStartedActivity.component!!.className)
        // Cancel restores mode 3, the mode that was in force before Search was chosen.
        assertEquals(3, prefs.getInt("kGameListFilterMode", 0))
        assertEquals("Wanted List (1)", start(GameActivity::class.java).findViewById<Button>(R.id.topMenuButton).text)
    }

    @Test
    fun collectionEditorStoresAnyWantOrOwnPerPart() {
        val editor = open("Collection ›", GameSearchCollectionStatusActivity::class.java)
        // Cart Want stores 1. Box is pressed Own and then Any, so it ends at 0.
        for (id in listOf(R.id.cartWantButton, R.id.boxOwnButton, R.id.boxAnyButton)) editor.findViewById<View>(id).performClick()
        assertEquals(1, prefs.getInt("kFilterCollectionCart", -1))
        assertEquals(0, prefs.getInt("kFilterCollectionBox", -1))
        val summary = back(editor)
        assertEquals("Want Cart", text(summary, R.id.collectionStatusTextView))
        // Only the cart part is active, so the title counts one filter.
        assertEquals("Game Search (1)", text(summary, R.id.gameSearchTitleTextView))
    }

    @Test
    fun genreEditorTogglesGenresAndMatchesAnyOrAll() {
        val editor = open("Genre ›", GameSearchGenreActivity::class.java)
        // Platformer is tapped twice, so it is added and then removed, leaving only Puzzle (id 3).
        // Match All sets the any/all flag to true.
        press(editor, "Platformer", "Puzzle", "Platformer", "Match All")
        assertEquals("|3|;", prefs.getString("kFilterGenreIDs", ""))
        assertTrue(prefs.getBoolean("kFilterGenreAnyAll", false))
        assertTrue(checked(editor, "Puzzle"))
        assertFalse(checked(editor, "Platformer"))
        assertEquals("Puzzle", text(back(editor), R.id.genreTextView))
    }

    @Test
    fun playersEditorStoresPlayerModes() {
        val editor = open("Players ›", GameSearchNumberOfPlayersActivity::class.java)
        // 1 Player is toggled off again, leaving only id 3.
        press(editor, "1 Player", "2 Players Simultaneous", "1 Player")
        assertEquals("|3|;", prefs.getString("kFilterPlayerModeIDs", ""))
        assertFalse(checked(editor, "1 Player"))
        assertEquals("2 Players Simultaneous", text(back(editor), R.id.numberOfPlayersTextView))
    }

    @Test
    fun ratingEditorStoresRatingsAndTheirKind() {
        val editor = open("Rating ›", GameSearchRatingActivity::class.java)
        // The user rating button sets rating type 2.
        editor.findViewById<View>(R.id.userRatingButton).performClick()
        // 4.0 is value 2, and 3.5 is tapped twice, so it cancels out.
        press(editor, "4.0", "3.5", "3.5")
        assertEquals(2, prefs.getInt("kFilterRatingType", -1))
        assertEquals("|2|;", prefs.getString("kFilterRatingValues", ""))
        assertTrue(checked(editor, "4.0"))
        assertEquals("4.0 (User Rating)", text(back(editor), R.id.ratingTextView))
    }

    @Test
    fun completedEditorChecksYesOrNoAndClearsOnASecondTap() {
        val editor = open("Completed ›", GameSearchCompletedActivity::class.java)
        // Yes stores 1 and checks only the Yes row.
        press(editor, "Yes")
        assertEquals(1, prefs.getInt("kFilterCompletedGame", -1))
        assertEquals(listOf(true, false), listOf(checked(editor, "Yes"), checked(editor, "No")))
        // No stores 2 on the first tap and clears to 0 on the second, which unchecks both rows.
        press(editor, "No", "No")
        assertEquals(0, prefs.getInt("kFilterCompletedGame", -1))
        assertEquals(listOf(false, false), listOf(checked(editor, "Yes"), checked(editor, "No")))
        // A final No stores 2 again, which the summary shows as "No".
        press(editor, "No")
        assertEquals("No", text(back(editor), R.id.completedTextView))
    }

    @Test
    fun developerEditorStoresDevelopers() {
        val editor = open("Developer ›", GameSearchDeveloperActivity::class.java)
        // Capcom is added and removed, leaving Konami (id 4).
        press(editor, "Capcom", "Konami", "Capcom")
        assertEquals("|4|;", prefs.getString("kFilterDeveloperIDs", ""))
        assertFalse(checked(editor, "Capcom"))
        assertEquals("Konami", text(back(editor), R.id.developerTextView))
    }

    @Test
    fun publisherEditorStoresPublishers() {
        val editor = open("Publisher ›", GameSearchPublisherActivity::class.java)
        // Ids are kept in tap order: Nintendo 1, then Tengen 4. Two publishers show as "Multiple".
        press(editor, "Nintendo", "Tengen")
        assertEquals("|1|;|4|;", prefs.getString("kFilterPublisherIDs", ""))
        assertTrue(checked(editor, "Tengen"))
        assertEquals("Multiple", text(back(editor), R.id.publisherTextView))
    }

    @Test
    fun specialFeatureEditorStoresFeatures() {
        val editor = open("Feature ›", GameSearchSpecialFeatureActivity::class.java)
        press(editor, "Zapper")
        assertEquals("|2|;", prefs.getString("kFilterSpecialFeatureIDs", ""))
        assertTrue(checked(editor, "Zapper"))
        assertEquals("Zapper", text(back(editor), R.id.specialFeatureTextView))
    }

    @Test
    fun yearEditorStoresYears() {
        val editor = open("Year ›", GameSearchYearActivity::class.java)
        // Years are stored as the year itself, not as a row id.
        press(editor, "1985", "1987", "1985")
        assertEquals("|1987|;", prefs.getString("kFilterYears", ""))
        assertFalse(checked(editor, "1985"))
        assertEquals("1987", text(back(editor), R.id.yearTextView))
    }

    @Test
    fun typeEditorStoresTypes() {
        val editor = open("Type ›", GameSearchTypeActivity::class.java)
        press(editor, "Unlicensed")
        assertEquals("|2|;", prefs.getString("kFilterTypeIDs", ""))
        assertTrue(checked(editor, "Unlicensed"))
        assertEquals("Unlicensed", text(back(editor), R.id.typeTextView))
    }

    @Test
    fun availabilityEditorChecksAndUnchecksItsRows() {
        val editor = open("Availability ›", GameSearchAvailabilityActivity::class.java)
        press(editor, "Rare", "Common", "Rare")
        assertEquals("|2|;", prefs.getString("kFilterAvailabilityIDs", ""))
        assertEquals(listOf(false, true), listOf(checked(editor, "Rare"), checked(editor, "Common")))
        assertEquals("Common", text(back(editor), R.id.availabilityTextView))
    }

    @Test
    fun priceEditorSwitchesStepsAndChoosesMinOrMax() {
        val editor = open("Price ›", GameSearchPriceActivity::class.java)
        // These are the CIB minus button and the cart plus button. Plus stays disabled until the
        // cart switch turns the cart price on.
        val (minus, plus) = editor.findViewById<View>(R.id.cibMinusButton) to editor.findViewById<View>(R.id.cartPlusButton)
        assertFalse(plus.isEnabled)
        editor.findViewById<View>(R.id.cartSwitch).performClick()
        assertTrue(prefs.getBoolean("kFilterCartPriceEnabled", false))
        // Two plus steps bring the cart price to $10.
        repeat(2) { plus.performClick() }
        // Maximum sets the min/max flag to true. The value then reads as "$10-" on the summary,
        // and CIB's minus stays disabled because CIB is still off.
        press(editor, "Maximum")
        assertEquals(10f, prefs.getFloat("kFilterCartPrice", 0f))
        assertTrue(prefs.getBoolean("kFilterPriceMinMax", false))
        assertEquals("$10", text(editor, R.id.cartTextView))
        assertFalse(minus.isEnabled)
        assertEquals("$10- Cart", text(back(editor), R.id.priceTextView))
    }

    /** The ids of the games that getAllGames lists in search mode (5), in title order, once [filters] are stored. */
    private fun search(vararg filters: Pair<String, Any>): List<Int> {
        // Values of any type other than the four listed fall through the when unwritten. Earlier
        // filters are not cleared, so each call adds to whatever the test has already stored.
        prefs.edit().apply {
            putInt("kGameListFilterMode", 5)
            for ((key, value) in filters) when (value) {
                is Int -> putInt(key, value)
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
            }
        }.apply()
        // A new helper is built for each call, so the query sees the filters just stored. Each
        // game is reduced to its id.
        return MySQLiteHelper(app).allGames.map { it.gameId }
    }

    @Test
    fun collectionFilterKeepsOwnedOrWantedPartsOfTheGameAndItsVariants() {
        // an owned Castlevania cart, a wanted cart of Zelda's gray variant, two Mega Man 2 boxes
        prefs.edit().putInt("Cart_3", 1).putInt("Cart_5_2", -1).putInt("Box_6", 2).apply()
        assertEquals(listOf(3), search("kFilterCollectionCart" to 2))
        assertEquals(listOf(5), search("kFilterCollectionCart" to 1))
        // Cart is set back to 0 (any) here, because the earlier cart filter would otherwise still
        // apply.
        assertEquals(listOf(6), search("kFilterCollectionCart" to 0, "kFilterCollectionBox" to 2))
        // The box filter of 2 from the line above is still in force. No game has both an owned
        // cart and an owned box, so the list is empty.
        assertEquals(listOf<Int>(), search("kFilterCollectionCart" to 2))
    }

    @Test
    fun genreFilterMatchesAnyChosenGenreOrExactlyAll() {
        // With Any, a game with genre 1 or genre 2 passes.
        assertEquals(listOf(3, 5, 6, 7, 8), search("kFilterGenreIDs" to "|1|;|2|;"))
        // The genre ids from the line above stay stored. Match All keeps only games 3 and 7, which
        // have both genres.
        assertEquals(listOf(3, 7), search("kFilterGenreAnyAll" to true))
    }

    @Test
    fun eachListFilterKeepsGamesWithAnyChosenIdAndGamesMustPassEveryFilter() {
        // Each pair is one filter key and its "|id|;" value, followed by the ids expected when
        // that filter stands alone.
        for ((filter, games) in listOf("kFilterPlayerModeIDs" to "|3|;" to listOf(1, 9), "kFilterDeveloperIDs" to "|1|;|3|;" to listOf(1, 4, 6, 7, 8),
                "kFilterPublisherIDs" to "|3|;" to listOf(3), "kFilterSpecialFeatureIDs" to "|2|;" to listOf(4, 8),
                "kFilterYears" to "|1985|;|1991|;" to listOf(2, 4), "kFilterTypeIDs" to "|4|;" to listOf(8), "kFilterAvailabilityIDs" to "|3|;" to listOf(3, 6))) {
            assertEquals(filter.first, games, search(filter))
            // Storing "" clears that filter before the next one is tried.
            search(filter.first to "")
        }
        // Feature 2 keeps games 4 and 8, and year 1985 keeps games 2 and 4. Only game 4 passes
        // both.
        assertEquals(listOf(4), search("kFilterSpecialFeatureIDs" to "|2|;", "kFilterYears" to "|1985|;"))
    }

    @Test
    fun ratingAndCompletedFiltersCompareTheChosenKind() {
        // With the rating type left unset, rating value 2 keeps games 3, 7 and 9.
        assertEquals(listOf(3, 7, 9), search("kFilterRatingValues" to "|2|;"))
        // Adding value 10 widens the list, because a game passes if it matches any chosen rating.
        assertEquals(listOf(2, 3, 7, 8, 9), search("kFilterRatingValues" to "|2|;|10|;"))
        // Type 2 compares the user rating instead, which keeps only games 7 and 9.
        assertEquals(listOf(7, 9), search("kFilterRatingValues" to "|2|;", "kFilterRatingType" to 2))

        prefs.edit().putBoolean("CompletedGame_5", true).apply()
        // The rating filter is cleared first, so only the completed filter applies. Completed 1
        // keeps game 5, the one marked completed.
        assertEquals(listOf(5), search("kFilterRatingValues" to "", "kFilterCompletedGame" to 1))
        // Completed 2 keeps every game except game 5.
        assertEquals(listOf(1, 2, 3, 4, 6, 7, 8, 9), search("kFilterCompletedGame" to 2))
    }

    @Test
    fun priceFiltersAreMinimaOrMaximaAndEachEnabledOneMustHold() {
        // With the min/max flag unset, $20 is a minimum on the cart price.
        assertEquals(listOf(2, 3, 5, 6, 9), search("kFilterCartPriceEnabled" to true, "kFilterCartPrice" to 20f))
        // The $20 cart price stays enabled. Setting the flag turns it into a maximum.
        assertEquals(listOf(1, 4, 5, 7, 8), search("kFilterPriceMinMax" to true))
        // carts at most $5 and new at most $150: not 1942, whose cart is $6.50
        assertEquals(listOf(4, 8), search("kFilterCartPrice" to 5f, "kFilterNewPriceEnabled" to true, "kFilterNewPrice" to 150f))
    }
}
