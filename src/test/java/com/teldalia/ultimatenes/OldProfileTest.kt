/*
 * Drives the Profile and Info screens under Robolectric and reads their HTML from the WebView's
 * last loadDataWithBaseURL call. Tests seed counts in kUserDefaults and check the summary table,
 * the values and the listed prices. They press a button of the oldProfileBar row (child 0
 * refreshes, child 1 clears) and answer the confirmation through dialogButton. StandIn.offline()
 * runs before each test, and the one online test starts a server and stops it itself.
 */
package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.teldalia.ultimatenes.Info.InfoActivity
import com.teldalia.ultimatenes.OldScreens.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.teldalia.ultimatenes.Profile.ProfileActivity as OldProfileActivity

/** The older version's Profile and Info screens, each started by an explicit intent. */
@RunWith(RobolectricTestRunner::class)
class OldProfileTest {

    /**
     * The screens and these tests share the kUserDefaults preferences, read and written directly
     * here.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE)

    @Before
    fun offline() = StandIn.offline()

    /** The page, loaded with a base URL: loadData would end it at the first '#' of its colours. */
    private fun page(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    /**
     * Clicks a button of the latest AlertDialog, such as BUTTON_POSITIVE. The 1500 ms idle lets
     * the chosen action run, along with any dialog or page reload it leads to, before the asserts.
     */
    private fun dialogButton(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    }

    @Test
    fun profileSummarisesTheCollectionAndClearsIt() {
        // two loose Castlevania carts, one boxed Zelda, a manual, a wanted cart and a cart note
        prefs.edit().putInt("Cart_3", 2).putInt("Complete_5", 1).putInt("Manual_3", 1).putInt("Cart_6", -1)
            .putString("Cart_Note_3", "Label torn").apply()
        val profile = start(OldProfileActivity::class.java)
        val summary = page(profile)
        assertTrue(summary.contains("<td align=center>2</td><td align=center>1</td><td align=center>0</td><td align=center>1</td><td align=center>0</td>"))
        assertTrue(summary.contains("<b>Total Value of Collection</b><br />$130.00"))
        assertTrue(summary.contains("Castlevania • $25.00"))
        assertTrue(summary.contains("The Legend of Zelda • $80.00"))

        // Child 1 of the bar clears the collection once the dialog is confirmed.
        profile.findViewById<View>(R.id.oldProfileBar).let { (it as android.view.ViewGroup).getChildAt(1) }.performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // With the counts cleared, the page reloads showing a total of $0.00.
        assertTrue(page(profile).contains("<b>Total Value of Collection</b><br />$0.00"))
        // Of the item keys (those with '_', leaving out the k-prefixed settings), only Cart_Note_3
        // remains, so clearing removes counts but keeps notes.
        assertEquals(setOf("Cart_Note_3"), prefs.all.keys.filter { it.contains("_") && !it.startsWith("k") }.toSet())
    }

    @Test
    fun profileClosesTheCursorOfEachPriceItLooksUp() {
        prefs.edit().putInt("Cart_3", 2).putInt("Complete_5", 1).apply()
        start(OldProfileActivity::class.java)
        // ShadowCloseGuard collects errors for resources released without being closed. Any such
        // error whose stack passes through priceForType would point to a price cursor left open.
        assertEquals(listOf<Throwable>(), ShadowCloseGuard.getErrors().filter { error -> error.stackTrace.any { it.methodName == "priceForType" } })
    }

    @Test
    fun refreshOfflineExplainsAndSendsNothing() {
        val profile = start(OldProfileActivity::class.java)
        // Child 0 of the bar refreshes. Offline, confirming it shows another dialog instead of
        // updating, and kLastDateUpdated stays unset.
        profile.findViewById<View>(R.id.oldProfileBar).let { (it as android.view.ViewGroup).getChildAt(0) }.performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(prefs.contains("kLastDateUpdated"))
    }

    @Test
    fun refreshSendsTheRatingsAndPullsThePricesFromTheServer() {
        val server = StandIn.start()
        StandIn.online()
        try {
            prefs.edit().putInt("Cart_3", 1).putFloat("Rating_3", 4.5f).apply()
            val profile = start(OldProfileActivity::class.java)
            profile.findViewById<View>(R.id.oldProfileBar).let { (it as android.view.ViewGroup).getChildAt(0) }.performClick()
            dialogButton(DialogInterface.BUTTON_POSITIVE)
            // The single upload maps game 3 to its stored rating, 4.5.
            assertEquals(4.5, server.oldRatings.values.single()[3])
            assertTrue(prefs.contains("kLastDateUpdated"))
            // the stand-in's loose price for Castlevania
            assertTrue(page(profile).contains("<b>Total Value of Collection</b><br />$22.30"))
        } finally {
            // This class has no @After, so the server is stopped here even when an assert fails.
            StandIn.stop()
        }
    }

    @Test
    fun bothProfileScreensShareOneLayoutAndShowOnlyTheirOwnControls() {
        val old = start(OldProfileActivity::class.java)
        assertTrue(old.findViewById<View>(R.id.oldProfileBar).isShown)
        // The current profile's topFrameLayout is in the same layout but hidden on this screen.
        assertFalse(old.findViewById<View>(R.id.topFrameLayout).isShown)
        start(MainActivity::class.java) // the current profile opens over the main screen
        val current = start(ProfileActivity::class.java)
        assertFalse(current.findViewById<View>(R.id.oldProfileBar).isShown)
    }

    @Test
    fun infoShowsTheAboutPage() {
        // The Info screen loads its about page into the same WebView, read the same way.
        assertTrue(page(start(InfoActivity::class.java)).contains("Like the app?"))
    }
}
