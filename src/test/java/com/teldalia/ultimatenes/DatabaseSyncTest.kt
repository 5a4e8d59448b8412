/*
 * Checks Database and Service against the StandIn server without any screen, apart from the final
 * list check. Shared data is downloaded online, written to a cache file and read back from that
 * file by a new Database once offline. Downloads that fail still raise their completion flags and
 * leave the user data empty. Rows uploaded through Service come back through Database's user-data
 * download and then drive the list's collection filter from the cached file. setUp starts the
 * server online, tearDown stops it, and each test switches offline or stops the server itself to
 * reach the other paths.
 */
package com.teldalia.ultimatenes

import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DatabaseSyncTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file the app uses, so tests can set and read its flags
     * directly.
     */
    private val preferences = app.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.online()
    }

    @After
    fun tearDown() = StandIn.stop()

    @Test
    fun sharedDataDownloadsOnlineAndIsReadFromTheCacheOffline() {
        val database = Database(app)
        // The download runs in the background, so the test waits for both the filled list and the
        // completion flag before reading a price.
        database.updateSharedData(false)
        StandIn.waitFor { database.sharedData.isNotEmpty() && database.sharedDataDownloadComplete }
        // the stand-in's price (the bundled file says 11.25) and its cache
        assertEquals(14.5, database.sharedDataWithGameId(1).priceLoose, 0.0)
        // The downloaded price must also have reached the cache file that an offline start reads.
        assertTrue(File(app.filesDir, "shared-data.json").readText().contains("14.5"))

        StandIn.offline()
        // A new instance has no data in memory, so the 14.5 it reports can only come from the
        // cache file.
        val offline = Database(app)
        offline.updateSharedData(false)
        assertEquals(14.5, offline.sharedDataWithGameId(1).priceLoose, 0.0)
    }

    @Test
    fun downloadsThatFailStillEndAndKeepWhatWasThere() {
        StandIn.server!!.stop() // the setting still points at it
        // The flag is cleared first so the wait can only pass once the failed download sets it
        // again.
        preferences.edit().putBoolean("userDataUpdateCompleted", false).commit()
        val database = Database(app)
        database.updateUserData(false)
        database.updateSharedData(false)
        StandIn.waitFor { preferences.getBoolean("userDataUpdateCompleted", false) && database.sharedDataDownloadComplete }
        // A failed user-data download leaves the list empty instead of filling it with partial
        // data.
        assertTrue(database.userData.isEmpty())
        // a later call downloads again
        StandIn.start()
        // After the restart the same instance downloads again, which shows that the earlier
        // failure did not stop later calls.
        database.updateSharedData(false)
        StandIn.waitFor { database.sharedDataDownloadComplete && database.sharedData.isNotEmpty() }
        assertEquals(14.5, database.sharedDataWithGameId(1).priceLoose, 0.0)
    }

    @Test
    fun userDataDownloadShowsWhatTheStandInKeeps() {
        preferences.edit().putString("userId", "NA-test").commit()
        val service = Service(app)
        // These uploads go to the server under "NA-test", the userId just stored, so the download
        // below returns them.
        service.updateCollection(Collection(2, "NA-test", 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, "boxed"))
        service.updatePlaystate(Playstate(2, "NA-test", 1, 1, 0, 0, 1))
        service.updateRating(Rating(2, "NA-test", 1, 4.5))

        val database = Database(app)
        database.updateUserData(false)
        StandIn.waitFor { preferences.getBoolean("userDataUpdateCompleted", false) }
        // The lookups return nullable lists, and single() also checks that game 2 has exactly one
        // row of each kind.
        assertEquals("boxed", database.userDataCollectionWithGameId(2)!!.single().notes)
        assertEquals(1, database.userDataPlaystateWithGameId(2)!!.single().completed)
        assertEquals(4.5, database.userDataRatingsWithGameId(2)!!.single().value, 0.0)

        // the game list's "My collection" filter, from the cached user file
        StandIn.offline()
        // The filter is set before the activity is built, so the first list already uses it and
        // counts only game 2.
        preferences.edit().putString("gameFilter", "myCollection").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling 200 ms gives the list time to load before its total is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("1 Games", activity.findViewById<TextView>(R.id.totalTextView).text.toString())
    }
}
