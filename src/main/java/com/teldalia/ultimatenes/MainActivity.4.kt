package com.teldalia.ultimatenes

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

// Setup of the games, accessories and systems web views and the wiring of the filter bar controls.
// Members used here and declared elsewhere in the class:
//   var gamesLoaded: Boolean
//   fun navigationChange(index: Int)
//   private fun loadAccessories()
//   private fun loadSystems()
//   inner class JSInterface
class MainActivity : AppCompatActivity() {
    private lateinit var accessoriesWebView: WebView
    /**
     * 0 is games, 1 accessories and 2 systems, matching the checks in each page-finished handler.
     */
    private var currentNavigationIndex = 0

    private lateinit var filterDescriptionTextView: TextView
    private lateinit var filterFrameLayout: ConstraintLayout
    private lateinit var filterImageView: ImageView
    private lateinit var filterTotalTextView: TextView
    private lateinit var gamesWebView: WebView

    private lateinit var sortImageView: ImageView
    private lateinit var systemsWebView: WebView
    private lateinit var totalTextView: TextView

    private fun configureFilterBar() {
        // Mode 0 is MODE_PRIVATE, and the sort order lives in this file.
        val preferences: SharedPreferences =
            getSharedPreferences("com.teldalia.ultimatenes", 0)

        filterImageView = findViewById(R.id.filterImageView)
        filterImageView.setOnTouchListener { _, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                filterImageView.alpha = 0.5f
            } else if (m.action == MotionEvent.ACTION_UP) {
                filterImageView.alpha = 1f
                startActivity(Intent(baseContext, GameFilterActivity::class.java))
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
            }
            // Returning true consumes the whole gesture, so ACTION_UP arrives here and no click
            // listener runs.
            true
        }

        sortImageView = findViewById(R.id.sortImageView)
        sortImageView.setOnTouchListener { view, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                sortImageView.alpha = 0.5f
            } else if (m.action == MotionEvent.ACTION_UP) {
                sortImageView.alpha = 1f
                // With no saved choice, name ascending is the default.
                val order = preferences.getString("gameSortOrder", "name_asc")
                val sortMenuPopup = PopupMenu(this@MainActivity, view)
                sortMenuPopup.inflate(R.menu.sort_menu)
                // A stored value outside these four leaves no item checked.
                when (order) {
                    "name_asc" -> sortMenuPopup.menu.findItem(R.id.name_asc).isChecked = true
                    "name_desc" -> sortMenuPopup.menu.findItem(R.id.name_desc).isChecked = true
                    "release_date_asc" -> sortMenuPopup.menu.findItem(R.id.release_date_asc).isChecked = true
                    "release_date_desc" -> sortMenuPopup.menu.findItem(R.id.release_date_desc).isChecked = true
                }
                sortMenuPopup.setOnMenuItemClickListener { menu ->
                    var newOrder: String
                    when (menu.itemId) {
                        R.id.name_asc -> newOrder = "name_asc"
                        R.id.name_desc -> newOrder = "name_desc"
                        R.id.release_date_asc -> newOrder = "release_date_asc"
                        R.id.release_date_desc -> newOrder = "release_date_desc"
                        else -> newOrder = "name_asc"
                    }
                    // The order is saved before reloadData and sortGames run. apply updates the
                    // in-memory preferences at once, so they read the new value even before the
                    // disk write ends.
                    preferences.edit().putString("gameSortOrder", newOrder).apply()
                    reloadData()
                    sortGames()
                    true
                }
                sortMenuPopup.show()
            }
            true
        }

        totalTextView = findViewById(R.id.totalTextView)
        filterTotalTextView = findViewById(R.id.filterTotalTextView)
        filterDescriptionTextView = findViewById(R.id.filterDescriptionTextView)
    }

    private fun configureWebViews() {
        filterFrameLayout = findViewById(R.id.filterFrameLayout)

        gamesWebView = findViewById(R.id.gamesWebView)
        gamesWebView.setBackgroundColor(Color.parseColor("#111111"))
        gamesWebView.settings.javaScriptEnabled = true
        gamesWebView.settings.loadWithOverviewMode = true
        gamesWebView.settings.useWideViewPort = true
        gamesWebView.isFocusable = false
        // Fixed at 100 so the system font size does not rescale the page.
        gamesWebView.settings.textZoom = 100
        gamesWebView.isFocusableInTouchMode = false
        gamesWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Each web view gets its own JSInterface, shown to page scripts as appInterface.
        gamesWebView.addJavascriptInterface(JSInterface(), "appInterface")
        WebView.setWebContentsDebuggingEnabled(true)

        gamesWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The games view fades in only while tab 0 is selected, but the filter bar below
                // is shown in every case.
                if (currentNavigationIndex == 0) {
                    view!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            baseContext,
                            R.anim.fade_in
                        )
                    )
                    view.visibility = View.VISIBLE
                }

                filterFrameLayout.startAnimation(
                    AnimationUtils.loadAnimation(
                        baseContext,
                        R.anim.fade_in
                    )
                )
                filterFrameLayout.visibility = View.VISIBLE

                // Set before the other two tabs start loading, because their page-finished checks
                // need it to be true.
                gamesLoaded = true

                // Load the other tabs shortly after the games list is shown
                val handler = Handler()
                // The other tabs load only after the games page finishes, 100 ms later, so they
                // never compete with the first tab's load.
                handler.postDelayed({
                    loadAccessories()
                    loadSystems()

                    // If a tab other than games was chosen before everything loaded, it is applied
                    // once the other tabs have started loading.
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
        WebView.setWebContentsDebuggingEnabled(true)

        accessoriesWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Shows this tab only when the games view is hidden, the games page has finished,
                // and tab 1 is selected, so a late load cannot cover another tab.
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
        WebView.setWebContentsDebuggingEnabled(true)

        systemsWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Same rule as the accessories view, for tab 2.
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

}
