/*
 * Runs the main screen: three WebView tabs for games, accessories and systems, each filled from an
 * HTML string built out of Database rows, with touches from header icons, dialogs and page scripts
 * routed back into native actions. onCreate seeds the "com.teldalia.ultimatenes" preferences,
 * copies the bundled shared-data.json into filesDir, opens the Database, wires the header, web
 * views and filter bar, then posts the first loadGames. loadGames reads the filter, sort,
 * list/grid and thumb modes from those preferences, filters and sorts the games, writes one HTML
 * page and loads it. That page's onPageFinished then rebuilds the accessories and systems pages.
 * Pages send "Command|argument" messages through the JSInterface bridge, which stores the chosen
 * id in preferences and opens a detail activity.
 */
package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.teldalia.ultimatenes.models.Game
import com.teldalia.ultimatenes.models.GamePublisher
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.SharedData
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Most state is plain fields shared by the page builders, touch handlers, dialogs and web view
 * callbacks, and all of them run on the main thread. The bridge, which the page calls on another
 * thread, posts its work back to the UI thread before touching any field or view.
 */
class MainActivity : AppCompatActivity() {
        /**
         * Encodes the string's UTF-8 bytes with Base64.DEFAULT, which breaks lines and ends with a
         * newline, so "hi" yields "aGk=" followed by a line break.
         */
        fun String.toBase64(): String {
                return Base64.encode(this.toByteArray(), Base64.DEFAULT).toString(StandardCharsets.UTF_8)
        }

        /**
         * Reverses toBase64: it decodes Base64 text (line breaks are accepted) and reads the bytes
         * back as UTF-8. Malformed input makes Base64.decode throw IllegalArgumentException.
         */
        fun String.fromBase64(): String {
                return Base64.decode(this, Base64.DEFAULT).toString(StandardCharsets.UTF_8)
        }

        /**
         * Read by determineScaleMetrics: when true, cssScale becomes the floor of scaledDensity
         * and skips the 1..2 limits applied to other devices. Only this class can assign it.
         */
        var mac: Boolean = false
                private set
        /**
         * Created in onCreate right after copySharedData; every later use unwraps it with !!, so
         * nothing may read it before onCreate has reached that point.
         */
        private var database: Database? = null
        /**
         * Selected bottom tab: 0 games, 1 accessories, 2 systems. navigationChange sets it;
         * selectedSystemChanged and the three onPageFinished callbacks read it to decide which tab
         * to tint and which page to reveal.
         */
        private var currentNavigationIndex: Int = 0

        private lateinit var listGridImageView: ImageView
        private lateinit var searchImageView: ImageView
        private lateinit var filterImageView: ImageView
        private lateinit var cartBoxImageView: ImageView
        private lateinit var profileImageView: ImageView
        private lateinit var sortImageView: ImageView
        private lateinit var systemPickerImageView: ImageView

        private lateinit var accessoriesWebView: WebView
        private lateinit var gamesWebView: WebView
        private lateinit var systemsWebView: WebView

        private lateinit var filterDescriptionTextView: TextView
        private lateinit var filterTotalTextView: TextView
        private lateinit var totalTextView: TextView
        private lateinit var filterFrameLayout: ConstraintLayout
        private lateinit var searchView: SearchView

        /**
         * Publisher rows that loadGames searches to name each game's first publisher; they are
         * re-read from the Database whenever the system picker changes the system.
         */
        private var gamePublishers: ArrayList<GamePublisher> = ArrayList()
        /**
         * Shared-data rows; in list mode loadGames re-reads them and finds each game's user rating
         * by its dataId.
         */
        private var sharedData: ArrayList<SharedData> = ArrayList()

        /**
         * Buffer for whichever page is being built. loadGames, loadAccessories and loadSystems
         * each overwrite it from the first tag before loading it, so it only holds the most recent
         * page.
         */
        var html: String = ""
        /**
         * Lowercased, trimmed search text passed to Database.games. An empty value means no
         * search, and it is also one condition for adding the alphabet index to the page.
         */
        var searchString: String = ""
        /**
         * Set from isTablet in determineScaleMetrics, which gives phone the opposite value of
         * ipad.
         */
        var ipad: Boolean = false
        var phone: Boolean = true
        var largeDevice: Boolean = false
        /**
         * Width written into each page's viewport meta tag and, in grid mode, into the background
         * and shelf sizes; determineScaleMetrics resets it to 420.0 on every call.
         */
        var scaleWidth: Double = 420.0
        var maxWidth: Double = 420.0
        /**
         * Games per shelf row in the grid page; determineScaleMetrics sets it per system before
         * each games load.
         */
        var columns: Int = 4
        /**
         * Inserted into the peg and shelf image file names in grid mode; determineScaleMetrics
         * resets it to an empty string.
         */
        var tablet: String = ""
        var screenWidth: Int = 0
        /**
         * Density suffix appended to sprite class names and image file names, as in
         * "box<sheet>-2x" or "peg-bg-2x.png". On devices other than mac it ends up as 1 or 2.
         */
        var cssScale: Int = 1
        /**
         * Becomes true the first time the games page finishes loading. The accessories and systems
         * pages fade themselves in only after that.
         */
        var gamesLoaded: Boolean = false
        /**
         * Current system key, "nes" or "snes" in every branch below. It is saved as
         * "selectedSystem" and names the asset folder used as each page's base URL.
         */
        var selectedSystem: String = ""
        /**
         * Copied from "paidNES" or "paidSNES" at the start of each loadGames. It decides which
         * games can be opened, which default sort applies and whether the alphabet index appears.
         */
        var selectedSystemPaid: Boolean = false
        var scaleMetricsDetermined = false
        var games = ArrayList<Game>()
        val dbFile = "teldalia.ultimatenes.sqlite"

        /**
         * Runs each time this screen returns to the foreground, including after the game, filter,
         * profile and purchase screens opened from here. It refreshes user and shared data through
         * the Database created in onCreate, but does not rebuild any page.
         */
        override fun onResume() {
                super.onResume()
                database!!.updateUserData(false)
                database!!.updateSharedData(false)
        }

        /**
         * Sets up the screen in a fixed order: preference defaults, upgrade handling, a delayed
         * migration check, the shared-data copy, the Database, view wiring, and finally a deferred
         * first loadGames. The lateinit views must be bound by the configure calls before
         * selectedSystemChanged or loadGames touch them, or those calls throw.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_main)

                (application as UltimateNES).mainActivity = this

                // Every setting this activity uses lives in this one private file. apply() writes
                // to disk in the background but updates the in-memory values at once, so reads
                // later in onCreate already see anything written here.
                val mainSharedPreferences: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
                val mainSharedPreferencesEditor: SharedPreferences.Editor = mainSharedPreferences.edit()

                var userId: String = mainSharedPreferences.getString("userId", "")!!
                // First launch: an anonymous id of the form "NA-" plus a random UUID is stored,
                // and later launches reuse it.
                if (userId == "") {
                        Log.d("JB", "Anonymous User ID Set")
                        userId = "NA-" + UUID.randomUUID().toString()
                        mainSharedPreferencesEditor.putString("userId", userId)
                        mainSharedPreferencesEditor.apply()
                }

                // This local shadows the selectedSystem field, so this check only touches the
                // stored preference. The field itself is assigned further down from preferences.
                val selectedSystem: String = mainSharedPreferences.getString("selectedSystem", "")!!
                if (selectedSystem == "") {
                        mainSharedPreferencesEditor.putString("selectedSystem", "nes")
                        mainSharedPreferencesEditor.apply()
                }

                // Installs upgraded from an older database version get a fresh copy of the bundled shared data
                val databaseVersion = mainSharedPreferences.getInt("databaseVersion", 0)
                // A stored version of 0 means no version was recorded, and the block is skipped.
                // Inside it the bundled file overwrites any existing filesDir copy, which
                // copySharedData on its own would leave untouched.
                if (databaseVersion in 1..399) {
                        assets.open("shared-data.json").use { inputStream ->
                                FileOutputStream(File(filesDir, "shared-data.json")).use { outputStream ->
                                        inputStream.copyTo(outputStream, 1024)
                                }
                        }

                        // The flag check makes this run once per upgraded install: it marks
                        // "paidNES" true and reports the stored user id through
                        // Service.updatePaid, so later launches do not report again.
                        if (!mainSharedPreferences.getBoolean("paidNES", false)) {
                                mainSharedPreferencesEditor.putBoolean("paidNES", true)
                                mainSharedPreferencesEditor.apply()
                                Service(this).updatePaid(Paid(mainSharedPreferences.getString("userId", "")!!, 1, 0))
                                Log.d("JB", "Upgrade Prior Version")
                        }
                }

                // Falls back to "nes", but on a first launch that default has already been written
                // above, so both paths give the same value.
                this.selectedSystem = mainSharedPreferences.getString("selectedSystem", "nes")!!

                // Three seconds later, on the main looper, checks the legacy "…v2.playerprefs"
                // file. A non-empty PlayerName while "migrationDone" is still unset sets
                // "startMigration" and opens ProfileActivity with the slide-up transition. This
                // repeats on every launch until "migrationDone" is stored as true.
                Handler().postDelayed({
                        val oldSharedPreferences = getSharedPreferences("com.teldalia.ultimatenes.v2.playerprefs", Context.MODE_PRIVATE)
                        if (oldSharedPreferences.getString("PlayerName", "") != "" && !mainSharedPreferences.getBoolean("migrationDone", false)) {
                                mainSharedPreferencesEditor.putBoolean("startMigration", true)
                                mainSharedPreferencesEditor.apply()
                                startActivity(Intent(baseContext, ProfileActivity::class.java))
                                overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
                        }
                }, 3000)

                // Writes the bundled file only when no local copy exists, so a copy already in
                // filesDir survives launches. It runs before the Database object is built and its
                // update calls run.
                copySharedData()
                database = Database(this)
                // sharedData and gamePublishers are read only after both updates have run.
                database!!.updateSharedData(false)
                database!!.updateUserData(true)
                gamePublishers = database!!.gamePublishers()
                sharedData = database!!.sharedData

                // configureHeader binds the header icons, configureWebViews binds the three web
                // views and filterFrameLayout, and configureFilterBar binds the text views that
                // loadGames writes. All of these must come before selectedSystemChanged and before
                // the posted loadGames.
                determineScaleMetrics()
                configureHeader()
                configureWebViews()
                configureFilterBar()
                selectedSystemChanged()

                // Each tab button passes the index that navigationChange and
                // currentNavigationIndex use: 0 games, 1 accessories, 2 systems.
                findViewById<LinearLayout>(R.id.gamesLinearLayout).setOnClickListener { navigationChange(0) }
                findViewById<LinearLayout>(R.id.accessoriesLinearLayout).setOnClickListener { navigationChange(1) }
                findViewById<LinearLayout>(R.id.systemsLinearLayout).setOnClickListener { navigationChange(2) }

                // The first page build waits 100 ms and is posted back to the UI thread, so
                // onCreate returns before the heaviest work starts.
                Handler().postDelayed({ runOnUiThread { loadGames() } }, 100)
        }

        /**
         * Copies assets/shared-data.json into filesDir with a 1 KB buffer unless a copy is already
         * there. The use blocks close both streams even when the copy throws. An existing copy is
         * kept as it is; only the upgrade branch in onCreate replaces it.
         */
        private fun copySharedData() {
                val sharedDataFile = File(filesDir, "shared-data.json")
                if (sharedDataFile.exists()) {
                        Log.d("JB", "Skip shared-data local copy - exists already")
                        return
                }

                assets.open("shared-data.json").use { inputStream ->
                        FileOutputStream(sharedDataFile).use { outputStream ->
                                inputStream.copyTo(outputStream, 1024)
                        }
                }
        }

        /**
         * Recomputes every layout value from scratch on each call, so loadGames picks up a changed
         * selectedSystem. cssScale starts as scaledDensity truncated: 2.75 gives 2; 1.5 gives 1,
         * then 2 on a phone; 3.5 gives 3, then is lowered to 2; 0.75 gives 0, then is raised to 1.
         */
        private fun determineScaleMetrics() {
                ipad = isTablet(this)
                phone = !isTablet(this)
                largeDevice = false
                scaleWidth = 420.0
                maxWidth = 420.0
                columns = 4
                tablet = ""
                // largeDevice is cleared just above, so "nes" gets 4 columns and "snes" 3; any
                // other key keeps the default of 4.
                if (selectedSystem == "nes") {
                        columns = if (largeDevice) 8 else 4
                } else if (selectedSystem == "snes") {
                        columns = if (largeDevice) 6 else 3
                }

                screenWidth = resources.displayMetrics.widthPixels
                // scaledDensity is the display density multiplied by the user's font scale, so
                // changing the system font size can change which image density is chosen.
                cssScale = resources.displayMetrics.scaledDensity.toInt()

                // Keep the CSS scale within 1..3
                if (cssScale < 1) {
                        cssScale = 1
                } else if (cssScale > 3) {
                        cssScale = 3
                }

                // A phone whose density truncates to 1 but is above 1, such as 1.5, still gets the
                // 2x assets.
                if (cssScale == 1 && phone && resources.displayMetrics.scaledDensity > 1) {
                        cssScale = 2
                }

                if (cssScale == 3) {
                        Log.d("JB", "CSS SCALE DOWNGRADED FROM 3 > 2")
                        cssScale = 2
                }

                Log.d("JB", "CSS SCALE: ${cssScale}")

                // Runs last, so it overrides both the clamp and the downgrade above: a
                // scaledDensity of 3.5 gives 3.
                if (mac) {
                        cssScale = floor(resources.displayMetrics.scaledDensity).toInt()
                }
        }

    /**
     * Repaints the header and tab bar for the current selectedSystem. All tab icons and labels are
     * first set to the inactive colour; then the "nes" branch (red) or "snes" branch (purple)
     * swaps in that system's drawables and tints only the tab at currentNavigationIndex. It looks
     * the header views up again itself, so the system picker can call it at any time.
     */
    private fun selectedSystemChanged() {
        val prefs = getSharedPreferences(
            "com.teldalia.ultimatenes",
            Context.MODE_PRIVATE
        )

        systemPickerImageView = findViewById(R.id.systemPickerImageView)
        filterFrameLayout = findViewById(R.id.filterFrameLayout)
        listGridImageView = findViewById(R.id.listGridImageView)
        cartBoxImageView = findViewById(R.id.cartBoxImageView)
        searchImageView = findViewById(R.id.searchImageView)
        profileImageView = findViewById(R.id.profileImageView)

        val gamesImageView = findViewById<ImageView>(R.id.gamesImageView)
        val gamesTextView = findViewById<TextView>(R.id.gamesTextView)
        val accessoriesImageView = findViewById<ImageView>(R.id.accessoriesImageView)
        val accessoriesTextView = findViewById<TextView>(R.id.accessoriesTextView)
        val systemsImageView = findViewById<ImageView>(R.id.systemsImageView)
        val systemsTextView = findViewById<TextView>(R.id.systemsTextView)

        // Resetting all three tabs first means that only the tab tinted by the system branch ends
        // up coloured.
        gamesImageView.setColorFilter(
            ContextCompat.getColor(this, R.color.inactive)
        )

        accessoriesImageView.setColorFilter(
            ContextCompat.getColor(this, R.color.inactive)
        )

        systemsImageView.setColorFilter(
            ContextCompat.getColor(this, R.color.inactive)
        )

        gamesTextView.setTextColor(
            ContextCompat.getColor(this, R.color.inactive)
        )

        accessoriesTextView.setTextColor(
            ContextCompat.getColor(this, R.color.inactive)
        )

        systemsTextView.setTextColor(
            ContextCompat.getColor(this, R.color.inactive)
        )

        // The cart/box icon follows the thumb mode: "list" shows the box drawable and anything
        // else the games drawable, the same mapping configureHeader and onCartBoxTouch use.
        if (prefs.getString("gameThumbMode", "grid") == "list") {
            when (selectedSystem) {
                "nes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_box_nes)

                "snes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_box_snes)
            }
        } else {
            when (selectedSystem) {
                "nes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_games_nes)

                "snes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_games_snes)
            }
        }

        // Only list mode is handled here; in grid mode the list/grid icon keeps whatever image it
        // already shows.
        if (prefs.getString("gameListMode", "grid") == "list") {
            when (selectedSystem) {
                "nes" ->
                    listGridImageView.setImageResource(R.drawable.icon_grid_nes)

                "snes" ->
                    listGridImageView.setImageResource(R.drawable.icon_grid_snes)
            }
        }

        when (selectedSystem) {
            "nes" -> {
                systemPickerImageView.setImageResource(R.drawable.nes_button)

                filterFrameLayout.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.red)
                )

                gamesImageView.setImageResource(R.drawable.icon_games_nes)

                accessoriesImageView.setImageResource(R.drawable.icon_accessories_nes)

                systemsImageView.setImageResource(R.drawable.icon_systems_nes)

                // An index outside 0..2 leaves every tab inactive.
                when (currentNavigationIndex) {
                    0 -> {
                        gamesImageView.setColorFilter(
                            ContextCompat.getColor(this, R.color.red)
                        )

                        gamesTextView.setTextColor(
                            ContextCompat.getColor(this, R.color.red)
                        )
                    }

                    1 -> {
                        accessoriesImageView.setColorFilter(
                            ContextCompat.getColor(this, R.color.red)
                        )

                        accessoriesTextView.setTextColor(
                            ContextCompat.getColor(this, R.color.red)
                        )
                    }

                    2 -> {
                        systemsImageView.setColorFilter(
                            ContextCompat.getColor(this, R.color.red)
                        )

                        systemsTextView.setTextColor(
                            ContextCompat.getColor(this, R.color.red)
                        )
                    }
                }

                listGridImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.red)
                )

                cartBoxImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.red)
                )

                searchImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.red)
                )

                profileImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.red)
                )
            }

            "snes" -> {
                systemPickerImageView.setImageResource(R.drawable.snes_button)

                filterFrameLayout.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.purple)
                )

                gamesImageView.setImageResource(R.drawable.icon_games_snes)

                accessoriesImageView.setImageResource(R.drawable.icon_accessories_snes)

                systemsImageView.setImageResource(R.drawable.icon_systems_snes)

                when (currentNavigationIndex) {
                    0 -> {
                        gamesImageView.setColorFilter(
                            ContextCompat.getColor(this, R.color.purple)
                        )

                        gamesTextView.setTextColor(
                            ContextCompat.getColor(this, R.color.purple)
                        )
                    }

                    1 -> {
                        accessoriesImageView.setColorFilter(
                            ContextCompat.getColor(this, R.color.purple)
                        )

                        accessoriesTextView.setTextColor(
                            ContextCompat.getColor(this, R.color.purple)
                        )
                    }

                    2 -> {
                        systemsImageView.setColorFilter(
                            ContextCompat.getColor(this, R.color.purple)
                        )

                        systemsTextView.setTextColor(
                            ContextCompat.getColor(this, R.color.purple)
                        )
                    }
                }

                listGridImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.purple)
                )

                cartBoxImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.purple)
                )

                searchImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.purple)
                )

                profileImageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.purple)
                )
            }
        }
    }

    /**
     * Binds the header icons and attaches touch handlers that share one preferences instance. The
     * list/grid and cart/box icons are set from the stored modes before any handler can run. The
     * search view is wired to rebuild the games page on every text change and to reset itself when
     * closed.
     */
    private fun configureHeader() {

        val prefs = getSharedPreferences(
            "com.teldalia.ultimatenes",
            MODE_PRIVATE
        )

        // List/Grid
        listGridImageView =
            findViewById(R.id.listGridImageView)

        // In list mode the icon shows the current system's grid drawable; in grid mode it keeps
        // the image from the layout.
        val listMode = prefs.getString("gameListMode", "grid")

        if (listMode == "list") {
            when (selectedSystem) {
                "nes" ->
                    listGridImageView.setImageResource(R.drawable.icon_grid_nes)
                "snes" ->
                    listGridImageView.setImageResource(R.drawable.icon_grid_snes)
            }
        }

        // Each handler is given this activity and the shared preferences explicitly and returns
        // true, so it consumes the whole gesture from press to release.
        listGridImageView.setOnTouchListener { view, m -> onListGridTouch(this, prefs, view, m) }

        // Box/Cart
        cartBoxImageView =
            findViewById(R.id.cartBoxImageView)

        val thumbMode = prefs.getString("gameThumbMode", "grid")

        // Check the thumbMode once to adjust image
        if (thumbMode == "list") {
            when (selectedSystem) {
                "nes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_box_nes)

                "snes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_box_snes)
            }
        } else {
            when (selectedSystem) {
                "nes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_games_nes)

                "snes" ->
                    cartBoxImageView.setImageResource(R.drawable.icon_games_snes)
            }
        }


        cartBoxImageView.setOnTouchListener { view, m -> onCartBoxTouch(this, prefs, view, m) }

        systemPickerImageView =
            findViewById(R.id.systemPickerImageView)

        systemPickerImageView.setOnTouchListener { view, m -> onSystemPickerTouch(this, prefs, view, m) }

        // SearchView

        searchView = findViewById(R.id.searchView)

        searchImageView = findViewById(R.id.searchImageView)

        searchImageView.setOnTouchListener { view, m -> onSearchTouch(this, view, m) }

        // Closing collapses the view, empties searchString, rebuilds the full games list and hides
        // the keyboard. Returning false leaves SearchView's own close handling in place.
        searchView.setOnCloseListener {

            // Reset SearchView & Hide the Keyboard

            searchView.isIconified = true

            searchString = ""

            loadGames()

            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager

            imm.hideSoftInputFromWindow(
                searchView.windowToken, 0
            )

            false
        }

        searchView.setOnQueryTextListener(object:
            SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(
                query: String
            ): Boolean {

                // Submitting only drops focus, which hides the keyboard; onQueryTextChange has
                // already filtered the list. Returning false keeps the default submit handling.
                searchView.clearFocus()

                return false
            }

            override fun onQueryTextChange(
                newText: String
            ): Boolean {

                // Every keystroke rebuilds the games page; input "  Castle " searches for
                // "castle".
                searchString = newText.lowercase().trim()

                loadGames()

                return true
            }
        })

        profileImageView =
            findViewById(R.id.profileImageView)

        profileImageView.setOnTouchListener { view, m -> onProfileTouch(this, view, m) }
    }

    /**
     * Dims the icon on press and acts on release. It flips "gameListMode" between "list" and
     * "grid" and shows the icon for the new state: icon_list after switching to grid, the system's
     * grid drawable after switching to list. It then rebuilds the page, because list and grid
     * markup differ. Any stored value other than "list" counts as grid, so the first tap switches
     * to list.
     */
    private fun onListGridTouch(activity: MainActivity, sharedPreferences: SharedPreferences?, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.listGridImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.listGridImageView.alpha = 1F

            // configureHeader passes its non-null preferences here, so the !! holds for that
            // caller.
            val editor = sharedPreferences!!.edit()
            if (sharedPreferences.getString("gameListMode", "grid") == "list") {
                activity.listGridImageView.setImageResource(R.drawable.icon_list)
                editor.putString("gameListMode", "grid")
            } else {
                if (activity.selectedSystem == "nes") {
                    activity.listGridImageView.setImageResource(R.drawable.icon_grid_nes)
                } else if (activity.selectedSystem == "snes") {
                    activity.listGridImageView.setImageResource(R.drawable.icon_grid_snes)
                }
                editor.putString("gameListMode", "list")
            }
            editor.apply()

            activity.loadGames()
        }
        return true
    }

    /**
     * Flips "gameThumbMode" on release: "list" shows the box icon and "grid" the games icon.
     * Unlike the list/grid toggle it does not rebuild the page. It calls toggleCart() in the
     * loaded page, and the saved mode takes effect at the next loadGames, which adds the cart
     * classes to each game.
     */
    private fun onCartBoxTouch(activity: MainActivity, sharedPreferences: SharedPreferences?, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.cartBoxImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.cartBoxImageView.alpha = 1F

            val editor = sharedPreferences!!.edit()
            if (sharedPreferences.getString("gameThumbMode", "grid") == "list") {
                if (activity.selectedSystem == "nes") {
                    activity.cartBoxImageView.setImageResource(R.drawable.icon_games_nes)
                } else if (activity.selectedSystem == "snes") {
                    activity.cartBoxImageView.setImageResource(R.drawable.icon_games_snes)
                }
                editor.putString("gameThumbMode", "grid")
            } else {
                if (activity.selectedSystem == "nes") {
                    activity.cartBoxImageView.setImageResource(R.drawable.icon_box_nes)
                } else if (activity.selectedSystem == "snes") {
                    activity.cartBoxImageView.setImageResource(R.drawable.icon_box_snes)
                }
                editor.putString("gameThumbMode", "list")
            }
            editor.apply()
            // The javascript: URL runs in the current games page, so it only has an effect if that
            // page defines toggleCart.
            activity.gamesWebView.loadUrl ("javascript:toggleCart();")
        }
        return true
    }

    /**
     * On release shows a dialog whose items come from a per-system array resource; position 0
     * picks "nes" and position 1 "snes". Choosing the current system just saves it again. Choosing
     * the other one reloads publishers, rebuilds the games page (whose onPageFinished reloads the
     * other two tabs) and repaints the header. If selectedSystem is neither key, the dialog shows
     * only its title with no items.
     */
    private fun onSystemPickerTouch(activity: MainActivity, sharedPreferences: SharedPreferences?, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.systemPickerImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.systemPickerImageView.alpha = 1F

            val builder = AlertDialog.Builder(activity)
            val editor = sharedPreferences!!.edit()
            // Captured by the click lambdas; set only when the chosen item differs from the system
            // active when the dialog was built.
            var systemChanged = false
            if (activity.selectedSystem == "nes") {
                builder.setTitle("Select System")
                    ?.setItems(R.array.system_picker_nes, DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            0 -> {
                                editor.putString("selectedSystem", "nes")
                                activity.selectedSystem = "nes"
                            }
                            1 -> {
                                editor.putString("selectedSystem", "snes")
                                activity.selectedSystem = "snes"
                                systemChanged = true
                            }
                        }
                        editor.apply()

                        if (systemChanged) {
                            // Publishers are refreshed before loadGames because each list row's
                            // summary looks up its publisher by id.
                            activity.gamePublishers = activity.database!!.gamePublishers()
                            activity.loadGames()
                            activity.selectedSystemChanged()
                        }
                    })
            } else if (activity.selectedSystem == "snes") {
                builder.setTitle("Select System")
                    ?.setItems(R.array.system_picker_snes, DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            0 -> {
                                editor.putString("selectedSystem", "nes")
                                activity.selectedSystem = "nes"
                                systemChanged = true
                            }
                            1 -> {
                                editor.putString("selectedSystem", "snes")
                                activity.selectedSystem = "snes"
                            }
                        }
                        editor.apply()

                        if (systemChanged) {
                            activity.gamePublishers = activity.database!!.gamePublishers()
                            activity.loadGames()
                            activity.selectedSystemChanged()
                        }
                    })
            }
            val dialog = builder.create()
            dialog?.show()
        }
        return true
    }

    /**
     * Toggles search on release. While search is open the system picker is INVISIBLE, and
     * closeSearch and onBackPressed use that state as the "search open" marker.
     */
    private fun onSearchTouch(activity: MainActivity, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.searchImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.searchImageView.alpha = 1F

            if (activity.searchView.visibility == View.VISIBLE) {
                activity.closeSearch(true)
            } else {
                activity.systemPickerImageView.visibility = View.INVISIBLE
                activity.searchView.visibility = View.VISIBLE
                // Expansion and the focus request run 100 ms after the view becomes visible;
                // requestFocusFromTouch lets the field take focus while in touch mode.
                activity.searchView.postDelayed({
                    activity.searchView.isIconified = false
                    activity.searchView.isFocusable = true
                    activity.searchView.requestFocusFromTouch()
                }, 100)
            }
        }
        return true
    }

    /**
     * Always returns true, so while search is open onBackPressed only closes it and never falls
     * through to the default behaviour.
     */
    private fun onSearchBackPressed(activity: MainActivity): Boolean {
        activity.closeSearch(true)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While search is open (the system picker hidden), back closes it instead of leaving.
        if (systemPickerImageView.visibility != View.INVISIBLE || !onSearchBackPressed(this)) super.onBackPressed()
    }

    /**
     * Dims the icon on press and, on release, opens ProfileActivity with the same slide-up
     * transition as the other screens opened from here.
     */
    private fun onProfileTouch(activity: MainActivity, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.profileImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.profileImageView.alpha = 1F

            val intent: Intent = Intent(activity.baseContext, ProfileActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
        }
        return true
    }

    /**
     * Acts only while search is open (picker INVISIBLE), so navigationChange can call it with
     * search closed and nothing happens. It shows the picker again, hides and empties the
     * SearchView, drops its focus and clears searchString.
     */
    private fun closeSearch(reloadGames: Boolean) {
        if (systemPickerImageView.visibility == View.INVISIBLE) {
            systemPickerImageView.visibility = View.VISIBLE
            searchView.visibility = View.INVISIBLE

            if (searchString != "") {
                // The query is cleared only when one exists; passing false as submit keeps
                // onQueryTextSubmit from firing.
                searchView.setQuery("", false)
            }
            searchView.clearFocus()

            searchString = ""
            if (reloadGames && searchString != "") {
                loadGames()
            }
        }
    }

    /**
     * Binds the filter and sort icons and the three text views that loadGames fills. The filter
     * icon opens GameFilterActivity; loadGames reads the active filter from "gameFilter".
     */
    private fun configureFilterBar() {
        // The sort order lives in this file.
        val preferences: SharedPreferences =
            getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

        filterImageView = findViewById(R.id.filterImageView)
        filterImageView.setOnTouchListener { _, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                filterImageView.alpha = 0.5f
            } else if (m.action == MotionEvent.ACTION_UP) {
                filterImageView.alpha = 1f
                startActivity(Intent(baseContext, GameFilterActivity::class.java))
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
            }
            true
        }

        sortImageView = findViewById(R.id.sortImageView)
        // The sort handler lives in the companion object, which has no activity of its own, so it
        // is given this activity and the preferences.
        sortImageView.setOnTouchListener { view, m -> onSortButtonTouch(this, preferences, view, m) }

        totalTextView = findViewById(R.id.totalTextView)
        filterTotalTextView = findViewById(R.id.filterTotalTextView)
        filterDescriptionTextView = findViewById(R.id.filterDescriptionTextView)
    }

    /**
     * Sets up all three web views the same way: dark background, JavaScript on, wide viewport with
     * overview mode, text zoom fixed at 100 so the system font size does not rescale pages, no
     * focus, and a hardware layer. Each gets its own JSInterface under the name "appInterface".
     * Each view's onPageFinished then decides whether that page fades in.
     */
    private fun configureWebViews() {
        filterFrameLayout = findViewById(R.id.filterFrameLayout)

        gamesWebView = findViewById(R.id.gamesWebView)
        gamesWebView.setBackgroundColor(Color.parseColor("#111111"))
        gamesWebView.settings.javaScriptEnabled = true
        gamesWebView.settings.loadWithOverviewMode = true
        gamesWebView.settings.useWideViewPort = true
        gamesWebView.isFocusable = false
        gamesWebView.settings.textZoom = 100
        gamesWebView.isFocusableInTouchMode = false
        gamesWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        gamesWebView.addJavascriptInterface(JSInterface(), "appInterface")
        // Web contents debugging is switched on only when the app is built debuggable. The setting
        // applies to all web views at once, so the repeats below set the same value.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        gamesWebView.webViewClient = object : WebViewClient() {
            // Every games page load ends here, including the ones started by each search
            // keystroke, mode toggle or sort change, and each one schedules a rebuild of the
            // accessories and systems pages.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (currentNavigationIndex == 0) {
                    view!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            baseContext,
                            R.anim.fade_in
                        )
                    )
                    view.visibility = View.VISIBLE
                }

                // The filter bar is always revealed here; when tab 1 or 2 is current, the delayed
                // navigationChange below hides it again.
                filterFrameLayout.startAnimation(
                    AnimationUtils.loadAnimation(
                        baseContext,
                        R.anim.fade_in
                    )
                )
                filterFrameLayout.visibility = View.VISIBLE

                // From now on the accessories and systems pages may fade themselves in.
                gamesLoaded = true

                // Load the other tabs shortly after the games list is shown
                val handler = Handler()
                // After 100 ms on this handler's looper, both other tabs are rebuilt, and both are
                // tied to the system and data used by this games load.
                handler.postDelayed({
                    loadAccessories()
                    loadSystems()

                    // Re-applies the current non-games tab, undoing the filter bar reveal above
                    // and showing that tab's page.
                    if (currentNavigationIndex > 0) {
                        navigationChange(currentNavigationIndex)
                    }
                }, 100)
            }
        }

        accessoriesWebView = findViewById(R.id.accessoriesWebView)
        accessoriesWebView.setBackgroundColor(Color.parseColor("#111111"))
        accessoriesWebView.settings.javaScriptEnabled = true
        accessoriesWebView.settings.loadWithOverviewMode = true
        accessoriesWebView.settings.useWideViewPort = true
        accessoriesWebView.settings.textZoom = 100
        accessoriesWebView.isFocusable = false
        accessoriesWebView.isFocusableInTouchMode = false
        accessoriesWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        accessoriesWebView.addJavascriptInterface(JSInterface(), "appInterface")
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        accessoriesWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Fades in only when accessories is the current tab, the games page has loaded at
                // least once and the games view is hidden; otherwise navigationChange shows the
                // page when the tab is chosen.
                if (gamesWebView.visibility != View.VISIBLE && gamesLoaded && currentNavigationIndex == 1) {
                    view!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            baseContext,
                            R.anim.fade_in
                        )
                    )
                    view.visibility = View.VISIBLE
                }
            }
        }

        systemsWebView = findViewById(R.id.systemsWebView)
        systemsWebView.setBackgroundColor(Color.parseColor("#111111"))
        systemsWebView.settings.javaScriptEnabled = true
        systemsWebView.settings.loadWithOverviewMode = true
        systemsWebView.settings.useWideViewPort = true
        systemsWebView.settings.textZoom = 100
        systemsWebView.isFocusable = false
        systemsWebView.isFocusableInTouchMode = false
        systemsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        systemsWebView.addJavascriptInterface(JSInterface(), "appInterface")
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        systemsWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Same rule as the accessories page, for tab 2.
                if (gamesWebView.visibility != View.VISIBLE && gamesLoaded && currentNavigationIndex == 2) {
                    view!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            baseContext,
                            R.anim.fade_in
                        )
                    )
                    view.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Holds the sort dialog and the save helpers for the first nine sort lists. The rest are
     * instance functions, which the dialog reaches through the activity it is given.
     */
    companion object {

        /**
         * On release, chooses the dialog's item array from the stored "gameSortMode", so the menu
         * matches the current order. Each item handler saves the new mode and calls loadGames.
         * Example: a stored "releaseDate" uses game_sort_release_date, and its item 1 saves
         * "releaseDateDesc".
         */
        private fun onSortButtonTouch(
            activity: MainActivity,
            preferences: SharedPreferences,
            view: View,
            m: MotionEvent
        ): Boolean {

            if (m.action == MotionEvent.ACTION_DOWN) {
                activity.sortImageView.alpha = 0.5f
            } else if (m.action == MotionEvent.ACTION_UP) {
                activity.sortImageView.alpha = 1f
                val builder = AlertDialog.Builder(activity)

                // Get the current sort mode
                val currentSortMode = preferences.getString("gameSortMode", "")
                val editor = preferences.edit()
                // Keys must match exactly, including the capital U in "UserRatingDesc" that the
                // save helpers store and loadGames checks. A stored empty mode uses the same array
                // and handler as "title".
                when (currentSortMode) {
                    "title" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_title) { di: DialogInterface?, which: Int ->
                            saveSortFromTitleList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "titleDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_title_desc) { di: DialogInterface?, which: Int ->
                            saveSortFromTitleDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "releaseDate" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_release_date) { di: DialogInterface?, which: Int ->
                            saveSortFromReleaseDateList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "releaseDateDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_release_date_desc) { di: DialogInterface?, which: Int ->
                            saveSortFromReleaseDateDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "cartridgePrice" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_cart_price) { di: DialogInterface?, which: Int ->
                            saveSortFromCartridgePriceList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "cartridgePriceDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_cart_price_desc) { di: DialogInterface?, which: Int ->
                            saveSortFromCartridgePriceDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "publisher" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_publisher) { di: DialogInterface?, which: Int ->
                            saveSortFromPublisherList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "publisherDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_publisher_desc) { di: DialogInterface?, which: Int ->
                            saveSortFromPublisherDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "publishedRating" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_published_rating) { di: DialogInterface?, which: Int ->
                            saveSortFromPublishedRatingList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "publishedRatingDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_published_rating_desc) { di: DialogInterface?, which: Int ->
                            activity.saveSortFromPublishedRatingDescList(
                                editor,
                                activity,
                                di!!,
                                which
                            )
                        }
                    "userRating" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_user_rating) { di: DialogInterface?, which: Int ->
                            activity.saveSortFromUserRatingList(
                                editor,
                                activity,
                                di!!,
                                which
                            )
                        }
                    "UserRatingDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_user_rating_desc) { di: DialogInterface?, which: Int ->
                            activity.saveSortFromUserRatingDescList(
                                editor,
                                activity,
                                di!!,
                                which
                            )
                        }
                    "availability" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_availability) { di: DialogInterface?, which: Int ->
                            activity.saveSortFromAvailabilityList(
                                editor,
                                activity,
                                di!!,
                                which
                            )
                        }
                    "" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_title) { di: DialogInterface?, which: Int ->
                            saveSortFromTitleList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "availabilityDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_availability_desc) { di: DialogInterface?, which: Int ->
                            activity.saveSortFromAvailabilityDescList(
                                editor,
                                activity,
                                di!!,
                                which
                            )
                        }
                    // Unknown or missing sort modes show no dialog
                    else -> return true
                }

                // Display the dialog
                val sortDialog = builder.create()
                sortDialog.show()
            }
            return true
        }

        /**
         * Maps dialog positions to sort keys: 0 flips to "titleDesc"; 1 to 6 pick release date,
         * cartridge price, publisher, published rating descending, user rating descending and
         * availability; 7 stores "" for the default order. A position outside 0..7 stores nothing,
         * but the games still reload.
         */
        private fun saveSortFromTitleList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int,
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "titleDesc")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Same map as the title list except position 0, which goes back to ascending "title".
         */
        private fun saveSortFromTitleDescList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 1 flips to "releaseDateDesc"; every other position matches the title-descending
         * list.
         */
        private fun saveSortFromReleaseDateList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDateDesc")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 1 goes back to ascending "releaseDate"; this stores the same value at every
         * position as saveSortFromTitleDescList.
         */
        private fun saveSortFromReleaseDateDescList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 2 flips to "cartridgePriceDesc"; the rest match the title-descending list.
         */
        private fun saveSortFromCartridgePriceList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePriceDesc")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 2 goes back to ascending "cartridgePrice".
         */
        private fun saveSortFromCartridgePriceDescList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 3 flips to "publisherDesc".
         */
        private fun saveSortFromPublisherList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisherDesc")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 3 goes back to ascending "publisher".
         */
        private fun saveSortFromPublisherDescList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

        /**
         * Position 4 flips to "publishedRatingDesc", the value that every other list also stores
         * there, so this stores the same values as saveSortFromTitleDescList.
         */
        private fun saveSortFromPublishedRatingList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> editor.putString("gameSortMode", "title")
                1 -> editor.putString("gameSortMode", "releaseDate")
                2 -> editor.putString("gameSortMode", "cartridgePrice")
                3 -> editor.putString("gameSortMode", "publisher")
                4 -> editor.putString("gameSortMode", "publishedRatingDesc")
                5 -> editor.putString("gameSortMode", "UserRatingDesc")
                6 -> editor.putString("gameSortMode", "availability")
                7 -> editor.putString("gameSortMode", "")
            }
            editor.apply()
            activity.loadGames()
        }

    }

    /**
     * All sort-mode radio choices persist the chosen mode (“” = default sort)
     * and reload the games.
     */
    private fun saveSortFromPublishedRatingDescList(editor: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        // Position 4 is the only place that stores ascending "publishedRating"; every other
        // position matches saveSortFromPublishedRatingList.
        when (which) {
            0 -> editor.putString("gameSortMode", "title")
            1 -> editor.putString("gameSortMode", "releaseDate")
            2 -> editor.putString("gameSortMode", "cartridgePrice")
            3 -> editor.putString("gameSortMode", "publisher")
            4 -> editor.putString("gameSortMode", "publishedRating")
            5 -> editor.putString("gameSortMode", "UserRatingDesc")
            6 -> editor.putString("gameSortMode", "availability")
            7 -> editor.putString("gameSortMode", "")
        }
        editor.apply()
        mainActivity.loadGames()
    }

    /**
     * Differs from saveSortFromPublishedRatingDescList only at position 4, which stores
     * publishedRatingDesc.
     */
    private fun saveSortFromUserRatingList(editor: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        // Position 5 stores "UserRatingDesc", spelled with the capital U that loadGames and
        // onSortButtonTouch compare against.
        when (which) {
            0 -> editor.putString("gameSortMode", "title")
            1 -> editor.putString("gameSortMode", "releaseDate")
            2 -> editor.putString("gameSortMode", "cartridgePrice")
            3 -> editor.putString("gameSortMode", "publisher")
            4 -> editor.putString("gameSortMode", "publishedRatingDesc")
            5 -> editor.putString("gameSortMode", "UserRatingDesc")
            6 -> editor.putString("gameSortMode", "availability")
            7 -> editor.putString("gameSortMode", "")
        }
        editor.apply()
        mainActivity.loadGames()
    }

    /**
     * Differs from saveSortFromUserRatingList only at position 5, which stores userRating.
     */
    private fun saveSortFromUserRatingDescList(editor: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> editor.putString("gameSortMode", "title")
            1 -> editor.putString("gameSortMode", "releaseDate")
            2 -> editor.putString("gameSortMode", "cartridgePrice")
            3 -> editor.putString("gameSortMode", "publisher")
            4 -> editor.putString("gameSortMode", "publishedRatingDesc")
            5 -> editor.putString("gameSortMode", "userRating")
            6 -> editor.putString("gameSortMode", "availability")
            7 -> editor.putString("gameSortMode", "")
        }
        editor.apply()
        mainActivity.loadGames()
    }

    /**
     * Differs from saveSortFromUserRatingList only at position 6, which stores availabilityDesc.
     */
    private fun saveSortFromAvailabilityList(editor: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> editor.putString("gameSortMode", "title")
            1 -> editor.putString("gameSortMode", "releaseDate")
            2 -> editor.putString("gameSortMode", "cartridgePrice")
            3 -> editor.putString("gameSortMode", "publisher")
            4 -> editor.putString("gameSortMode", "publishedRatingDesc")
            5 -> editor.putString("gameSortMode", "UserRatingDesc")
            6 -> editor.putString("gameSortMode", "availabilityDesc")
            7 -> editor.putString("gameSortMode", "")
        }
        editor.apply()
        mainActivity.loadGames()
    }

    /**
     * Stores the same value at every position as saveSortFromUserRatingList.
     */
    private fun saveSortFromAvailabilityDescList(editor: SharedPreferences.Editor, mainActivity: MainActivity, dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> editor.putString("gameSortMode", "title")
            1 -> editor.putString("gameSortMode", "releaseDate")
            2 -> editor.putString("gameSortMode", "cartridgePrice")
            3 -> editor.putString("gameSortMode", "publisher")
            4 -> editor.putString("gameSortMode", "publishedRatingDesc")
            5 -> editor.putString("gameSortMode", "UserRatingDesc")
            6 -> editor.putString("gameSortMode", "availability")
            7 -> editor.putString("gameSortMode", "")
        }
        editor.apply()
        mainActivity.loadGames()
    }

    /**
     * Respond to the user tapping one of the navigation icons.
     */
    fun navigationChange(index: Int) {
        // Stored first so that the web view callbacks and a later selectedSystemChanged see the
        // new tab.
        currentNavigationIndex = index
        val gamesImageView: ImageView    = findViewById(R.id.gamesImageView)
        val gamesTextView: TextView      = findViewById(R.id.gamesTextView)
        val accessoriesImageView: ImageView = findViewById(R.id.accessoriesImageView)
        val accessoriesTextView: TextView = findViewById(R.id.accessoriesTextView)
        val systemsImageView: ImageView  = findViewById(R.id.systemsImageView)
        val systemsTextView: TextView    = findViewById(R.id.systemsTextView)

        // Index 0 shows the games header tools, filter bar and games page. Indexes 1 and 2 hide
        // them, close search without reloading and fade in their own page. Any other value changes
        // only the stored index.
        when (index) {
            0 -> {
                // Show games
                listGridImageView.visibility = View.VISIBLE
                cartBoxImageView.visibility  = View.VISIBLE
                searchImageView.visibility   = View.VISIBLE
                filterFrameLayout.visibility = View.VISIBLE
                gamesWebView.visibility      = View.VISIBLE
                accessoriesWebView.visibility = View.INVISIBLE
                systemsWebView.visibility    = View.INVISIBLE

                // The active tab is tinted red for "nes" and purple for "snes", matching
                // selectedSystemChanged; the other two go inactive.
                if (selectedSystem == "nes") {
                    gamesImageView.setColorFilter(ContextCompat.getColor(this, R.color.red))
                    gamesTextView.setTextColor(ContextCompat.getColor(this, R.color.red))
                } else if (selectedSystem == "snes") {
                    gamesImageView.setColorFilter(ContextCompat.getColor(this, R.color.purple))
                    gamesTextView.setTextColor(ContextCompat.getColor(this, R.color.purple))
                }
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

                // The fade restarts each time this tab is chosen, even if the page is already
                // showing.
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

	/**
	 * Rebuilds the games page from start to finish. It refreshes the scale metrics and the paid
	 * flag, updates the Database and queries it with searchString, applies the personal filters,
	 * and sorts by "gameSortMode". It then writes list rows or a shelf grid, saves the ids that
	 * can be opened under "gameIds" and loads the page with the system's asset folder as base. Its
	 * onPageFinished in turn reloads the other two tabs.
	 */
	fun loadGames() {
		// Runs first so that, after a system change, the grid uses that system's column count.
		this.determineScaleMetrics()
		var sharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

		// A system other than "nes" or "snes" keeps the previous paid flag.
		if (this.selectedSystem == "nes") {
			this.selectedSystemPaid = sharedPreferences.getBoolean("paidNES", false)
		} else if (this.selectedSystem == "snes") {
			this.selectedSystemPaid = sharedPreferences.getBoolean("paidSNES", false)
		}

		this.database!!.updateSharedData(true)

		this.database!!.updateUserData(true)

		// This local list shadows the games field; this method never writes its filtered and
		// sorted result to the field.
		var games = this.database!!.games(searchString)

		val gameFilter = sharedPreferences.getString("gameFilter", "allGames")

		// Only the three personal filters are applied in this method. Other "gameFilter" values,
		// such as "allLicensedGames" or "customFilter", only change the label below and leave the
		// Database result as it is.
		when (gameFilter) {
			"myCollection" -> {
				val updatedGames = ArrayList<Game>()

				// Example: an entry with loose 0 and box 1 keeps the game. A null or empty
				// userDataCollection, or counts that appear only after index 7, drop it.
				for (game in games) {
					var gameExist = false

					val userDataCollection = game.userDataCollection

					// Kept when any of the first eight entries owns at least one item
					if ((userDataCollection != null && userDataCollection.isNotEmpty() && (userDataCollection[0].loose > 0 || userDataCollection[0].manual > 0 || userDataCollection[0].box > 0 || userDataCollection[0].complete > 0 || userDataCollection[0].new > 0)) ||
						((userDataCollection?.size ?: 0) > 1 && ((userDataCollection?.get(1)?.loose ?: 0) > 0 || (userDataCollection?.get(1)?.manual ?: 0) > 0 || (userDataCollection?.get(1)?.box ?: 0) > 0 || (userDataCollection?.get(1)?.complete ?: 0) > 0 || (userDataCollection?.get(1)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 2 && ((userDataCollection?.get(2)?.loose ?: 0) > 0 || (userDataCollection?.get(2)?.manual ?: 0) > 0 || (userDataCollection?.get(2)?.box ?: 0) > 0 || (userDataCollection?.get(2)?.complete ?: 0) > 0 || (userDataCollection?.get(2)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 3 && ((userDataCollection?.get(3)?.loose ?: 0) > 0 || (userDataCollection?.get(3)?.manual ?: 0) > 0 || (userDataCollection?.get(3)?.box ?: 0) > 0 || (userDataCollection?.get(3)?.complete ?: 0) > 0 || (userDataCollection?.get(3)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 4 && ((userDataCollection?.get(4)?.loose ?: 0) > 0 || (userDataCollection?.get(4)?.manual ?: 0) > 0 || (userDataCollection?.get(4)?.box ?: 0) > 0 || (userDataCollection?.get(4)?.complete ?: 0) > 0 || (userDataCollection?.get(4)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 5 && ((userDataCollection?.get(5)?.loose ?: 0) > 0 || (userDataCollection?.get(5)?.manual ?: 0) > 0 || (userDataCollection?.get(5)?.box ?: 0) > 0 || (userDataCollection?.get(5)?.complete ?: 0) > 0 || (userDataCollection?.get(5)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 6 && ((userDataCollection?.get(6)?.loose ?: 0) > 0 || (userDataCollection?.get(6)?.manual ?: 0) > 0 || (userDataCollection?.get(6)?.box ?: 0) > 0 || (userDataCollection?.get(6)?.complete ?: 0) > 0 || (userDataCollection?.get(6)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 7 && ((userDataCollection?.get(7)?.loose ?: 0) > 0 || (userDataCollection?.get(7)?.manual ?: 0) > 0 || (userDataCollection?.get(7)?.box ?: 0) > 0 || (userDataCollection?.get(7)?.complete ?: 0) > 0 || (userDataCollection?.get(7)?.new ?: 0) > 0))) {
						gameExist = true
					}

					if (gameExist) {
						updatedGames.add(game)
					}
				}

				games = ArrayList<Game>(updatedGames)
			}
			"myDuplicates" -> {
				val updatedGames = ArrayList<Game>()

				// Example: box 2 keeps the game, while counts of 1 in every field do not.
				for (game in games) {
					var gameExist = false

					val userDataCollection = game.userDataCollection

					// Kept when any of the first eight entries owns more than one of an item
					if ((userDataCollection != null && userDataCollection.isNotEmpty() && (userDataCollection[0].loose > 1 || userDataCollection[0].manual > 1 || userDataCollection[0].box > 1 || userDataCollection[0].complete > 1 || userDataCollection[0].new > 1)) ||
						((userDataCollection?.size ?: 0) > 1 && ((userDataCollection?.get(1)?.loose ?: 0) > 1 || (userDataCollection?.get(1)?.manual ?: 0) > 1 || (userDataCollection?.get(1)?.box ?: 0) > 1 || (userDataCollection?.get(1)?.complete ?: 0) > 1 || (userDataCollection?.get(1)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 2 && ((userDataCollection?.get(2)?.loose ?: 0) > 1 || (userDataCollection?.get(2)?.manual ?: 0) > 1 || (userDataCollection?.get(2)?.box ?: 0) > 1 || (userDataCollection?.get(2)?.complete ?: 0) > 1 || (userDataCollection?.get(2)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 3 && ((userDataCollection?.get(3)?.loose ?: 0) > 1 || (userDataCollection?.get(3)?.manual ?: 0) > 1 || (userDataCollection?.get(3)?.box ?: 0) > 1 || (userDataCollection?.get(3)?.complete ?: 0) > 1 || (userDataCollection?.get(3)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 4 && ((userDataCollection?.get(4)?.loose ?: 0) > 1 || (userDataCollection?.get(4)?.manual ?: 0) > 1 || (userDataCollection?.get(4)?.box ?: 0) > 1 || (userDataCollection?.get(4)?.complete ?: 0) > 1 || (userDataCollection?.get(4)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 5 && ((userDataCollection?.get(5)?.loose ?: 0) > 1 || (userDataCollection?.get(5)?.manual ?: 0) > 1 || (userDataCollection?.get(5)?.box ?: 0) > 1 || (userDataCollection?.get(5)?.complete ?: 0) > 1 || (userDataCollection?.get(5)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 6 && ((userDataCollection?.get(6)?.loose ?: 0) > 1 || (userDataCollection?.get(6)?.manual ?: 0) > 1 || (userDataCollection?.get(6)?.box ?: 0) > 1 || (userDataCollection?.get(6)?.complete ?: 0) > 1 || (userDataCollection?.get(6)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 7 && ((userDataCollection?.get(7)?.loose ?: 0) > 1 || (userDataCollection?.get(7)?.manual ?: 0) > 1 || (userDataCollection?.get(7)?.box ?: 0) > 1 || (userDataCollection?.get(7)?.complete ?: 0) > 1 || (userDataCollection?.get(7)?.new ?: 0) > 1))) {
						gameExist = true
					}

					if (gameExist) {
						updatedGames.add(game)
					}
				}

				games = ArrayList<Game>(updatedGames)
			}
			"myWantedList" -> {
				val updatedGames = ArrayList<Game>()

				// Example: new -1 keeps the game; counts that are zero or positive never do.
				for (game in games) {
					var gameExist = false

					val userDataCollection = game.userDataCollection

					// Kept when any of the first eight entries has a negative (wanted) count
					if ((userDataCollection != null && userDataCollection.isNotEmpty() && (userDataCollection[0].loose < 0 || userDataCollection[0].manual < 0 || userDataCollection[0].box < 0 || userDataCollection[0].complete < 0 || userDataCollection[0].new < 0)) ||
						((userDataCollection?.size ?: 0) > 1 && ((userDataCollection?.get(1)?.loose ?: 0) < 0 || (userDataCollection?.get(1)?.manual ?: 0) < 0 || (userDataCollection?.get(1)?.box ?: 0) < 0 || (userDataCollection?.get(1)?.complete ?: 0) < 0 || (userDataCollection?.get(1)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 2 && ((userDataCollection?.get(2)?.loose ?: 0) < 0 || (userDataCollection?.get(2)?.manual ?: 0) < 0 || (userDataCollection?.get(2)?.box ?: 0) < 0 || (userDataCollection?.get(2)?.complete ?: 0) < 0 || (userDataCollection?.get(2)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 3 && ((userDataCollection?.get(3)?.loose ?: 0) < 0 || (userDataCollection?.get(3)?.manual ?: 0) < 0 || (userDataCollection?.get(3)?.box ?: 0) < 0 || (userDataCollection?.get(3)?.complete ?: 0) < 0 || (userDataCollection?.get(3)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 4 && ((userDataCollection?.get(4)?.loose ?: 0) < 0 || (userDataCollection?.get(4)?.manual ?: 0) < 0 || (userDataCollection?.get(4)?.box ?: 0) < 0 || (userDataCollection?.get(4)?.complete ?: 0) < 0 || (userDataCollection?.get(4)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 5 && ((userDataCollection?.get(5)?.loose ?: 0) < 0 || (userDataCollection?.get(5)?.manual ?: 0) < 0 || (userDataCollection?.get(5)?.box ?: 0) < 0 || (userDataCollection?.get(5)?.complete ?: 0) < 0 || (userDataCollection?.get(5)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 6 && ((userDataCollection?.get(6)?.loose ?: 0) < 0 || (userDataCollection?.get(6)?.manual ?: 0) < 0 || (userDataCollection?.get(6)?.box ?: 0) < 0 || (userDataCollection?.get(6)?.complete ?: 0) < 0 || (userDataCollection?.get(6)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 7 && ((userDataCollection?.get(7)?.loose ?: 0) < 0 || (userDataCollection?.get(7)?.manual ?: 0) < 0 || (userDataCollection?.get(7)?.box ?: 0) < 0 || (userDataCollection?.get(7)?.complete ?: 0) < 0 || (userDataCollection?.get(7)?.new ?: 0) < 0))) {
						gameExist = true
					}

					if (gameExist) {
						updatedGames.add(game)
					}
				}

				games = ArrayList<Game>(updatedGames)
			}
		}

		// For any stored filter other than "allGames", the filled filter icon, the filter total
		// and the description replace the plain total.
		if (gameFilter == "allGames") {
			this.filterImageView.setImageResource(R.drawable.icon_filter)

			this.totalTextView.visibility = View.VISIBLE
			this.filterTotalTextView.visibility = View.INVISIBLE
			this.filterDescriptionTextView.visibility = View.INVISIBLE
		} else {
			this.filterImageView.setImageResource(R.drawable.icon_filter_fill)

			this.totalTextView.visibility = View.INVISIBLE
			this.filterTotalTextView.visibility = View.VISIBLE
			this.filterDescriptionTextView.visibility = View.VISIBLE

			// A filter value not listed here shows the filled icon and leaves the description text
			// unchanged.
			when (gameFilter) {
				"allLicensedGames" -> {
					this.filterDescriptionTextView.text = "Filtered by: Licensed Games"
				}
				"allSpecialPromoGames" -> {
					this.filterDescriptionTextView.text = "Filtered by: Special/Promo Games"
				}
				"allUnlicensedGames" -> {
					this.filterDescriptionTextView.text = "Filtered by: Unlicensed Games"
				}
				"customFilter" -> {
					this.filterDescriptionTextView.text = "Filtered by: Custom"
				}
				"myCollection" -> {
					this.filterDescriptionTextView.text = "Filtered by: My Collection"
				}
				"myDuplicates" -> {
					this.filterDescriptionTextView.text = "Filtered by: Duplicates"
				}
				"myWantedList" -> {
					this.filterDescriptionTextView.text = "Filtered by: My Wanted List"
				}
			}
		}

		val gameSortMode = sharedPreferences.getString("gameSortMode", "")

		// The filled sort icon marks any order other than the default title order.
		if (gameSortMode == "" || gameSortMode == "title") {
			this.sortImageView.setImageResource(R.drawable.icon_sort)
		} else {
			this.sortImageView.setImageResource(R.drawable.icon_sort_fill)
		}

		// In the default order, sortedWith is stable, so PaidComparator and UnpaidComparator only
		// group by gameFree and keep the Database order inside each group. Unpaid users see free
		// games (gameFree 1) first; paid users see 0 before 1. An unknown mode keeps the Database
		// order.
		when (gameSortMode) {
			"title", "" -> {
				if (this.selectedSystemPaid) {
					games = games.sortedWith(PaidComparator()).toCollection(ArrayList())
				} else {
					games = games.sortedWith(UnpaidComparator()).toCollection(ArrayList())
				}
			}
			"cartridgePrice" -> {
				games = games.sortedWith(CartridgePriceComparator()).toCollection(ArrayList())
			}
			"availability" -> {
				games = games.sortedWith(AvailabilityComparator()).toCollection(ArrayList())
			}
			"availabilityDesc" -> {
				games = games.sortedWith(AvailabilityDescComparator()).toCollection(ArrayList())
			}
			"releaseDate" -> {
				games = games.sortedWith(ReleaseDateComparator()).toCollection(ArrayList())
			}
			"releaseDateDesc" -> {
				games = games.sortedWith(ReleaseDateDescComparator()).toCollection(ArrayList())
			}
			"publishedRating" -> {
				games = games.sortedWith(PublishedRatingComparator()).toCollection(ArrayList())
			}
			"publishedRatingDesc" -> {
				games = games.sortedWith(PublishedRatingDescComparator()).toCollection(ArrayList())
			}
			"publisher" -> {
				games = games.sortedWith(PublisherComparator()).toCollection(ArrayList())
			}
			"publisherDesc" -> {
				games = games.sortedWith(PublisherDescComparator()).toCollection(ArrayList())
			}
			"titleDesc" -> {
				games = games.sortedWith(TitleDescComparator()).toCollection(ArrayList())
			}
			"UserRatingDesc" -> {
				games = games.sortedWith(UserRatingDescComparator()).toCollection(ArrayList())
			}
			"userRating" -> {
				games = games.sortedWith(UserRatingComparator()).toCollection(ArrayList())
			}
			"cartridgePriceDesc" -> {
				games = games.sortedWith(CartridgePriceDescComparator()).toCollection(ArrayList())
			}
		}

		// Both totals count the games left after filtering, including locked ones.
		this.totalTextView.text = games.size.toString() + " Games"
		this.filterTotalTextView.text = games.size.toString() + " Games"

		// Ids of the games the user may open, each followed by ";". For example, free games 12 and
		// 40 on an unpaid system give "12;40;".
		var gameIds = ""

		if (sharedPreferences.getString("gameListMode", "grid") == "list") {
			// Re-read here so the user ratings shown reflect the updateSharedData call above.
			sharedData = this.database!!.sharedData

			var index = 0

			var shortTitle = ""

			// Both layouts open with the same head: a fixed-width viewport with zoom off and
			// css/games.css, which resolves inside the system's asset folder, for example
			// assets/nes/css/games.css.
			this.html = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=" + this.maxWidth.toInt() + ",user-scalable=no\"><link rel=\"stylesheet\" href=\"css/games.css\"></head><body>"

			this.html += "<style>"

			this.html += "body { background-image: unset;}"

			this.html += "</style>"

			for (game in games) {
				if (game.gameFree == 1 || this.selectedSystemPaid) {
					gameIds = gameIds + game.gameId + ";"
				}

				var letterLink = ""

				// The section key is the first character of gameSortTitle, lowercased, with every
				// digit folded to "0". An empty sort title makes substring throw.
				var letter = game.gameSortTitle.substring(0, 1).lowercase()

				when (letter) {
					"0", "1", "2", "3", "4", "5", "6", "7", "8", "9" -> {
						letter = "0"
					}
				}

				// An anchor is written only on the first row of each new letter, named after the
				// row index times 137: the first "b" game at row 2 gets the name "274". Under
				// orders other than title, letters can come back, so several anchors may share one
				// id.
				if (shortTitle != letter) {
					letterLink = "<a id=\"" + letter + "Link\" name=\"" + index * 137 + "\"></a>"

					shortTitle = letter
				}

				var thumbClass = ""

				// In cart thumb mode the row's sprite also gets the cart sheet class and
				// cart-shift.
				if (sharedPreferences.getString("gameThumbMode", "grid") == "list") {
					thumbClass = " cart" + game.gameSheetId + "-" + cssScale.toString() + "x" + " cart-shift"
				}

				// The summary names the publisher of the first id in gamePublisherIds, so "3;17"
				// resolves 3. first throws if no publisher matches, and toInt throws on an id that
				// is not a number.
				val publisherName = gamePublishers.first { publisher -> publisher.gamePublisherId == game.gamePublisherIds.split(";")[0].toInt() }.gamePublisherName

				// Only exact half steps from 0.0 to 5.0 map to icons: 0.0 becomes a bomb, and 3.5
				// becomes three filled stars, a half star and one outline star. Any other value
				// leaves no icons.
				var rating = game.gameRating

				var gameRatingTranslation = ""

				if (rating == 0.0) {
					gameRatingTranslation = "<div class=\"bomb-gold\"></div>"
				} else if (rating == 0.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 1.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 1.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 2.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 2.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 3.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 3.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 4.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 4.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>"
				} else if (rating == 5.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>"
				}

				// Uses the per-system shared-data key, for example "GAME-12-NES". first throws
				// when that row is missing, so every listed game needs one.
				var userRating = sharedData.first { data -> data.dataId == "GAME-" + game.gameId + "-" + selectedSystem.uppercase() }.userRating

				// Without a user rating the published rating is shown instead
				if (userRating < 0.0) {
					userRating = game.gameRating
				}

				// Same mapping with white icons; the first icon is offset 10px from the published
				// stars.
				var userGameRatingTranslation = ""

				if (userRating == 0.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"bomb-white\"></div>"
				} else if (userRating == 0.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 1.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 1.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 2.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 2.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 3.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 3.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 4.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 4.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>"
				} else if (userRating == 5.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>"
				}

				// A negative published rating drops the whole ratings block, including the user's
				// own stars.
				if (game.gameRating >= 0.0) {
					gameRatingTranslation = "<div class=\"ratings\">" + gameRatingTranslation + userGameRatingTranslation + "</div>"
				} else {
					gameRatingTranslation = ""
				}

				var disableCSS = ""

				var gameAction = "selectGame(" + game.gameId + ");"

				// A locked game is greyed with disable-game, and tapping it runs purchase() in the
				// page instead of selectGame.
				if (game.gameFree == 0 && !this.selectedSystemPaid) {
					disableCSS = " disable-game"
					gameAction = "purchase();"
				}

				// The element id combines gameId, gameSheetId and cssScale, for example "12-3-2".
				// index, box and sheet classes pick the sprite, and data-search carries the title
				// as it is.
				this.html += "<div class=\"list-row" + disableCSS + "\" onclick=\"" + gameAction + "\">" + letterLink + "<div data-search=\"" + game.gameTitle + "\" id=\"" + game.gameId + "-" + game.gameSheetId + "-" + cssScale.toString() + "\" class=\"index" + game.gameSheetIndex + " box" + game.gameSheetId + "-" + cssScale.toString() + "x" + thumbClass + " sheet list-game\"></div><div class=\"list-row-content\"><div class=\"title\">" + game.gameTitle + "</div><div class=\"summary\">" + game.gameReleaseDateYear + " • " + publisherName + "</div>" + gameRatingTranslation + "</div></div>"

				index += 1
			}
		} else {
			// Shelf geometry per system: shelves start at offsetTop and move down by
			// sectionInterval per row. rowIndex is the left margin of every game after the first
			// in a row, and offsetLeft doubles as the shelf image height.
			var offsetTop = 0
			var offsetLeft = 0
			var offsetNormalMargin = 0
			var offsetShortMargin = 0
			var sectionInterval = 0
			var rowIndex = 0

			if (this.selectedSystem == "snes") {
				offsetTop = 101
				offsetLeft = 81
				offsetNormalMargin = 35
				offsetShortMargin = 20
				sectionInterval = 125
				rowIndex = 0
			} else {
				offsetTop = 132
				offsetLeft = 70
				offsetNormalMargin = 30
				offsetShortMargin = 15
				sectionInterval = 145
				rowIndex = -3
			}

			this.html = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=" + this.maxWidth.toInt() + ",user-scalable=no\"><link rel=\"stylesheet\" href=\"css/games.css\"></head><body>"

			this.html += "<style>"

			// The peg background is sized maxWidth by 26px and the shelf maxWidth by offsetLeft
			// px. tablet and cssScale pick the file, so an empty tablet with scale 2 gives
			// img/shared/shelf-2x.png.
			this.html += "body { background-image: url('img/shared/peg-bg" + this.tablet + "-" + cssScale.toString() + "x.png'); max-width: " + this.maxWidth.toString() + "px; background-size: " + this.maxWidth.toString() + "px 26px;}"

			this.html += ".shelf { background-image: url('img/shared/shelf" + this.tablet + "-" + cssScale.toString() + "x.png'); " + "width: " + this.maxWidth.toString() + "px !important; background-size: " + this.maxWidth.toString() + "px " + offsetLeft.toString() + "px;}"

			this.html += "</style>"

			// One shelf per started row: 10 games in 4 columns give ceil(2.5) = 3 shelves, at tops
			// 132, 277 and 422 for "nes". No games gives 0 rows and no shelves.
			val rows = ceil(games.size.toDouble() / this.columns).toFloat()

			if (rows >= 1) {
				for (i in 1..rows.toInt()) {
					this.html += "<div class=\"shelf\" style=\"margin-top: " + offsetTop.toString() + "px !important;\"></div>"

					offsetTop += sectionInterval
				}
			}

			var index = 0

			var shortTitle = ""

			var curRow = 0

			for (game in games) {
				if (game.gameFree == 1 || this.selectedSystemPaid) {
					gameIds = gameIds + game.gameId + ";"
				}

				var margin = ""

				// index is the position within the row. Because largeDevice is false, the first
				// game in each row gets the short margin (15 px for "nes", 20 for "snes") and the
				// others get rowIndex (-3 or 0).
				if (index == 0) {
					margin = if (this.largeDevice) {
						" style=\"margin-left: " + offsetNormalMargin.toString() + "px;\""
					} else {
						" style=\"margin-left: " + offsetShortMargin.toString() + "px;\""
					}
				} else {
					margin = if (this.largeDevice) {
						" style=\"margin-left: " + rowIndex.toString() + "px;\""
					} else {
						" style=\"margin-left: " + rowIndex.toString() + "px;\""
					}
				}

				var letter = game.gameSortTitle.substring(0, 1).lowercase()

				when (letter) {
					"0", "1", "2", "3", "4", "5", "6", "7", "8", "9" -> {
						letter = "0"
					}
				}

				// Grid anchors are named by row offset instead: the first "c" game on row 3 of
				// "snes" gets 125 × 3 = 375.
				if (shortTitle != letter) {
					val sectionOffset = sectionInterval * curRow

					this.html += "<a id=\"" + letter + "Link\" name=\"" + sectionOffset.toString() + "\"></a>"

					shortTitle = letter
				}

				var thumbClass = ""

				// Cart thumb mode adds the cart sheet class, without the cart-shift used in list
				// rows.
				if (sharedPreferences.getString("gameThumbMode", "grid") == "list") {
					thumbClass = " cart" + game.gameSheetId + "-" + cssScale.toString() + "x"
				}

				var disableCSS = ""

				var gameAction = "selectGame(" + game.gameId + ");"

				if (game.gameFree == 0 && !this.selectedSystemPaid) {
					disableCSS = " disable-game"
					gameAction = "purchase();"
				}

				this.html += "<div data-search=\"" + game.gameTitle + "\" id=\"" + game.gameId + "-" + game.gameSheetId + "-" + cssScale.toString() + "\"" + " onclick=\"" + gameAction + "\"" + " class=\"index" + game.gameSheetIndex + " box" + game.gameSheetId + "-" + cssScale.toString() + "x" + thumbClass + " sheet " + disableCSS + "\"" + margin + "></div>"

				index += 1

				// Wrapping at columns moves curRow to the next row, and the next section anchor's
				// name is based on curRow.
				if (index == this.columns) {
					curRow += 1
					index = 0
				}
			}
		}

		// The A–Z index and floating letter are added only for the default title order with no
		// search, and only when the system is paid.
		if (this.searchString == "" && (gameSortMode == "" || gameSortMode == "title")) {
			if (this.selectedSystemPaid) {
				this.html += "<div id=\"alpha\" class=\"alpha black\" tabindex=\"0\">" +
					"<div>#</div>" +
					"<div>A</div>" +
					"<div>B</div>" +
					"<div>C</div>" +
					"<div>D</div>" +
					"<div>E</div>" +
					"<div>F</div>" +
					"<div>G</div>" +
					"<div>H</div>" +
					"<div>I</div>" +
					"<div>J</div>" +
					"<div>K</div>" +
					"<div>L</div>" +
					"<div>M</div>" +
					"<div>N</div>" +
					"<div>O</div>" +
					"<div>P</div>" +
					"<div>Q</div>" +
					"<div>R</div>" +
					"<div>S</div>" +
					"<div>T</div>" +
					"<div>U</div>" +
					"<div>V</div>" +
					"<div>W</div>" +
					"<div>X</div>" +
					"<div>Y</div>" +
					"<div>Z</div></div>" +
					"<div class=\"letter black\" id=\"letter\">A</div>"
			}
		}

		this.html += "<script src=\"js/games.js\"></script>"

		// Saved in the same order as the page shows the games.
		val editor = sharedPreferences.edit()
		editor.putString("gameIds", gameIds)
		editor.apply()

		this.html += "</body></html>"

		// The base folder is the system key, so relative css, js and img paths load from that
		// system's asset folder. When loading ends, the games view's onPageFinished runs.
		this.gamesWebView.loadDataWithBaseURL("file:///android_asset/" + this.selectedSystem + "/", this.html, "text/html", "utf-8", null)
	}

    /**
     * Builds a list page of every accessory, showing its image, title, year and first developer's
     * name. It saves their ids in order under "accessoryIds" and loads the page into the
     * accessories view. Its only caller is the games page's onPageFinished, so it runs again after
     * each games reload.
     */
    private fun loadAccessories() {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val database = this.database!!
        val accessories = database.accessories()
        
        var accessoryIds = ""
        // The viewport is fixed to maxWidth, so 420.0 gives width=420 with zoom turned off.
        // Assigning here discards whatever page the shared html field held before.
        html = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=${maxWidth.toInt()},user-scalable=no\"><link rel=\"stylesheet\" href=\"css/accessories.css\"></head><body>"
        
        html += "<style>"
        html += "body { background-image: unset;}"
        html += "</style>"
        
        for (accessory in accessories) {
            accessoryIds = accessoryIds + accessory.accessoryId + ";"
            // Only the first id in accessoryDeveloperIds is resolved, so "5;9" gives 5; an id that
            // is not a number makes toInt throw.
            val accessoryDeveloperName = database.accessoryDeveloperWithAccessoryDeveloperId(accessory.accessoryDeveloperIds.split(";")[0].toInt()).accessoryDeveloperName
            // The image path img/accessory/<id>.webp is relative to the system's asset folder, and
            // tapping the row calls selectAccessory with the id in the page.
            html += "<div class=\"list-row\" onclick=\"selectAccessory(" + accessory.accessoryId + ");\"><div class=\"list-accessory\" style=\"background-image:url('img/accessory/" + accessory.accessoryId + ".webp');\"></div><div class=\"list-row-content\"><div class=\"title\">" + accessory.accessoryTitle + "</div><div class=\"summary\">" + accessory.accessoryReleaseDateYear + " • " + accessoryDeveloperName + "</div></div></div>"
        }
        
        html += "<script src=\"js/accessories.js\"></script>"
        
        val editor = sharedPreferences.edit()
        editor.putString("accessoryIds", accessoryIds)
        editor.apply()
        
        html += "</body></html>"
        
        accessoriesWebView.loadDataWithBaseURL("file:///android_asset/" + selectedSystem + "/", html, "text/html", "utf-8", null)
    }
    
    /**
     * Builds the systems list the same way as loadAccessories: title, year and first developer's
     * name, with ids saved in order under "systemIds". It also runs only from the games page's
     * onPageFinished.
     */
    private fun loadSystems() {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val database = this.database!!
        val systems = database.systems()
        
        var systemIds = ""
        html = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=${maxWidth.toInt()},user-scalable=no\"><link rel=\"stylesheet\" href=\"css/systems.css\"></head><body>"
        
        html += "<style>"
        html += "body { background-image: unset;}"
        html += "</style>"
        
        for (system in systems) {
            systemIds = systemIds + system.systemId + ";"
            // Only the first id in systemDeveloperIds is resolved, for example "2;8" gives 2; an
            // id that is not a number makes toInt throw.
            val systemDeveloperName = database.systemDeveloperWithSystemDeveloperId(system.systemDeveloperIds.split(";")[0].toInt()).systemDeveloperName
            // Each row's image comes from img/system/<id>.webp in the system's asset folder, and
            // tapping it calls selectSystem with the id.
            html += "<div class=\"list-row\" onclick=\"selectSystem(" + system.systemId + ");\"><div class=\"list-system\" style=\"background-image:url('img/system/" + system.systemId + ".webp');\"></div><div class=\"list-row-content\"><div class=\"title\">" + system.systemTitle + "</div><div class=\"summary\">" + system.systemReleaseDateYear + " • " + systemDeveloperName + "</div></div></div>"
        }
        
        html += "<script src=\"js/systems.js\"></script>"
        
        val editor = sharedPreferences.edit()
        editor.putString("systemIds", systemIds)
        editor.apply()
        
        html += "</body></html>"
        
        systemsWebView.loadDataWithBaseURL("file:///android_asset/" + selectedSystem + "/", html, "text/html", "utf-8", null)
    }
    
    /**
     * Bridge registered as "appInterface" on all three web views, one instance per view. It
     * dispatches on which view is visible, not on which view sent the message.
     */
    inner class JSInterface {
        // The page calls this on the bridge's own thread; the message is acted on on the UI
        // thread, which alone may touch the views.
        @JavascriptInterface
        fun postMessage(message: String) = runOnUiThread { onMessage(message) }

        /**
         * Splits "Command|argument" on "|", so "SelectGame|57" opens game "57". Commands are
         * honoured only from the visible tab: SelectGame, Haptic and Purchase while the games view
         * shows, SelectAccessory and SelectSystem on their own tabs. A Select command without an
         * argument throws on strings[1].
         */
        private fun onMessage(message: String) {
            val strings = message.split("|")
            if (gamesWebView.visibility == View.VISIBLE) {
                if (strings[0] == "SelectGame") {
                    openGame(strings[1])
                } else if (strings[0] == "Haptic") {
                    // A 10 ms tick, using VibrationEffect on API 26 and later and the older call
                    // below that.
                    val vibrator = baseContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("deprecation")
                        vibrator.vibrate(10)
                    }
                } else if (strings[0] == "Purchase") {
                    purchase()
                }
            } else if (accessoriesWebView.visibility == View.VISIBLE) {
                if (strings[0] == "SelectAccessory") {
                    openAccessory(strings[1])
                }
            } else if (systemsWebView.visibility == View.VISIBLE) {
                if (strings[0] == "SelectSystem") {
                    openSystem(strings[1])
                }
            }
        }
    }
    
    /**
     * The id is passed to GameActivity through "selectedGameId" in preferences, not through Intent
     * extras. apply() updates the in-memory value at once, so the new activity reads the new id.
     */
    fun openGame(gameId: String) {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("selectedGameId", gameId)
        editor.apply()

        startActivity(Intent(baseContext, GameActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }

    /**
     * Opens PurchaseActivity with the slide-up transition; the bridge calls it when the games page
     * sends "Purchase".
     */
    fun purchase() {
        startActivity(Intent(baseContext, PurchaseActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }
    
    /**
     * Passes the id through "selectedAccessoryId" in preferences and opens AccessoryActivity.
     */
    fun openAccessory(accessoryId: String) {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("selectedAccessoryId", accessoryId)
        editor.apply()

        startActivity(Intent(baseContext, AccessoryActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }

    /**
     * Passes the id through "selectedSystemId" in preferences and opens SystemActivity.
     */
    fun openSystem(systemId: String) {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("selectedSystemId", systemId)
        editor.apply()

        startActivity(Intent(baseContext, SystemActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }

    private fun turnOnStrictMode() {}

    fun isTablet(context: Context): Boolean {
        return false
    }
}

/**
 * Reverse order of gameTitle by String comparison, which is case-sensitive: "apple" sorts above
 * "Zoo" here because lowercase letters compare greater than uppercase ones. Equal titles return 0,
 * so the stable sortedWith keeps their order.
 */
class TitleDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameTitle > b!!.gameTitle -> -1
			a.gameTitle < b.gameTitle -> 1
			else -> 0
		}
	}
}

/**
 * Orders by the name of the first publisher.
 */
class PublisherComparator: Comparator<Game> {
	/**
	 * Ascending gamePublisherName with the same case-sensitive String ordering, so uppercase names
	 * come before lowercase ones; ties keep their order.
	 */
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gamePublisherName < b!!.gamePublisherName -> -1
			a.gamePublisherName > b.gamePublisherName -> 1
			else -> 0
		}
	}
}

/**
 * Reverse of PublisherComparator; "publisherDesc" selects it.
 */
class PublisherDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gamePublisherName > b!!.gamePublisherName -> -1
			a.gamePublisherName < b.gamePublisherName -> 1
			else -> 0
		}
	}
}

/**
 * Highest gameRating first: 4.5 comes before 3.0, and negative ratings come last.
 */
class PublishedRatingDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameRating > b!!.gameRating -> -1
			a.gameRating < b.gameRating -> 1
			else -> 0
		}
	}
}

/**
 * Lowest gameRating first, so negative ratings lead the list.
 */
class PublishedRatingComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameRating < b!!.gameRating -> -1
			a.gameRating > b.gameRating -> 1
			else -> 0
		}
	}
}

/**
 * Latest gameReleaseDate first, using that field's own ordering; equal dates keep the Database
 * order.
 */
class ReleaseDateDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameReleaseDate > b!!.gameReleaseDate -> -1
			a.gameReleaseDate < b.gameReleaseDate -> 1
			else -> 0
		}
	}
}

/**
 * Earliest gameReleaseDate first; "releaseDate" selects it.
 */
class ReleaseDateComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameReleaseDate < b!!.gameReleaseDate -> -1
			a.gameReleaseDate > b.gameReleaseDate -> 1
			else -> 0
		}
	}
}

/**
 * Higher gameAvailabilityId first; "availabilityDesc" selects it.
 */
class AvailabilityDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameAvailabilityId > b!!.gameAvailabilityId -> -1
			a.gameAvailabilityId < b.gameAvailabilityId -> 1
			else -> 0
		}
	}
}

/**
 * Lower gameAvailabilityId first; "availability" selects it.
 */
class AvailabilityComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameAvailabilityId < b!!.gameAvailabilityId -> -1
			a.gameAvailabilityId > b.gameAvailabilityId -> 1
			else -> 0
		}
	}
}

/**
 * Highest userRating stored on the Game first; "UserRatingDesc" selects it.
 */
class UserRatingDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.userRating > b!!.userRating -> -1
			a.userRating < b.userRating -> 1
			else -> 0
		}
	}
}

/**
 * Lowest userRating first; "userRating" selects it.
 */
class UserRatingComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.userRating < b!!.userRating -> -1
			a.userRating > b.userRating -> 1
			else -> 0
		}
	}
}

/**
 * The descending partner of CartridgePriceComparator, selected by "cartridgePriceDesc".
 */
class CartridgePriceDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			// Orders by the loose cartridge price, highest first.
			a!!.priceLoose > b!!.priceLoose -> -1
			a.priceLoose < b.priceLoose -> 1
			else -> 0
		}
	}
}

/**
 * Lowest loose price first; "cartridgePrice" selects it.
 */
class CartridgePriceComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.priceLoose < b!!.priceLoose -> -1
			a.priceLoose > b.priceLoose -> 1
			else -> 0
		}
	}
}

/**
 * Orders only by gameFree, 0 before 1. loadGames uses it for the default order when the system is
 * paid, and stability keeps the title order within each group.
 */
class PaidComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameFree < b!!.gameFree -> -1
			a.gameFree > b.gameFree -> 1
			else -> 0
		}
	}
}

/**
 * Orders only by gameFree, 1 before 0, so free games lead the default list when the system is
 * unpaid.
 */
class UnpaidComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameFree > b!!.gameFree -> -1
			a.gameFree < b.gameFree -> 1
			else -> 0
		}
	}
}
