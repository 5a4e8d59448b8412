/*
 * Shows the game filter screen as a local HTML page in a WebView and keeps the chosen filters in
 * shared preferences. On creation the activity measures the screen, colours the header for the
 * selected system, builds the WebView and fills the system's game-filter.html template with saved
 * values and checkbox rows built from Database lookups. The page talks back through postMessage,
 * which writes each change to the same preference keys the template was filled from. Picking a
 * filter other than customFilter, or tapping Done, closes the screen and asks MainActivity to
 * reload its game list.
 */
package com.teldalia.ultimatenes

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.teldalia.ultimatenes.shared.Database

import kotlin.math.floor

@Suppress("NAME_SHADOWING")
class GameFilterActivity : AppCompatActivity() {

    // Configuration

    var mac=false; private set
    var ipad=false
    var phone=true
    var largeDevice=false
    /**
     * Screen width in density-independent units, set by determineScaleMetrics and read by
     * loadFilters to pick the viewport width.
     */
    var screenWidth=0
    var scaleWidth=420.0
    var maxWidth=420.0
    var columns=4
    var tablet=""
    /**
     * After determineScaleMetrics this is 1 or 2, unless mac is true.
     */
    var cssScale=1

    // Activity Variables

    private lateinit var mainActivity:MainActivity
    private lateinit var database:Database

    // Views

    private lateinit var topFrameLayout: ConstraintLayout
    private lateinit var webView: WebView

    // lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_filter)

        // Takes the MainActivity held by the application object; the !! throws if it is not set,
        // so this screen must only be opened while that activity exists.
        mainActivity = (application as UltimateNES).mainActivity!!
        // The order matters: loadFilters reads screenWidth, which is set here, and it writes into
        // webView, so configureWebView must run before it.
        determineScaleMetrics()
        configureHeader()
        configureWebView()

        // The database has to be created before loadFilters, which builds the genre, publisher,
        // region and other option lists from it.
        database = Database(context = this)
        loadFilters()
    }

    // Scale

    fun isTablet(context: Context): Boolean {
        // large or xlarge screens
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Derives the CSS scale from scaledDensity by truncating it to an integer and clamping it to
     * 1..3, then bumping phones to 2 and capping at 2. For example, 0.75 gives 0 and becomes 1;
     * 1.5 on a phone gives 1 and is forced to 2; 2.625 gives 2; 3.5 gives 3 and drops to 2.
     */
    private fun determineScaleMetrics() {
        ipad=isTablet(context = this)
        // Always the opposite of ipad, because both come from the same screen-size check.
        phone=!isTablet(context = this)
        largeDevice=false
        scaleWidth=420.0
        maxWidth=420.0
        columns=4
        tablet=""

        // Converts pixels to dp, for example 1080 / 2.625 = 411.
        screenWidth=(resources.displayMetrics.widthPixels/resources.displayMetrics.density).toInt()
        val scale=resources.displayMetrics.scaledDensity
        cssScale=scale.toInt(); if (cssScale<1) {cssScale=1}; if (cssScale>3) {cssScale=3}
        if ((cssScale==1) && (phone) && (scale>1.0)) {cssScale=2} // force 2x on phones with a density above 1
        if (cssScale==3) {Log.d("JB", "CSS SCALE DOWNGRADED FROM 3 > 2"); cssScale=2} // cap at 2x
        Log.d("JB", "CSS SCALE: $cssScale")

        // This runs after the clamp and cap, so on this path a scale of 3.5 gives 3.
        if (mac) {cssScale=floor(scale.toDouble()).toInt()}
    }

    /**
     * JavaScript must be on for the page to call appInterface.postMessage and for the injected
     * selectFilter script to run.
     */
    private fun configureWebView() {
        // Build
        webView = findViewById<WebView>(R.id.webView)
        webView.setBackgroundColor(Color.parseColor("#111111"))
        webView.getSettings().setJavaScriptEnabled(true)
        webView.settings.loadWithOverviewMode=true
        webView.settings.useWideViewPort=true
        // A text zoom of 100 keeps the system font-size setting from resizing the page text.
        webView.settings.textZoom=100
        // The WebView is kept out of focus handling.
        webView.setFocusable(false)
        webView.setFocusableInTouchMode(false)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null)

        // Comms
        webView.addJavascriptInterface(JSInterface(), "appInterface")
        // This call is static and applies to every WebView in the process; only a debuggable build
        // turns remote debugging on.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        // A plain WebViewClient makes links load inside this WebView instead of handing them to an
        // external browser.
        webView.webViewClient = object: WebViewClient() {}
    }

    /**
     * Fills the selected system's template by replacing each {placeholder} with preference values
     * or generated HTML, then loads the result. String.replace swaps every occurrence, so a
     * placeholder used twice in the template is filled in both places.
     */
    private fun loadFilters() {
        // Select & Load

        val prefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // The system defaults to "nes" and picks both the asset folder and which per-system
        // preference keys are read.
        val system=prefs.getString("selectedSystem", "nes")!!
        val stream = assets.open("$system/game-filter.html")
        // The buffer is sized from available() and filled by a single read before being decoded as
        // UTF-8.
        val buffer = ByteArray(stream.available())
        stream.read(buffer)
        stream.close()
        var html = buffer.toString(Charsets.UTF_8)

        // Configure

        val viewportWidth = if (screenWidth>500) {"500"} else if (screenWidth<400) {"400"} else {"device-width"}
        html=html.replace("{viewportWidth}",viewportWidth)
        html=html.replace("{styles}","")
        // Injects a script that preselects the saved filter, or allGames when none is stored, with
        // false as its second argument.
        html=html.replace("{scripts}","selectFilter('${prefs.getString("gameFilter","allGames")}', false);")

        // Custom filter

        // - filters

        var customFilterCollectionStatus = prefs.getString("customFilterCollectionStatus", "")
        // Collection status, rating, playstate, type and availability share one key across
        // systems; genre, players, special features, publisher, developer, release year and region
        // use separate NES and SNES keys.
        html=html.replace("{customFilterCollectionStatus}",customFilterCollectionStatus!!)

        var customFilterGenreKey = ""; if (system=="nes") {customFilterGenreKey="customFilterGenreNES"} else if (system=="snes") {customFilterGenreKey="customFilterGenreSNES"}
        var customFilterGenre=prefs.getString(customFilterGenreKey, "")
        html=html.replace("{customFilterGenre}",customFilterGenre!!)

        var customFilterNumberOfPlayersKey = ""; if (system=="nes") {customFilterNumberOfPlayersKey="customFilterNumberOfPlayersNES"} else if (system=="snes") {customFilterNumberOfPlayersKey="customFilterNumberOfPlayersSNES"}
        var customFilterNumberOfPlayers=prefs.getString(customFilterNumberOfPlayersKey, "")
        html=html.replace("{customFilterNumberOfPlayers}",customFilterNumberOfPlayers!!)

        var customFilterRating=prefs.getString("customFilterRating", "")
        html=html.replace("{customFilterRating}",customFilterRating!!)

        var customFilterPlaystate=prefs.getString("customFilterPlaystate", "")
        html=html.replace("{customFilterPlaystate}",customFilterPlaystate!!)

        var customFilterSpecialFeaturesKey = ""; if (system=="nes") {customFilterSpecialFeaturesKey="customFilterSpecialFeaturesNES"} else if (system=="snes") {customFilterSpecialFeaturesKey="customFilterSpecialFeaturesSNES"}
        var customFilterSpecialFeatures=prefs.getString(customFilterSpecialFeaturesKey, "")
        html=html.replace("{customFilterSpecialFeatures}",customFilterSpecialFeatures!!)

        var customFilterPublisherKey = ""; if (system=="nes") {customFilterPublisherKey="customFilterPublisherNES"} else if (system=="snes") {customFilterPublisherKey="customFilterPublisherSNES"}
        var customFilterPublisher=prefs.getString(customFilterPublisherKey, "")
        html=html.replace("{customFilterPublisher}",customFilterPublisher!!)

        var customFilterDeveloperKey = ""; if (system=="nes") {customFilterDeveloperKey="customFilterDeveloperNES"} else if (system=="snes") {customFilterDeveloperKey="customFilterDeveloperSNES"}
        var customFilterDeveloper=prefs.getString(customFilterDeveloperKey, "")
        html=html.replace("{customFilterDeveloper}",customFilterDeveloper!!)

        var customFilterReleaseDateYearKey = ""; if (system=="nes") {customFilterReleaseDateYearKey="customFilterReleaseDateYearNES"} else if (system=="snes") {customFilterReleaseDateYearKey="customFilterReleaseDateYearSNES"}
        var customFilterReleaseDateYear=prefs.getString(customFilterReleaseDateYearKey, "")
        html=html.replace("{customFilterReleaseDateYear}",customFilterReleaseDateYear!!)

        var customFilterRegionKey = ""; if (system=="nes") {customFilterRegionKey="customFilterRegionNES"} else if (system=="snes") {customFilterRegionKey="customFilterRegionSNES"}
        var customFilterRegion=prefs.getString(customFilterRegionKey, "")
        html=html.replace("{customFilterRegion}",customFilterRegion!!)

        var customFilterType=prefs.getString("customFilterType", "")
        html=html.replace("{customFilterType}",customFilterType!!)

        var customFilterAvailability=prefs.getString("customFilterAvailability", "")
        html=html.replace("{customFilterAvailability}",customFilterAvailability!!)

        // - all options

        // - - genre

        var genreOptions=""
        // Each option row pairs a checkbox with a label; the id carries a category prefix plus the
        // database id, so labels stay tied to their own box even when two categories share an id
        // number.
        for (gameGenre in database.gameGenres()) {
            var id="genre${gameGenre.gameGenreId}"
            // Names are inserted into the markup as they are, without HTML escaping.
            genreOptions+="""<div class="filter-modal-row"><input type="checkbox" id="$id" name="genre" value="${gameGenre.gameGenreId}"> <label for="$id">${gameGenre.gameGenreName}</label></div>"""
        }
        html=html.replace("{genreOptions}",genreOptions)

        // - - numberOfPlayers

        var numberOfPlayersOptions=""
        for (gamePlayerMode in database.gamePlayerModes()) {
            var id="numberOfPlayers${gamePlayerMode.gamePlayerModeId}"
            numberOfPlayersOptions+="""<div class="filter-modal-row"><input type="checkbox" id="$id" name="numberOfPlayers" value="${gamePlayerMode.gamePlayerModeId}"> <label for="$id">${gamePlayerMode.gamePlayerModeName}</label></div>"""
        }
        html=html.replace("{numberOfPlayersOptions}",numberOfPlayersOptions)

        // - - ratingOptions

        var ratingOptions=""
        // Eleven fixed rating rows run from 5.0 down to 0.0 in steps of 0.5; each whole point
        // draws a star, a trailing half draws a half star, and 0.0 draws a bomb.
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating50" name="rating" value="5.0"> <label for="rating50"><div class='star'></div><div class='star'></div><div class='star'></div><div class='star'></div><div class='star'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating45" name="rating" value="4.5"> <label for="rating45"><div class='star'></div><div class='star'></div><div class='star'></div><div class='star'></div><div class='star-half'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating40" name="rating" value="4.0"> <label for="rating40"><div class='star'></div><div class='star'></div><div class='star'></div><div class='star'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating35" name="rating" value="3.5"> <label for="rating35"><div class='star'></div><div class='star'></div><div class='star'></div><div class='star-half'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating30" name="rating" value="3.0"> <label for="rating30"><div class='star'></div><div class='star'></div><div class='star'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating25" name="rating" value="2.5"> <label for="rating25"><div class='star'></div><div class='star'></div><div class='star-half'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating20" name="rating" value="2.0"> <label for="rating20"><div class='star'></div><div class='star'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating15" name="rating" value="1.5"> <label for="rating15"><div class='star'></div><div class='star-half'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating10" name="rating" value="1.0"> <label for="rating10"><div class='star'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating05" name="rating" value="0.5"> <label for="rating05"><div class='star-half'></div></label></div>"""
        ratingOptions+="""<div class="filter-modal-row"><input type="checkbox" id="rating00" name="rating" value="0.0"> <label for="rating00"><div class='bomb'></div></label></div>"""
        html=html.replace("{ratingOptions}",ratingOptions)

        // - - playstateOptions

        var playstateOptions=""
        // Spaces are stripped for the id and the value but kept in the label, so "Play Later"
        // becomes id playstatePlayLater with value PlayLater.
        var playstateList="Play Later|Playing|Played|Completed".split("|")
        for (playstateName in playstateList) {
            // Skips any empty segment the split might produce.
            if (playstateName!="") {
                var id = "playstate${playstateName.replace(" ", "")}"
                playstateOptions += """<div class="filter-modal-row"><input type="checkbox" id="$id" name="playstate" value="${playstateName.replace(" ", "")}"> <label for="$id">${playstateName}</label></div>"""
            }
        }
        html=html.replace("{playstateOptions}",playstateOptions)

        // - - specialFeaturesOptions

        var specialFeaturesOptions=""
        for (gameSpecial in database.gameSpecials()) {
            var id="specialFeatures${gameSpecial.gameSpecialId}"
            specialFeaturesOptions+="""<div class="filter-modal-row"><input type="checkbox" id="$id" name="specialFeatures" value="${gameSpecial.gameSpecialId}"> <label for="$id">${gameSpecial.gameSpecialName}</label></div>"""
        }
        html=html.replace("{specialFeaturesOptions}",specialFeaturesOptions)

        // - - publisherOptions

        var publisherOptions=""
        for (gamePublisher in database.gamePublishers()) {
            var id="publisher${gamePublisher.gamePublisherId}"
            publisherOptions+="""<div class="filter-modal-row"><input type="checkbox" id="$id" name="publisher" value="${gamePublisher.gamePublisherId}"> <label for="$id">${gamePublisher.gamePublisherName}</label></div>"""
        }
        html=html.replace("{publisherOptions}",publisherOptions)

        // - - developerOptions

        var developerOptions=""
        for (gameDeveloper in database.gameDevelopers()) {
            var id="developer${gameDeveloper.gameDeveloperId}"
            developerOptions+="""<div class="filter-modal-row"><input type="checkbox" id="$id" name="developer" value="${gameDeveloper.gameDeveloperId}"> <label for="$id">${gameDeveloper.gameDeveloperName}</label></div>"""
        }
        html=html.replace("{developerOptions}",developerOptions)

        // - - releaseDateYearOptions

        var releaseDateYearOptions = ""

        // NES offers years 1985 to 1995 (11 rows) and SNES 1991 to 1998 (8 rows); any other system
        // keeps the 1985 to 1995 defaults.
        var start = 1985; var end = 1995; if (system == "nes") {
            start = 1985; end = 1995
        } else if (system == "snes") {
            start = 1991; end = 1998
        }
        // Guards against an inverted range, which would otherwise produce no rows anyway.
        if (!(start>end)) {
            for (i in start..end) {
                var id = "releaseDateYear${i}"
                releaseDateYearOptions += """<div class="filter-modal-row"><input type="checkbox" id="$id" name="releaseDateYear" value="$i"> <label for="$id">$i</label></div>"""
            }
        }

        html=html.replace("{releaseDateYearOptions}",releaseDateYearOptions)

        // - - regionOptions

        var regionOptions=""
        for (gameRegion in database.gameRegions()) {
            // The region named "Test" is left out of the list.
            if (gameRegion.gameRegionName!="Test") {
                var id = "region${gameRegion.gameRegionId}"
                regionOptions += """<div class="filter-modal-row"><input type="checkbox" id="$id" name="region" value="${gameRegion.gameRegionId}"> <label for="$id">${gameRegion.gameRegionName}</label></div>"""
                // Each region gets a second row whose value ends in Exclusive, so region 3 offers
                // the values "3" and "3Exclusive", both under the name region.
                id = "region${gameRegion.gameRegionId}Exclusive"
                regionOptions += """<div class="filter-modal-row"><input type="checkbox" id="$id" name="region" value="${gameRegion.gameRegionId}Exclusive"> <label for="$id">${gameRegion.gameRegionName} (Exclusives Only)</label></div>"""
            }
        }
        html=html.replace("{regionOptions}",regionOptions)

        // - - typeOptions

        var typeOptions=""
        for (gameType in database.gameTypes()) {
            // The type named "Licensed/Unlicensed" is left out of the type list.
            if (gameType.gameTypeName!="Licensed/Unlicensed") {
                var id = "type${gameType.gameTypeId}"
                typeOptions += """<div class="filter-modal-row"><input type="checkbox" id="$id" name="type" value="${gameType.gameTypeId}"> <label for="$id">${gameType.gameTypeName}</label></div>"""
            }
        }
        html=html.replace("{typeOptions}",typeOptions)

        // - - availabilityOptions

        var availabilityOptions=""
        for (gameAvailability in database.gameAvailabilities()) {
            var id="availability${gameAvailability.gameAvailabilityId}"
            availabilityOptions+="""<div class="filter-modal-row"><input type="checkbox" id="$id" name="availability" value="${gameAvailability.gameAvailabilityId}"> <label for="$id">${gameAvailability.gameAvailabilityName}</label></div>"""
        }
        html=html.replace("{availabilityOptions}",availabilityOptions)

        // Load

        webView.loadDataWithBaseURL("file:///android_asset/$system/",html,"text/html","utf-8",null);
    }

    // Actions

    inner class JSInterface {
        /**
         * Called by the page as appInterface.postMessage("Action|value"), for example
         * "Filter|allGames" or "CustomFilterGenre|1,4"; the first segment picks the preference key
         * and the second is stored as it is. Methods exposed with JavascriptInterface run on a
         * WebView background thread, not the UI thread.
         */
        @JavascriptInterface fun postMessage(message: String) {
            // messages arrive as "Action|value"
            val filterParams=message.split("|")
            val prefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
            val system=prefs.getString("selectedSystem", "nes")!!

            // Rebuilds the per-system keys the same way loadFilters does, so a value saved here is
            // read back under the same key the next time the template is filled.
            var customFilterGenreKey = ""; if (system=="nes") {customFilterGenreKey="customFilterGenreNES"} else if (system=="snes") {customFilterGenreKey="customFilterGenreSNES"}
            var customFilterNumberOfPlayersKey = ""; if (system=="nes") {customFilterNumberOfPlayersKey="customFilterNumberOfPlayersNES"} else if (system=="snes") {customFilterNumberOfPlayersKey="customFilterNumberOfPlayersSNES"}
            var customFilterSpecialFeaturesKey = ""; if (system=="nes") {customFilterSpecialFeaturesKey="customFilterSpecialFeaturesNES"} else if (system=="snes") {customFilterSpecialFeaturesKey="customFilterSpecialFeaturesSNES"}
            var customFilterPublisherKey = ""; if (system=="nes") {customFilterPublisherKey="customFilterPublisherNES"} else if (system=="snes") {customFilterPublisherKey="customFilterPublisherSNES"}
            var customFilterDeveloperKey = ""; if (system=="nes") {customFilterDeveloperKey="customFilterDeveloperNES"} else if (system=="snes") {customFilterDeveloperKey="customFilterDeveloperSNES"}
            var customFilterReleaseDateYearKey = ""; if (system=="nes") {customFilterReleaseDateYearKey="customFilterReleaseDateYearNES"} else if (system=="snes") {customFilterReleaseDateYearKey="customFilterReleaseDateYearSNES"}
            var customFilterRegionKey = ""; if (system=="nes") {customFilterRegionKey="customFilterRegionNES"} else if (system=="snes") {customFilterRegionKey="customFilterRegionSNES"}

            // Each branch applies its own edit, so only the key named by the action changes; an
            // unknown action writes nothing.
            val prefsEdit=prefs.edit();
            if (filterParams[0] == "Filter") {
                // Only the main filter choice triggers UI work, posted to the UI thread because
                // this method runs off it.
                prefsEdit.putString("gameFilter", filterParams[1]); prefsEdit.apply()
                runOnUiThread{
                    this@GameFilterActivity.filterChanged()
                }
            } else if (filterParams[0] == "CustomFilterAvailability") {
                prefsEdit.putString("customFilterAvailability", filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterType") {
                prefsEdit.putString("customFilterType", filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterRegion") {
                prefsEdit.putString(customFilterRegionKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterReleaseDateYear") {
                prefsEdit.putString(customFilterReleaseDateYearKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterDeveloper") {
                prefsEdit.putString(customFilterDeveloperKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterPublisher") {
                prefsEdit.putString(customFilterPublisherKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterSpecialFeatures") {
                prefsEdit.putString(customFilterSpecialFeaturesKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterPlaystate") {
                prefsEdit.putString("customFilterPlaystate", filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterRating") {
                prefsEdit.putString("customFilterRating", filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterNumberOfPlayers") {
                prefsEdit.putString(customFilterNumberOfPlayersKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterGenre") {
                prefsEdit.putString(customFilterGenreKey, filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomFilterCollectionStatus") {
                prefsEdit.putString("customFilterCollectionStatus", filterParams[1]); prefsEdit.apply()
            } else if (filterParams[0] == "CustomerFilterReset") {
                prefsEdit.putString("customFilterAvailability", "")
                prefsEdit.putString("customFilterType", "")
                prefsEdit.putString(customFilterRegionKey, "")
                prefsEdit.putString(customFilterReleaseDateYearKey, "")
                prefsEdit.putString(customFilterDeveloperKey, "")
                prefsEdit.putString(customFilterPublisherKey, "")
                prefsEdit.putString(customFilterSpecialFeaturesKey, "")
                prefsEdit.putString("customFilterPlaystate", "")
                prefsEdit.putString("customFilterRating", "")
                prefsEdit.putString(customFilterNumberOfPlayersKey, "")
                prefsEdit.putString(customFilterGenreKey, "")
                prefsEdit.putString("customFilterCollectionStatus", "")
                prefsEdit.apply()
            }
        }
    }

    // Filter changes

    private fun filterChanged() {
        val prefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val filter=prefs.getString("gameFilter", "allGames")
        if (filter != "customFilter") {
            finish()
            // Plays the slide animation while this screen closes.
            overridePendingTransition(R.anim.stationary,R.anim.slide_in_bottom)
            // Reloads the main list after 100 ms, by then the activity is already finishing.
            Handler().postDelayed({ mainActivity.loadGames() }, 100)
        }
    }

    // Header

    private fun configureHeader() {
        val prefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val system=prefs.getString("selectedSystem", "nes")!!

        topFrameLayout = findViewById(R.id.topFrameLayout)
        // Red for NES and purple for SNES; any other system keeps the layout's own colour.
        if (system=="nes") {topFrameLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.red))} else if (system=="snes") {topFrameLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.purple))}

        val doneButton: Button = findViewById(R.id.doneButton)
        // Dims the button to half opacity while pressed and acts on release, without checking
        // whether the finger is still over the button.
        doneButton.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                doneButton.alpha=0.5F
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                doneButton.alpha=1F

                val prefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
                val filter=prefs.getString("gameFilter", "allGames")
                // A non-custom filter already made filterChanged reload the list when it was
                // picked, so only customFilter needs a reload here, where its options are final.
                if (filter == "customFilter") {
                    finish()
                    overridePendingTransition(R.anim.stationary,R.anim.slide_in_bottom)
                    Handler().postDelayed({ mainActivity.loadGames() }, 100)
                } else {
                    finish()
                    overridePendingTransition(R.anim.stationary,R.anim.slide_in_bottom)
                }
            }
            // Returning true consumes every touch event, so any click listener on this button
            // would never be called.
            true
        }
    }
}
