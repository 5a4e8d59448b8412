/*
 * Drives ProfileActivity through its WebView bridge against StandInServer, then checks what the
 * screen, the shared preferences and the server's account store end up holding. Each test seeds
 * accounts with account and own, opens the profile from MainActivity, and plays the page's side by
 * posting bridge messages from a looper thread. It then reads back the last script the app ran or
 * the last page it loaded. The main looper is advanced by hand with idle, while background work is
 * awaited in real time through StandIn.waitFor, so assertions on downloaded data must follow
 * settleSignIn or a similar wait.
 */
package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.teldalia.ultimatenes.models.Collection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    /**
     * Set in startStandIn before every test; account and own write straight into its accounts and
     * stores maps, which the app's calls then read.
     */
    private lateinit var server: StandInServer
    /**
     * Needed after launch because the profile's intent is taken from
     * shadowOf(main).nextStartedActivity, and prefs reads through this activity.
     */
    private lateinit var main: MainActivity
    /**
     * Set only by openStarted; webView, page, script and title all read through it, so they fail
     * before a profile is opened.
     */
    private lateinit var profile: ProfileActivity
    /** The page's messages arrive on the WebView's bridge thread, which has a looper. */
    private val bridgeThread = HandlerThread("JavaBridge").apply { start() }

    @Before
    fun startStandIn() {
        server = StandIn.start()
    }

    @After
    fun stopStandIn() {
        // The thread is created afresh with each test instance, so it is quit here rather than
        // left running into later tests.
        bridgeThread.quit()
        StandIn.stop()
    }

    /**
     * The app's own preference file; tests both seed it and read back the flags and strings the
     * app writes into it.
     */
    private fun prefs() = main.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

    /**
     * Runs main-looper tasks due within the given span of virtual time; it does not wait for the
     * app's background threads.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Launched offline (its own downloads would race the profile's), then online for the profile. */
    private fun launchMain() {
        // Offline while MainActivity sets up, so its own downloads don't start; switched online
        // only afterwards so the profile's calls reach the server.
        StandIn.offline()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(200)
        StandIn.online()
    }

    private fun tap(view: View) {
        // Only touch events are sent, with no performClick, so the view must react through its
        // touch handling alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Builds the screen MainActivity started and waits for its page. */
    private fun openStarted() {
        // nextStartedActivity consumes the recorded intent, so each call picks up the next screen
        // main started; with none recorded, the component lookup fails.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // 200 ms of virtual time lets the screen load its first page before any test reads it.
        idle(200)
    }

    private fun openProfile() {
        launchMain()
        tap(main.findViewById(R.id.profileImageView))
        openStarted()
    }

    private fun webView() = profile.findViewById<WebView>(R.id.webView)

    /**
     * The HTML the app last handed to loadDataWithBaseURL; the account screen's rendered values
     * are searched for here.
     */
    private fun page() = shadowOf(webView()).lastLoadDataWithBaseURL.data

    /** The last script the app ran in the page. */
    private fun script() = shadowOf(webView()).lastLoadedUrl

    private fun title() = profile.findViewById<TextView>(R.id.titleTextView).text.toString()

    /** The page's side of the bridge: its message, posted from the bridge thread. */
    private fun post(message: String) {
        // The bridge object is reached by reflection, so only its registered name and a
        // postMessage(String) method are relied on.
        val bridge = shadowOf(webView()).getJavascriptInterface("appInterface")
        var failure: Throwable? = null
        val done = CountDownLatch(1)
        // Run on bridgeThread rather than the test thread, since the app receives page messages on
        // a looper thread; the latch makes the call synchronous for the test.
        Handler(bridgeThread.looper).post {
            try {
                bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
            } catch (e: Throwable) {
                // Caught here so that a failure on the bridge thread is rethrown on the test
                // thread and fails the test instead of being lost.
                failure = e
            }
            done.countDown()
        }
        done.await()
        failure?.let { throw it }
        // Runs the work the message posted back to the main looper, such as a script call or a
        // title change.
        idle(200)
    }

    /** After a successful account call: the user's data downloads, then the account page loads. */
    private fun settleSignIn() = StandIn.waitFor { idle(100); page().contains("navigate('accountScreen');") }

    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    private fun account(email: String, password: String, paidNES: Int = 0): StandInServer.Account {
        val account = StandInServer.Account("user-" + email.length, b64(email), password)
        server.accounts[account.email] = account
        // Each seeded account gets a store whose paid row carries its own id; only the NES flag is
        // set, so paidSNES reads false after sign-in.
        server.stores[account.userId] = StandInServer.Store().apply { paid = paid.copy(userId = account.userId, paidNES = paidNES) }
        return account
    }

    private fun own(account: StandInServer.Account, gameId: Int, loose: Int, box: Int, complete: Int, new: Int) {
        // Keyed by the pair of 1 and the game id, so owning the same game twice replaces the row;
        // loose, box, complete and new fill the ninth, eleventh, twelfth and thirteenth arguments,
        // and the rest stay zero.
        server.stores[account.userId]!!.collection[listOf(1, gameId)] =
            Collection(gameId, account.userId, 1, 0, 0, 0, 0, 0, loose, 0, box, complete, new, "")
    }

    @Test
    fun createAccountGetsAnIdOrIsToldTheEmailExists() {
        account("taken@example.com", "secret")
        openProfile()
        post("CreateAccount|${b64("taken@example.com")}%FIELDSEP%other")
        // A clash with an existing encoded email is answered only by a script, and the user stays
        // signed out.
        assertEquals("javascript:createAccountExists();", script())
        assertFalse(prefs().getBoolean("userLoggedIn", false))

        post("CreateAccount|${b64("new@example.com")}%FIELDSEP%secret")
        settleSignIn()
        // The server creates the account under the encoded email, while the app stores its id
        // together with the decoded address.
        val created = server.accounts[b64("new@example.com")]!!
        assertEquals(created.userId, prefs().getString("userId", ""))
        assertEquals("new@example.com", prefs().getString("userEmail", ""))
        assertTrue(page().contains("<p class=\"email\">new@example.com</p>"))
        assertEquals("My Account", title())
    }

    @Test
    fun signInChecksThePasswordAndBringsThePaidFlagsAndCollection() {
        val account = account("me@example.com", "secret", paidNES = 1)
        own(account, 3, 2, 0, 0, 0)
        openProfile()
        post("LoginAccount|${b64("me@example.com")}%FIELDSEP%wrong")
        // A wrong password is told apart from an unknown email: only the unknown email makes the
        // page try the older account.
        assertEquals("javascript:loginAccountInvalid();", script())

        post("LoginAccount|${b64("nobody@example.com")}%FIELDSEP%secret")
        assertEquals("javascript:tryPlayerIOLogin();", script())
        // the page then tries the older account of that name, which doesn't exist either
        post("MigrateAccount|${b64("nobody@example.com")}%FIELDSEP%secret%FIELDSEP%")
        // The migration call runs off the main thread, so the test waits in real time until the
        // script differs from the one before.
        StandIn.waitFor { idle(100); script() != "javascript:tryPlayerIOLogin();" }
        assertEquals("javascript:unknownError();", script())
        // The progress dialog shown for the call is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(prefs().getBoolean("userLoggedIn", false))

        post("LoginAccount|${b64("me@example.com")}%FIELDSEP%secret")
        settleSignIn()
        assertEquals(account.userId, prefs().getString("userId", ""))
        assertTrue(prefs().getBoolean("paidNES", false))
        assertFalse(prefs().getBoolean("paidSNES", false))
        // The collection arrives with the user data: a loose quantity of 2 for game 3 shows as 2
        // carts.
        assertTrue(page().contains("<td>Carts</td><td>2</td>"))
    }

    @Test
    fun deleteAccountAfterConfirmingForgetsItAndResetsTheApp() {
        val account = account("me@example.com", "secret")
        openProfile()
        post("LoginAccount|${b64("me@example.com")}%FIELDSEP%secret")
        settleSignIn()
        // Set to non-default values so that the reset after deletion can be seen.
        prefs().edit().putString("gameListMode", "list").putString("gameFilter", "allLicensedGames").apply()

        post("DeleteAccount")
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The deletion runs only after its confirmation dialog's positive button is clicked.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
        assertTrue(server.accounts.isEmpty())
        val userId = prefs().getString("userId", "")!!
        // A fresh device id with the "NA-" prefix replaces the deleted account's id.
        assertTrue(userId.startsWith("NA-"))
        assertNotEquals(account.userId, userId)
        assertFalse(prefs().getBoolean("userLoggedIn", true))
        assertEquals("grid", prefs().getString("gameListMode", ""))
        assertEquals("allGames", prefs().getString("gameFilter", ""))
        assertTrue(profile.isFinishing)
    }

    @Test
    fun anOlderAccountFoundAtLaunchIsMigrated() {
        // The older account is keyed by the encoded name, as the migration message sends it.
        server.oldAccounts[b64("player")] = "old secret"
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // The older credentials sit in a separate preference file, which MainActivity checks at
        // launch.
        context.getSharedPreferences("com.teldalia.ultimatenes.v2.playerprefs", Context.MODE_PRIVATE).edit()
            .putString("PlayerName", "player").putString("PlayerPassword", "old secret").apply()
        launchMain()
        // Three seconds of virtual time for the launch check to set startMigration and start the
        // profile.
        idle(3000)
        assertTrue(prefs().getBoolean("startMigration", false))
        openStarted()
        idle(1000)
        // The profile hands the older name and password to the page's migrateAccount script.
        assertEquals("javascript:migrateAccount('player', 'old secret');", script())

        // the page's migrateAccount signs in with them; no account has the name yet
        post("LoginAccount|${b64("player")}%FIELDSEP%old secret")
        assertEquals("javascript:tryPlayerIOLogin();", script())
        post("MigrateAccount|${b64("player")}%FIELDSEP%old secret%FIELDSEP%")
        settleSignIn()
        // Migration creates a new account under the encoded name, and its id becomes the app's
        // user id.
        assertEquals(server.accounts[b64("player")]!!.userId, prefs().getString("userId", ""))
        assertTrue(prefs().getBoolean("userLoggedIn", false) && prefs().getBoolean("migrationDone", false))
        assertFalse(prefs().getBoolean("startMigration", true))
        assertTrue(page().contains("<p class=\"email\">player</p>"))
    }

    @Test
    fun forgotPasswordOpensTheBrowser() {
        openProfile()
        post("ForgotPassword")
        // The profile starts the browser itself, so the intent is taken from profile rather than
        // main.
        val intent = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the scheme and the trailing system parameter are checked, not the host.
        assertTrue(intent.data.toString().startsWith("https://") && intent.data.toString().endsWith("system=nes"))
    }

    @Test
    fun theAccountScreenSumsTheCollectionWithTheSharedPrices() {
        val account = account("me@example.com", "secret")
        // the bundled prices: loose 11.25 and 17.75; complete 2 x 60.62; new 223.50; a box; a
        // wanted cart counts nothing
        own(account, 1, 1, 1, 0, 0)
        own(account, 3, 1, 0, 0, 0)
        own(account, 5, 0, 0, 2, 0)
        own(account, 9, 0, 0, 0, 1)
        own(account, 7, -1, 0, 0, 0)
        openProfile()
        post("LoginAccount|${b64("me@example.com")}%FIELDSEP%secret")
        settleSignIn()
        val page = page()
        // Counts: carts 2 from games 1 and 3, boxes 1 from game 1, complete 2 from game 5, new 1
        // from game 9; game 7's -1 isn't counted, and nothing seeds manuals.
        for (row in listOf("Carts</td><td>2", "Manuals</td><td>0", "Boxes</td><td>1", "Complete</td><td>2", "New</td><td>1")) {
            assertTrue(row, page.contains("<td>$row</td>"))
        }
        // The total is 11.25 + 17.75 = 29.00 for the carts, plus 2 × 60.62 = 121.24 for the
        // complete pair and 223.50 for the new copy, giving 373.74; the box adds nothing.
        assertTrue(page.contains("\$373.74"))
        // This row names one game with its loose price, 17.75, the higher of the two.
        assertTrue(page.contains("<td>Cart</td><td>Castlevania • \$17.75</td>"))
        // This row shows the mean of the two loose prices: 29.00 / 2 = 14.50.
        assertTrue(page.contains("<td>Cart</td><td>\$14.50</td>"))
        assertTrue(page.contains("<td>Complete</td><td>The Legend of Zelda • \$60.62</td>"))
        assertTrue(page.contains("<td>New</td><td>\$223.50</td>"))
    }

    @Test
    fun theTitleFollowsThePageAndCloseReturns() {
        openProfile()
        // Before any Screen message arrives, the title is "Welcome".
        assertEquals("Welcome", title())
        // A "Screen|" message names the page's current screen, and the native title follows it.
        post("Screen|signInScreen")
        assertEquals("Sign In", title())
        post("Screen|createAccountScreen")
        assertEquals("New Account", title())
        tap(profile.findViewById(R.id.closeImageView))
        assertTrue(profile.isFinishing)
    }
}
