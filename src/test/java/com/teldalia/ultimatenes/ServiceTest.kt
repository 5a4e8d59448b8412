/*
 * Calls Service directly against StandInServer and checks the replies it writes into the shared
 * preferences: a response string per account call, completion flags, the user id and the signed-in
 * state. Each call has finished when it returns, since the assertions read the preferences right
 * after it. Success, each kind of refusal and a stopped server are all covered. The update calls
 * are checked both for what the server keeps and for the flags the detail screens wait on.
 */
package com.teldalia.ultimatenes

import android.content.Context
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.MigrateUser
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.models.User
import com.teldalia.ultimatenes.shared.Service
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val preferences = app.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
    /**
     * One Service per test instance, built on the application whose preferences the tests read.
     */
    private val service = Service(app)
    private lateinit var server: StandInServer
    /**
     * Used both as the User's email and as the key under which the server keeps the account.
     */
    private val email = "dXNlckBleGFtcGxlLmNvbQ=="

    @Before
    fun setUp() {
        server = StandIn.start()
        // commit rather than apply, so the device id is written before the first call reads it.
        preferences.edit().putString("userId", "NA-device").commit()
    }

    @After
    fun tearDown() = StandIn.stop()

    private fun string(key: String) = preferences.getString(key, "")
    private fun flag(key: String) = preferences.getBoolean(key, false)

    @Test
    fun createUserAndLoginUser() {
        // Set before creating, so createUser sends the paid flag along with the new account.
        preferences.edit().putBoolean("paidNES", true).commit()
        service.createUser(User("", email, "secret", "NA-device"))
        val userId = server.accounts[email]!!.userId
        assertEquals("SUCCESS", string("createUserResponse"))
        assertTrue(flag("createUserCompleted") && flag("userLoggedIn"))
        assertEquals(userId, string("userId"))

        // another device: the paid flag createUser sent comes back with the login
        preferences.edit().clear().putString("userId", "NA-other").commit()
        service.loginUser(User("", email, "secret", "NA-other"))
        assertEquals("SUCCESS", string("loginUserResponse"))
        assertTrue(flag("loginUserCompleted") && flag("paidNES") && flag("userLoggedIn"))
        assertFalse(flag("paidSNES"))
        assertEquals(userId, string("userId"))
    }

    @Test
    fun migrateUserAndDeleteUser() {
        // Older accounts are keyed by the plain name here, and migrateUser creates the new account
        // under that same key.
        server.oldAccounts["player"] = "old secret"
        service.migrateUser(MigrateUser("", 1, "player", "old secret", "NA-device", ""))
        val userId = server.accounts["player"]!!.userId
        assertEquals("SUCCESS", string("migrateUserResponse"))
        assertTrue(flag("migrateUserCompleted") && flag("userLoggedIn"))
        assertEquals(userId, string("userId"))

        service.deleteUser(User(userId, "player", "", ""))
        // Deleting replaces the id with a fresh one starting "NA-", signs out, and removes the
        // server's account.
        assertTrue(string("userId")!!.startsWith("NA-"))
        assertFalse(flag("userLoggedIn"))
        assertTrue(server.accounts.isEmpty())
    }

    @Test
    fun updateCallsAreKeptAndCloseTheDialog() {
        val updates = listOf(
            { service.updateCollection(Collection(3, "NA-device", 1, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, "")) },
            { service.updatePlaystate(Playstate(3, "NA-device", 1, 0, 1, 0, 0)) },
            { service.updateRating(Rating(3, "NA-device", 1, 2.0)) },
            { service.updatePaid(Paid("NA-device", 0, 1)) })
        for (update in updates) {
            // Reset before each call, so each assertion sees that call's flag and not the previous
            // one's.
            preferences.edit().putBoolean("apiUpdateCompleted", false).commit()
            update()
            assertTrue(flag("apiUpdateCompleted"))
            // On success the error flag stays unset, and so does userDataUpdateCompleted, which
            // failedUpdateStillClosesTheDialog shows being set on failure.
            assertFalse(flag("apiCallError") || flag("userDataUpdateCompleted"))
        }
        // All four rows land in the store of "NA-device", one row of each kind.
        val kept = server.stores["NA-device"]!!
        // A loose value of -1 is kept exactly as sent.
        assertEquals(-1, kept.collection.values.single().loose)
        assertEquals(1, kept.playstate.values.single().playLater)
        assertEquals(2.0, kept.ratings.values.single().value, 0.0)
        // Paid("NA-device", 0, 1) leaves paidSNES at 1 on the server.
        assertEquals(1, kept.paid.paidSNES)
    }

    @Test
    fun loginRepliesOtherThanSuccess() {
        service.createUser(User("", email, "secret", "NA-device"))
        // Reply strings: a wrong password gives INVALID, an unknown email NOTFOUND, and an empty
        // email ERROR, as does a stopped server.
        service.loginUser(User("", email, "wrong", "NA-device"))
        assertEquals("INVALID", string("loginUserResponse"))
        service.loginUser(User("", "bm9ib2R5", "secret", "NA-device"))
        assertEquals("NOTFOUND", string("loginUserResponse"))
        service.loginUser(User("", "", "secret", "NA-device"))
        assertEquals("ERROR", string("loginUserResponse"))
        StandIn.stop()
        service.loginUser(User("", email, "secret", "NA-device"))
        assertEquals("ERROR", string("loginUserResponse"))
        // The completion flag is set even after an error reply.
        assertTrue(flag("loginUserCompleted"))
    }

    @Test
    fun createAndMigrateRepliesOtherThanSuccess() {
        service.createUser(User("", email, "secret", "NA-device"))
        // A second create with the same email gives EXISTS whatever the password; an empty
        // password gives ERROR.
        service.createUser(User("", email, "other", "NA-device"))
        assertEquals("EXISTS", string("createUserResponse"))
        service.createUser(User("", "bmV3", "", "NA-device"))
        assertEquals("ERROR", string("createUserResponse"))
        // No older account is seeded in this test, so migration fails with ERROR.
        service.migrateUser(MigrateUser("", 1, "player", "guess", "NA-device", ""))
        assertEquals("ERROR", string("migrateUserResponse"))
        StandIn.stop()
        service.createUser(User("", "bmV3", "secret", "NA-device"))
        assertEquals("ERROR", string("createUserResponse"))
        service.migrateUser(MigrateUser("", 1, "player", "guess", "NA-device", ""))
        assertEquals("ERROR", string("migrateUserResponse"))
        assertTrue(flag("createUserCompleted") && flag("migrateUserCompleted"))
    }

    @Test
    fun failedDeleteKeepsTheAccount() {
        service.createUser(User("", email, "secret", "NA-device"))
        val userId = string("userId")
        // An unknown user id is refused; then, with the server stopped, deleting under the real id
        // fails too.
        service.deleteUser(User("unknown", email, "", ""))
        StandIn.stop()
        service.deleteUser(User(userId!!, email, "", ""))
        // Neither failure touches the stored id or the signed-in flag.
        assertEquals(userId, string("userId"))
        assertTrue(flag("userLoggedIn"))
    }

    @Test
    fun failedUpdateStillClosesTheDialog() {
        // the stand-in refuses a row without a user; the detail screens wait for apiUpdateCompleted
        service.updateRating(Rating(3, "", 1, 2.0))
        // A failed update sets all three flags: completion, the error, and
        // userDataUpdateCompleted.
        assertTrue(flag("apiUpdateCompleted") && flag("apiCallError") && flag("userDataUpdateCompleted"))
    }
}
