package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import com.teldalia.ultimatenes.models.GamePublisher
import com.teldalia.ultimatenes.shared.Database
import java.util.ArrayList

class MainActivity : AppCompatActivity() {
    private var gamePublishers: ArrayList<GamePublisher> = ArrayList<GamePublisher>()
    private var selectedSystem: String = ""
    private lateinit var profileImageView : ImageView
    private lateinit var searchImageView : ImageView
    private lateinit var cartBoxImageView : ImageView
    private lateinit var systemPickerImageView : ImageView
    private lateinit var listGridImageView : ImageView
    private lateinit var searchView : SearchView
    private lateinit var gamesWebView: WebView
    private var searchString = ""
    private var database: Database? = null


    /**
     * Dims the icon on press and acts on release. Returning true consumes the event, which is what
     * lets the view receive the later ACTION_UP.
     */
    private fun onListGridTouch(activity: MainActivity, sharedPreferences: SharedPreferences?, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.listGridImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.listGridImageView.alpha = 1F

            val editor = sharedPreferences!!.edit()
            // A missing "gameListMode" counts as "grid". Each release flips the stored value, and
            // the new icon is picked from the value being replaced.
            if (sharedPreferences.getString("gameListMode", "grid") == "list") {
                activity.listGridImageView.setImageResource(R.drawable.icon_list)
                editor.putString("gameListMode", "grid")
            } else {
                // The icon changes only for "nes" or "snes". For any other system the preference
                // still flips but the icon stays as it was.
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

    private fun onCartBoxTouch(activity: MainActivity, sharedPreferences: SharedPreferences?, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.cartBoxImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.cartBoxImageView.alpha = 1F

            val editor = sharedPreferences!!.edit()
            // A missing "gameThumbMode" counts as "grid", the same default as the list/grid
            // toggle.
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
            // The page's own toggleCart script switches the thumbnails, so the page isn't reloaded
            // here.
            activity.gamesWebView.loadUrl ("javascript:toggleCart();")
        }
        return true
    }

    private fun onSystemPickerTouch(activity: MainActivity, sharedPreferences: SharedPreferences?, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.systemPickerImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.systemPickerImageView.alpha = 1F

            val builder = AlertDialog.Builder(activity)
            // The editor is created now but committed only inside the click listener. Closing the
            // dialog without a choice writes nothing.
            val editor = sharedPreferences!!.edit()
            var systemChanged = false
            // Item 0 means "nes" and item 1 means "snes" in both picker arrays, so the arrays must
            // keep that order.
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
                                // Only choosing the other system sets this flag. Picking the
                                // current one just rewrites the preference without reloading
                                // anything.
                                systemChanged = true
                            }
                        }
                        editor.apply()

                        if (systemChanged) {
                            // Publishers are fetched again for the new system before the games
                            // reload and the change is announced.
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

    private fun onSearchTouch(activity: MainActivity, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.searchImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.searchImageView.alpha = 1F

            if (activity.searchView.visibility == View.VISIBLE) {
                activity.closeSearch(true)
            } else {
                // Hiding the system picker doubles as the "search is open" marker that closeSearch
                // checks.
                activity.systemPickerImageView.visibility = View.INVISIBLE
                activity.searchView.visibility = View.VISIBLE
                // Expanding and focusing wait 100 ms, so they run after the view has been made
                // visible rather than in the same pass.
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
     * Returning true marks the back press as handled once search is closed.
     */
    private fun onSearchBackPressed(activity: MainActivity): Boolean {
        activity.closeSearch(true)
        return true
    }

    private fun onProfileTouch(activity: MainActivity, view: View, m: MotionEvent): Boolean {
        if (m.action == MotionEvent.ACTION_DOWN) {
            activity.profileImageView.alpha = 0.5F
        } else if (m.action == MotionEvent.ACTION_UP) {
            activity.profileImageView.alpha = 1F

            val intent: Intent = Intent(activity.baseContext, ProfileActivity::class.java)
            activity.startActivity(intent)
            // The slide animation is set right after startActivity so it applies to this
            // transition.
            activity.overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
        }
        return true
    }

    private fun closeSearch(reloadGames: Boolean) {
        // Does nothing unless search is open, so calling it twice is harmless.
        if (systemPickerImageView.visibility == View.INVISIBLE) {
            systemPickerImageView.visibility = View.VISIBLE
            searchView.visibility = View.INVISIBLE

            if (searchString != "") {
                // Passing false clears the text without submitting the query.
                searchView.setQuery("", false)
            }
            searchView.clearFocus()

            searchString = ""
            if (reloadGames && searchString != "") {
                loadGames()
            }
        }
    }
}
