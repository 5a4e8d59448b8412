package com.teldalia.ultimatenes

import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

class MainActivity : AppCompatActivity() {

    // UI Views
    private lateinit var gamesWebView: WebView
    private lateinit var accessoriesWebView: WebView
    private lateinit var systemsWebView: WebView
    private lateinit var searchImageView: ImageView
    private lateinit var listGridImageView: ImageView
    private lateinit var cartBoxImageView: ImageView
    private lateinit var filterFrameLayout: ConstraintLayout

    // Variables
    private var selectedSystem = ""
    /**
     * 0 shows games, 1 accessories and 2 systems, matching the branches in navigationChange. It is
     * stored even for an index that matches none of them.
     */
    private var currentNavigationIndex = 0

    /**
     * All sort-mode radio choices persist the chosen mode (“” = default sort)
     * and reload the games.
     */
    private fun onSortModeChoice1(prefs: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        // Only positions 0 to 7 store a value. Any other position still applies the editor and
        // reloads the games with the previous mode.
        when (which) {
            // These strings are what gets persisted, so changing one changes the value held in
            // saved preferences.
            0 -> prefs.putString("gameSortMode", "title")
            1 -> prefs.putString("gameSortMode", "releaseDate")
            2 -> prefs.putString("gameSortMode", "cartridgePrice")
            3 -> prefs.putString("gameSortMode", "publisher")
            4 -> prefs.putString("gameSortMode", "publishedRating")
            5 -> prefs.putString("gameSortMode", "UserRatingDesc")
            6 -> prefs.putString("gameSortMode", "availability")
            // Position 7 stores an empty string rather than removing the key, so the preference
            // stays present.
            7 -> prefs.putString("gameSortMode", "")
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the reload that follows runs after the new mode is set and the UI thread is not
        // blocked.
        prefs.apply()
        mainActivity.loadGames()
    }

    /**
     * Differs from onSortModeChoice1 only at position 4, which stores publishedRatingDesc.
     */
    private fun onSortModeChoice2(prefs: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> prefs.putString("gameSortMode", "title")
            1 -> prefs.putString("gameSortMode", "releaseDate")
            2 -> prefs.putString("gameSortMode", "cartridgePrice")
            3 -> prefs.putString("gameSortMode", "publisher")
            4 -> prefs.putString("gameSortMode", "publishedRatingDesc")
            5 -> prefs.putString("gameSortMode", "UserRatingDesc")
            6 -> prefs.putString("gameSortMode", "availability")
            7 -> prefs.putString("gameSortMode", "")
        }
        prefs.apply()
        mainActivity.loadGames()
    }

    /**
     * Differs from onSortModeChoice2 only at position 5, which stores userRating.
     */
    private fun onSortModeChoice3(prefs: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> prefs.putString("gameSortMode", "title")
            1 -> prefs.putString("gameSortMode", "releaseDate")
            2 -> prefs.putString("gameSortMode", "cartridgePrice")
            3 -> prefs.putString("gameSortMode", "publisher")
            4 -> prefs.putString("gameSortMode", "publishedRatingDesc")
            5 -> prefs.putString("gameSortMode", "userRating")
            6 -> prefs.putString("gameSortMode", "availability")
            7 -> prefs.putString("gameSortMode", "")
        }
        prefs.apply()
        mainActivity.loadGames()
    }

    /**
     * Differs from onSortModeChoice2 only at position 6, which stores availabilityDesc.
     */
    private fun onSortModeChoice4(prefs: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> prefs.putString("gameSortMode", "title")
            1 -> prefs.putString("gameSortMode", "releaseDate")
            2 -> prefs.putString("gameSortMode", "cartridgePrice")
            3 -> prefs.putString("gameSortMode", "publisher")
            4 -> prefs.putString("gameSortMode", "publishedRatingDesc")
            5 -> prefs.putString("gameSortMode", "UserRatingDesc")
            6 -> prefs.putString("gameSortMode", "availabilityDesc")
            7 -> prefs.putString("gameSortMode", "")
        }
        prefs.apply()
        mainActivity.loadGames()
    }

    /**
     * Stores the same value at every position as onSortModeChoice2.
     */
    private fun onSortModeChoice5(prefs: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> prefs.putString("gameSortMode", "title")
            1 -> prefs.putString("gameSortMode", "releaseDate")
            2 -> prefs.putString("gameSortMode", "cartridgePrice")
            3 -> prefs.putString("gameSortMode", "publisher")
            4 -> prefs.putString("gameSortMode", "publishedRatingDesc")
            5 -> prefs.putString("gameSortMode", "UserRatingDesc")
            6 -> prefs.putString("gameSortMode", "availability")
            7 -> prefs.putString("gameSortMode", "")
        }
        prefs.apply()
        mainActivity.loadGames()
    }

    /**
     * Respond to the user tapping one of the navigation icons.
     */
    fun navigationChange(index: Int) {
        // Recorded before any view changes. For an index outside 0 to 2 no branch runs, so the
        // screen stays as it was while this still changes.
        currentNavigationIndex = index
        // These six views are looked up on every call, unlike the WebViews and icons held in
        // fields.
        val gamesImageView: ImageView    = findViewById(R.id.gamesImageView)
        val gamesTextView: TextView      = findViewById(R.id.gamesTextView)
        val accessoriesImageView: ImageView = findViewById(R.id.accessoriesImageView)
        val accessoriesTextView: TextView = findViewById(R.id.accessoriesTextView)
        val systemsImageView: ImageView  = findViewById(R.id.systemsImageView)
        val systemsTextView: TextView    = findViewById(R.id.systemsTextView)

        when (index) {
            0 -> {
                // Show games
                listGridImageView.visibility = View.VISIBLE
                cartBoxImageView.visibility  = View.VISIBLE
                searchImageView.visibility   = View.VISIBLE
                filterFrameLayout.visibility = View.VISIBLE
                gamesWebView.visibility      = View.VISIBLE
                // INVISIBLE rather than GONE keeps the hidden WebViews taking their layout space,
                // so switching back only toggles visibility.
                accessoriesWebView.visibility = View.INVISIBLE
                systemsWebView.visibility    = View.INVISIBLE

                // Only "nes" and "snes" tint the active item. For any other selectedSystem it
                // keeps whatever color it had before.
                if (selectedSystem == "nes") {
                    gamesImageView.setColorFilter(ContextCompat.getColor(this, R.color.red))
                    gamesTextView.setTextColor(ContextCompat.getColor(this, R.color.red))
                } else if (selectedSystem == "snes") {
                    gamesImageView.setColorFilter(ContextCompat.getColor(this, R.color.purple))
                    gamesTextView.setTextColor(ContextCompat.getColor(this, R.color.purple))
                }
                // The other two items are always reset to inactive, whatever selectedSystem holds.
                accessoriesImageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive))
                systemsImageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive))
                accessoriesTextView.setTextColor(ContextCompat.getColor(this, R.color.inactive))
                systemsTextView.setTextColor(ContextCompat.getColor(this, R.color.inactive))
            }
            1 -> {
                // Show accessories
                closeSearch(false)
                listGridImageView.visibility = View.INVISIBLE
                cartBoxImageView.visibility  = View.INVISIBLE
                searchImageView.visibility   = View.INVISIBLE
                filterFrameLayout.visibility = View.INVISIBLE
                gamesWebView.visibility      = View.INVISIBLE
                accessoriesWebView.visibility = View.VISIBLE
                systemsWebView.visibility    = View.INVISIBLE

                if (selectedSystem == "nes") {
                    accessoriesImageView.setColorFilter(ContextCompat.getColor(this, R.color.red))
                    accessoriesTextView.setTextColor(ContextCompat.getColor(this, R.color.red))
                } else if (selectedSystem == "snes") {
                    accessoriesImageView.setColorFilter(ContextCompat.getColor(this, R.color.purple))
                    accessoriesTextView.setTextColor(ContextCompat.getColor(this, R.color.purple))
                }
                gamesImageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive))
                systemsImageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive))
                gamesTextView.setTextColor(ContextCompat.getColor(this, R.color.inactive))
                systemsTextView.setTextColor(ContextCompat.getColor(this, R.color.inactive))

                // The fade-in runs only when entering accessories or systems. The games view
                // appears without animation.
                val anim: Animation = AnimationUtils.loadAnimation(baseContext, R.anim.fade_in)
                accessoriesWebView.startAnimation(anim)
                accessoriesWebView.visibility = View.VISIBLE
            }
            2 -> {
                // Show systems
                closeSearch(false)
                listGridImageView.visibility = View.INVISIBLE
                cartBoxImageView.visibility  = View.INVISIBLE
                searchImageView.visibility   = View.INVISIBLE
                filterFrameLayout.visibility = View.INVISIBLE
                gamesWebView.visibility      = View.INVISIBLE
                accessoriesWebView.visibility = View.INVISIBLE
                systemsWebView.visibility    = View.VISIBLE

                if (selectedSystem == "nes") {
                    systemsImageView.setColorFilter(ContextCompat.getColor(this, R.color.red))
                    systemsTextView.setTextColor(ContextCompat.getColor(this, R.color.red))
                } else if (selectedSystem == "snes") {
                    systemsImageView.setColorFilter(ContextCompat.getColor(this, R.color.purple))
                    systemsTextView.setTextColor(ContextCompat.getColor(this, R.color.purple))
                }
                gamesImageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive))
                accessoriesImageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive))
                gamesTextView.setTextColor(ContextCompat.getColor(this, R.color.inactive))
                accessoriesTextView.setTextColor(ContextCompat.getColor(this, R.color.inactive))

                val anim: Animation = AnimationUtils.loadAnimation(baseContext, R.anim.fade_in)
                systemsWebView.startAnimation(anim)
                systemsWebView.visibility = View.VISIBLE
            }
        }
    }

}
