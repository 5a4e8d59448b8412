package com.teldalia.ultimatenes

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsTheBundledNesGames() {
        // offline: the app reads the bundled shared data and calls no server
        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        val page = shadowOf(activity.findViewById<WebView>(R.id.gamesWebView)).lastLoadDataWithBaseURL
        assertTrue(page.baseUrl == "file:///android_asset/nes/")
        assertTrue(page.data.contains("Castlevania"))
        assertTrue(page.data.contains("The Legend of Zelda"))
    }
}
