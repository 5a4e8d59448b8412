/*
 * Opens PurchaseActivity the way a locked game's tap does, by posting "Purchase" through the games
 * page's bridge on MainActivity. It checks the screen's texts and colours, the purchase and
 * restore buttons, and the store callback. MainActivity is built offline before each test. The
 * only successful purchase is the one fed directly to onPurchasesUpdated, after which paidNES is
 * set, the game list reloads and the server's paid row for the device changes.
 */
package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    private lateinit var main: MainActivity

    @Before
    fun openMainScreen() {
        StandIn.start()
        StandIn.offline()
        // Built offline, so MainActivity starts no downloads of its own while the tests run.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @After
    fun stopStandIn() = StandIn.stop()

    private fun prefs() = main.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

    /** A locked game's tap posts "Purchase" from the page; MainActivity starts the screen. */
    private fun openPurchase(): PurchaseActivity {
        val bridge = shadowOf(main.findViewById<WebView>(R.id.gamesWebView)).getJavascriptInterface("appInterface")
        // A plain thread, joined at once, posts the page's message; the main looper then runs what
        // postMessage queued.
        val thread = Thread { bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, "Purchase") }
        thread.start()
        thread.join()
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent is consumed here, so each test builds exactly one PurchaseActivity
        // from it.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
    }

    private fun tap(activity: PurchaseActivity, id: Int) {
        val view = activity.findViewById<android.view.View>(id)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Touch events come first, then performClick, so a view listening for either one reacts.
        view.performClick()
    }

    @Test
    fun showsTheLibraryWithItsPriceInTheSystemColours() {
        val activity = openPurchase()
        // The price text comes from BillingClient.LIBRARY_PRICE, so the assertion holds whatever
        // that value is.
        assertEquals("Purchase ${BillingClient.LIBRARY_PRICE} / Lifetime", activity.findViewById<Button>(R.id.purchaseButton).text)
        assertEquals("NES Library", activity.findViewById<android.widget.TextView>(R.id.libraryTextView).text)
        val header = activity.findViewById<ConstraintLayout>(R.id.topFrameLayout).background as ColorDrawable
        // The header background is a plain colour: red for the NES library.
        assertEquals(ContextCompat.getColor(activity, R.color.red), header.color)
    }

    @Test
    fun purchaseFlowUnpaidUnlocksNothing() {
        val activity = openPurchase()
        // Clicking the purchase button alone unlocks nothing; without a purchase reported through
        // onPurchasesUpdated, the screen stays open.
        activity.findViewById<Button>(R.id.purchaseButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs().getBoolean("paidNES", false))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun restoreWithNoPurchaseShowsNotPurchased() {
        val activity = openPurchase()
        activity.findViewById<Button>(R.id.restoreButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // With no purchase found, restore shows this alert and leaves paidNES false.
        assertEquals("This product has not been purchased.", shadowOf(alert).message)
        assertFalse(prefs().getBoolean("paidNES", false))
    }

    @Test
    fun completedPurchaseUnlocksTheSystemAndCloses() {
        val activity = openPurchase()
        // Only here, among the tests, does the store report a purchase.
        activity.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(Purchase(Purchase.PurchaseState.PURCHASED, false, "token")))
        // 200 ms lets the unlock, the finish and the reload of the games page run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(prefs().getBoolean("paidNES", false))
        assertTrue(activity.isFinishing)
        val page = shadowOf(main.findViewById<WebView>(R.id.gamesWebView)).lastLoadDataWithBaseURL.data
        // The reloaded list no longer calls purchase() for locked games.
        assertFalse(page.contains("purchase();"))
        // The stored ids are split on ";" and empty parts are dropped, so a trailing separator
        // isn't counted; nine games are listed once NES is paid.
        assertEquals(9, prefs().getString("gameIds", "")!!.split(";").count { it != "" })
        // The paid flag also reaches the server, in the store of the device's current userId.
        assertEquals(1, StandIn.server!!.stores[prefs().getString("userId", "")]!!.paid.paidNES)
    }

    @Test
    fun closeReturnsToTheMainScreen() {
        val activity = openPurchase()
        tap(activity, R.id.closeImageView)
        assertTrue(activity.isFinishing)
    }
}
