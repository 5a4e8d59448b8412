/*
 * Checks which game ids Database.games() returns for preset and custom filters, using the bundled
 * shared-data.json and a cached user file, u.json, written before each test. setUp writes five
 * collection rows and five play states, then loads both into a Database with the network off.
 * ids() clears the custom filter preferences, writes the ones given and reads the list back, so
 * each test is a table of filter settings against the expected ids. Filter values are "id~label;"
 * entries; the collection status is a string of 20 ";"-joined flags built by status().
 */
package com.teldalia.ultimatenes.shared

import android.content.Context
import com.google.gson.Gson
import com.teldalia.ultimatenes.StandIn
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.UserData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The rules of Database.games() that the game filters rest on, on the bundled NES and SNES games. */
@RunWith(RobolectricTestRunner::class)
class DatabaseGamesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
    private lateinit var database: Database

    // Collection rows (loose, manual, box, complete, new), one field wanted and the next owned in turn
    private val rowGames = listOf(1, 3, 5, 6, 7)
    /**
     * -1 marks a field wanted and 1 marks it owned: row i wants field i and owns field i+1. Loose
     * is therefore wanted by game 1 and owned by game 7, whose row wraps round to the first field.
     */
    private val rows = listOf(listOf(-1, 1, 0, 0, 0), listOf(0, -1, 1, 0, 0), listOf(0, 0, -1, 1, 0), listOf(0, 0, 0, -1, 1), listOf(1, 0, 0, 0, -1))

    @Before
    fun setUp() {
        StandIn.offline()
        // Puts a copy of the bundled shared data in the app's files directory, beside the u.json
        // written below, before either update runs.
        app.assets.open("shared-data.json").use { input -> File(app.filesDir, "shared-data.json").outputStream().use { input.copyTo(it) } }
        // "nes" makes games() read the NES-suffixed filter keys; snesReadsItsOwnKeys switches this
        // to "snes".
        prefs.edit().putString("userId", "u").putString("selectedSystem", "nes").commit()
        // the app's cached user file: the rows above, and a play state each for 1942, Castlevania,
        // Zelda and Mega Man 2 (Metroid's all 0)
        val collection = rowGames.mapIndexed { i, id -> rows[i].let { Collection(id, "u", 1, 0, 0, 0, 0, 0, it[0], it[1], it[2], it[3], it[4], "") } }
        val playstate = listOf(Playstate(1, "u", 1, 0, 1, 0, 0), Playstate(3, "u", 1, 0, 0, 1, 0), Playstate(5, "u", 1, 1, 0, 0, 0),
            Playstate(6, "u", 1, 0, 0, 0, 1), Playstate(7, "u", 1, 0, 0, 0, 0))
        // The file is named after the userId "u" and holds one UserData with no ratings.
        File(app.filesDir, "u.json").writeText(Gson().toJson(listOf(UserData(collection, playstate, listOf()))))
        database = Database(app).apply { updateSharedData(true); updateUserData(true) }
    }

    /** The ids of the games listed with the given filter preferences (customFilter unless set). */
    private fun ids(vararg filters: Pair<String, String>, search: String = ""): List<Int> {
        val edit = prefs.edit()
        // Clears the custom keys from the previous call, so filters within one test don't add up.
        prefs.all.keys.filter { it.startsWith("customFilter") }.forEach { edit.remove(it) }
        edit.putString("gameFilter", "customFilter")
        // These are written after the default, so a "gameFilter" pair replaces customFilter, as
        // the preset test does.
        filters.forEach { edit.putString(it.first, it.second) }
        edit.commit()
        return database.games(search).map { it.gameId }
    }

    /**
     * Only the given index is "1". In these tests flag 1+3f means wanted and 2+3f owned for field
     * f (0 loose to 4 new), and 15+f means none; for example, owned manual is status(5).
     */
    private fun status(flag: Int) = (0..19).joinToString(";") { if (it == flag) "1" else "0" }

    @Test
    fun presetTypesSearchAndTheProfilesFullList() {
        assertEquals((1..9).toList(), ids("gameFilter" to "allGames"))
        assertEquals(listOf(1, 3, 4, 5, 6, 7), ids("gameFilter" to "allLicensedGames"))
        assertEquals(listOf(2, 9), ids("gameFilter" to "allUnlicensedGames"))
        // The search narrows the special/promo list down to game 8.
        assertEquals(listOf(8), ids("gameFilter" to "allSpecialPromoGames", search = "duck"))
        // the profile's list ignores the filter, in the query and after it
        assertEquals((1..9).toList(), ids("customFilterType" to "2~;", "customFilterGenreNES" to "3~;", search = "PROFILE-FORCE-ALL"))
    }

    @Test
    fun queryCategoriesMatchAnyEntryAndAllCategories() {
        // Entries within one category are ORed: games with either player mode match.
        assertEquals(listOf(1, 4, 8, 9), ids("customFilterNumberOfPlayersNES" to "2~2 Players Alternating;3~2 Players Simultaneous;"))
        assertEquals(listOf(2), ids("customFilterRating" to "0.0~;"))
        assertEquals(listOf(3, 5, 7), ids("customFilterReleaseDateYearNES" to "1987~1987;"))
        assertEquals(listOf(8), ids("customFilterType" to "4~Special/Promo;"))
        // the catalog's own availability id (Duck Hunt's 5), before games() renumbers it
        assertEquals(listOf(4), ids("customFilterAvailability" to "5~Very Common;"))
        // Separate categories are ANDed: one player and 1989 together leave only game 6.
        assertEquals(listOf(6), ids("customFilterNumberOfPlayersNES" to "1~;", "customFilterReleaseDateYearNES" to "1989~;"))
    }

    @Test
    fun regionMatchesTheGameOrAVariantAndExclusiveNeedsItsOnlyRegion() {
        // Region 11 finds Metroid only through its variant. The Exclusive entry then drops 3, 5
        // and 7, whose variants add a second region.
        assertEquals(listOf(7), ids("customFilterRegionNES" to "11~Australia;"))
        // Castlevania has a European variant, Zelda a Japanese one, Metroid an Australian one (id 11)
        assertEquals(listOf(1, 2, 4, 6, 8, 9), ids("customFilterRegionNES" to "1Exclusive~North America (Exclusives Only);"))
    }

    @Test
    fun idListCategoriesMatchAnyIdOfTheGameOrItsVariants() {
        assertEquals(listOf(3, 5, 7), ids("customFilterGenreNES" to "2~Action-Adventure;"))
        assertEquals(listOf(6, 7), ids("customFilterSpecialFeaturesNES" to "3~Password;"))
        assertEquals(listOf(7), ids("customFilterPublisherNES" to "6~Mattel;"))
        assertEquals(listOf(4, 7, 8), ids("customFilterDeveloperNES" to "1~Nintendo R&D1;"))
        // Id-list categories combine the same way: genre 2 (3, 5, 7) and feature 3 (6, 7) leave 7.
        assertEquals(listOf(7), ids("customFilterGenreNES" to "2~;", "customFilterSpecialFeaturesNES" to "3~;"))
    }

    @Test
    fun playstateReadsEachStateOfTheGamesEntry() {
        // Each state finds the one game whose play state sets it; Metroid (7), all zeros, is never
        // listed.
        mapOf("PlayLater" to 1, "Playing" to 3, "Played" to 5, "Completed" to 6).forEach { (state, id) ->
            assertEquals(state, listOf(id), ids("customFilterPlaystate" to "$state~;"))
        }
    }

    @Test
    fun collectionStatusReadsEachFieldWantedOwnedOrNone() {
        // For example, field 1 (manual) is wanted by game 3 and owned by game 1; none gives the
        // other seven games.
        for (field in 0..4) {
            val wanted = rowGames[field]
            val owned = rowGames[(field + 4) % 5]
            assertEquals(listOf(wanted), ids("customFilterCollectionStatus" to status(1 + 3 * field)))
            assertEquals(listOf(owned), ids("customFilterCollectionStatus" to status(2 + 3 * field)))
            // none: the rows with 0 in that field, and the games with no row
            assertEquals((1..9).filter { it != wanted && it != owned }, ids("customFilterCollectionStatus" to status(15 + field)))
        }
    }

    @Test
    fun withoutUserDataOnlyTheNoneFlagsKeepGames() {
        // Rebuilt from shared data alone, so no collection row or play state is loaded.
        database = Database(app).apply { updateSharedData(true) }
        // With no rows, "none" for the new field keeps every game, while "owned new" and any play
        // state keep none.
        assertEquals((1..9).toList(), ids("customFilterCollectionStatus" to status(19)))
        assertEquals(listOf<Int>(), ids("customFilterCollectionStatus" to status(14)))
        assertEquals(listOf<Int>(), ids("customFilterPlaystate" to "Playing~;"))
    }

    @Test
    fun snesReadsItsOwnKeys() {
        // SNES games are numbered from 10001, and only the SNES-suffixed keys apply after this
        // switch.
        prefs.edit().putString("selectedSystem", "snes").commit()
        assertEquals(listOf(10002, 10004), ids("customFilterNumberOfPlayersSNES" to "3~;"))
        assertEquals(listOf(10003, 10005), ids("customFilterReleaseDateYearSNES" to "1991~;"))
        assertEquals(listOf(10005), ids("customFilterRegionSNES" to "2~;"))
        assertEquals(listOf(10004), ids("customFilterGenreSNES" to "5~;"))
        assertEquals(listOf(10001, 10002, 10003, 10005, 10006), ids("customFilterSpecialFeaturesSNES" to "1~;"))
        assertEquals(listOf(10004), ids("customFilterPublisherSNES" to "3~;"))
        assertEquals(listOf(10006), ids("customFilterDeveloperSNES" to "2~;"))
    }
}
