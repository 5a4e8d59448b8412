package com.teldalia.ultimatenes

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import standin.StandInServer

/** For tests and the start: runs the stand-in server (stubs/server) and sets the app on- or offline. */
object StandIn {

    var server: StandInServer? = null

    /** Starts a fresh stand-in on a free port and points the app at it (ultimatenes.server). */
    fun start(): StandInServer {
        stop()
        val started = StandInServer().start()
        System.setProperty("ultimatenes.server", started.url)
        server = started
        return started
    }

    /** Stops it and clears the setting. */
    fun stop() {
        server?.stop()
        server = null
        System.clearProperty("ultimatenes.server")
    }

    /** The app's network: Wi-Fi (Database.isOnline counts it). */
    fun online() {
        val manager = connectivityManager()
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
    }

    /** No active network, as the tests have by default. */
    fun offline() = shadowOf(connectivityManager()).setActiveNetworkInfo(null)

    /** Waits (up to 30 s, for a loaded machine) for a background download to be done. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        check(done()) { "timed out" }
    }

    /**
     * The game list as the launcher opens it online, once the user-data download that its onResume
     * starts has landed (landing later, it closes a sync dialog as it opens). The main looper waits
     * meanwhile, so the list's own local reloads can't set the flag first.
     */
    fun openListOnline(): ActivityController<MainActivity> {
        val list = Robolectric.buildActivity(MainActivity::class.java).create()
        val prefs = list.get().getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("userDataUpdateCompleted", false).commit()
        list.start().postCreate(null).resume().visible()
        waitFor { prefs.getBoolean("userDataUpdateCompleted", false) }
        return list
    }

    private fun connectivityManager() =
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
