package com.teldalia.ultimatenes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldalia.ultimatenes.models.GamePublisher
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.SharedData
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.math.floor

class MainActivity : AppCompatActivity() {
        /**
         * Base64.DEFAULT inserts line breaks in long output. fromBase64 accepts them when
         * decoding.
         */
        fun String.toBase64(): String {
                return Base64.encode(this.toByteArray(), Base64.DEFAULT).toString(StandardCharsets.UTF_8)
        }

        fun String.fromBase64(): String {
                return Base64.decode(this, Base64.DEFAULT).toString(StandardCharsets.UTF_8)
        }

        var mac: Boolean = false
                private set
        private var database: Database? = null
        private var currentNavigationIndex: Int = 0

        private var listGridImageView: ImageView? = null
        private var searchImageView: ImageView? = null
        private var filterImageView: ImageView? = null
        private var cartBoxImageView: ImageView? = null
        private var profileImageView: ImageView? = null
        private var sortImageView: ImageView? = null
        private var systemPickerImageView: ImageView? = null

        private var accessoriesWebView: WebView? = null
        private var gamesWebView: WebView? = null
        private var systemsWebView: WebView? = null

        private var filterDescriptionTextView: TextView? = null
        private var filterTotalTextView: TextView? = null
        private var totalTextView: TextView? = null
        private var filterFrameLayout: ConstraintLayout? = null
        private var searchView: SearchView? = null

        private var gamePublishers: ArrayList<GamePublisher> = ArrayList()
        private var sharedData: ArrayList<SharedData> = ArrayList()

        var html: String = ""
        var searchString: String = ""
        var ipad: Boolean = false
        var phone: Boolean = true
        var largeDevice: Boolean = false
        var scaleWidth: Double = 420.0
        var maxWidth: Double = 420.0
        var columns: Int = 4
        var tablet: String = ""
        var screenWidth: Int = 0
        var cssScale: Int = 1
        var gamesLoaded: Boolean = false
        var selectedSystem: String = ""
        var selectedSystemPaid: Boolean = false

        override fun onResume() {
                super.onResume()
                // onCreate always assigns database before onResume runs, so the !! holds.
                database!!.updateUserData(false)
                database!!.updateSharedData(false)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.activity_main)

                (application as UltimateNES).mainActivity = this

                val mainSharedPreferences: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
                val mainSharedPreferencesEditor: SharedPreferences.Editor = mainSharedPreferences.edit()

                var userId: String = mainSharedPreferences.getString("userId", "")!!
                // An empty value means no id was stored yet. A random "NA-" id is created once and
                // then reused.
                if (userId == "") {
                        Log.d("JB", "Anonymous User ID Set")
                        userId = "NA-" + UUID.randomUUID().toString()
                        mainSharedPreferencesEditor.putString("userId", userId)
                        mainSharedPreferencesEditor.apply()
                }

                val selectedSystem: String = mainSharedPreferences.getString("selectedSystem", "")!!
                if (selectedSystem == "") {
                        mainSharedPreferencesEditor.putString("selectedSystem", "nes")
                        mainSharedPreferencesEditor.apply()
                }

                // Installs upgraded from an older database version get a fresh copy of the bundled shared data
                val databaseVersion = mainSharedPreferences.getInt("databaseVersion", 0)
                // 0 is the default when no version is stored, so only stored versions 1..399 reach
                // here. The bundled file is overwritten here, before copySharedData(), which skips
                // any file that already exists.
                if (databaseVersion in 1..399) {
                        assets.open("shared-data.json").use { inputStream ->
                                FileOutputStream(File(filesDir, "shared-data.json")).use { outputStream ->
                                        inputStream.copyTo(outputStream, 1024)
                                }
                        }

                        // The flag is written before updatePaid, so the grant is sent only once
                        // per install.
                        if (!mainSharedPreferences.getBoolean("paidNES", false)) {
                                mainSharedPreferencesEditor.putBoolean("paidNES", true)
                                mainSharedPreferencesEditor.apply()
                                Service(this).updatePaid(Paid(mainSharedPreferences.getString("userId", "")!!, 1, 0))
                                Log.d("JB", "Upgrade Prior Version")
                        }
                }

                // This must run before determineScaleMetrics(), which picks columns from
                // selectedSystem. The local val above is not the property. apply() has already
                // updated the in-memory preferences, so "nes" is read back on first launch.
                this.selectedSystem = mainSharedPreferences.getString("selectedSystem", "nes")!!

                Handler().postDelayed({
                        val oldSharedPreferences = getSharedPreferences("com.teldalia.ultimatenes.v2.playerprefs", Context.MODE_PRIVATE)
                        // Migration is offered only when the old preferences hold a PlayerName and
                        // migrationDone is not set. startMigration is stored before
                        // ProfileActivity is started.
                        if (oldSharedPreferences.getString("PlayerName", "") != "" && !mainSharedPreferences.getBoolean("migrationDone", false)) {
                                mainSharedPreferencesEditor.putBoolean("startMigration", true)
                                mainSharedPreferencesEditor.apply()
                                startActivity(Intent(baseContext, ProfileActivity::class.java))
                                overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
                        }
                }, 3000)

                // The asset is copied before the Database is built, so the local shared-data.json
                // exists by then.
                copySharedData()
                database = Database(this)
                database!!.updateSharedData(false)
                database!!.updateUserData(true)
                gamePublishers = database!!.gamePublishers()
                sharedData = database!!.getSharedData()

                determineScaleMetrics()
                configureHeader()
                configureWebViews()
                configureFilterBar()
                selectedSystemChanged()

                findViewById<LinearLayout>(R.id.gamesLinearLayout).setOnClickListener { navigationChange(0) }
                findViewById<LinearLayout>(R.id.accessoriesLinearLayout).setOnClickListener { navigationChange(1) }
                findViewById<LinearLayout>(R.id.systemsLinearLayout).setOnClickListener { navigationChange(2) }

                // The games load 100 ms after onCreate, once the web views are configured.
                Handler().postDelayed({ runOnUiThread { loadGames() } }, 100)
        }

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

        private fun determineScaleMetrics() {
                ipad = isTablet(this)
                phone = !isTablet(this)
                largeDevice = false
                scaleWidth = 420.0
                maxWidth = 420.0
                columns = 4
                tablet = ""
                if (selectedSystem == "nes") {
                        // largeDevice is reset to false just above, so this always gives 4 columns
                        // for nes and 3 for snes. Other systems keep the default of 4.
                        columns = if (largeDevice) 8 else 4
                } else if (selectedSystem == "snes") {
                        columns = if (largeDevice) 6 else 3
                }

                screenWidth = resources.displayMetrics.widthPixels
                // toInt() truncates, so 2.75 becomes 2 and 0.75 becomes 0.
                cssScale = resources.displayMetrics.scaledDensity.toInt()

                // Keep the CSS scale within 1..3
                if (cssScale < 1) {
                        cssScale = 1
                } else if (cssScale > 3) {
                        cssScale = 3
                }

                // A phone with scaledDensity 1.5 truncates to 1, so it is raised to 2. Tablets
                // keep 1.
                if (cssScale == 1 && phone && resources.displayMetrics.scaledDensity > 1) {
                        cssScale = 2
                }

                // After the clamp this limits cssScale to 1..2, so a density of 3.5 truncates to 3
                // and ends up as 2.
                if (cssScale == 3) {
                        Log.d("JB", "CSS SCALE DOWNGRADED FROM 3 > 2")
                        cssScale = 2
                }

                Log.d("JB", "CSS SCALE: ${cssScale}")

                // This replaces the clamped value with the floored density, so the 1..2 range does
                // not hold here. A density of 0.75 gives 0 and 4.0 gives 4.
                if (mac) {
                        cssScale = floor(resources.displayMetrics.scaledDensity).toInt()
                }
        }
}
