package com.teldalia.ultimatenes

import android.content.Context
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

/**
 * Activity whose header switches between the "nes" and "snes" themes and keeps the list, thumbnail
 * and system choices in SharedPreferences.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Holds "nes" or "snes". While it is still empty, every when on it matches nothing, so no
     * themed icon or colour is applied.
     */
    private var selectedSystem = ""
    private lateinit var systemPickerImageView: ImageView
    private lateinit var filterFrameLayout: ConstraintLayout

    private lateinit var listGridImageView: ImageView
    private lateinit var cartBoxImageView: ImageView
    private lateinit var searchImageView: ImageView
    private lateinit var profileImageView: ImageView
    private lateinit var searchView: SearchView

    /**
     * 0 is games, 1 is accessories and 2 is systems. Any other value leaves all three bottom items
     * in the inactive colour.
     */
    private var currentNavigationIndex = 0

    /**
     * Re-themes every header and bottom navigation view for the current selectedSystem and
     * currentNavigationIndex.
     */
    private fun selectedSystemChanged() {
        val prefs = getSharedPreferences(
            "com.teldalia.ultimatenes",
            Context.MODE_PRIVATE
        )

        // The views are looked up again here so the lateinit fields are set even if this runs
        // before configureHeader(). Reading an unset lateinit field would throw.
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

        // All three items are reset to inactive first, so the later when only has to tint the
        // selected one. Without the reset, the previously selected item would stay tinted after a
        // change.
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

        // Only list mode sets this icon. In any other mode the drawable already on the view is
        // kept.
        if (prefs.getString("gameListMode", "list") == "list") {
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

                // The item at currentNavigationIndex gets the system colour, red here and purple
                // for "snes".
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
     * Reads the saved modes, sets the starting icons, and wires the touch and search listeners of
     * the header.
     */
    private fun configureHeader() {

        val prefs = getSharedPreferences(
            "com.teldalia.ultimatenes",
            MODE_PRIVATE
        )

        // List/Grid
        listGridImageView =
            findViewById(R.id.listGridImageView)

        // When "gameListMode" is unset, this read counts it as "grid", so the grid icon is not set
        // here.
        val listMode = prefs.getString("gameListMode", "grid")

        if (listMode == "list") {
            when (selectedSystem) {
                "nes" ->
                    listGridImageView.setImageResource(R.drawable.icon_grid_nes)
                "snes" ->
                    listGridImageView.setImageResource(R.drawable.icon_grid_snes)
            }
        }

        // The touch listener handles press feedback itself. Alpha 0.5 while pressed and 1.0 on
        // release act as the click effect.
        listGridImageView.setOnTouchListener { view, m ->

            val imageView = view as ImageView

            when (m.action) {

                MotionEvent.ACTION_DOWN -> {
                    imageView.alpha = 0.5f
                }

                MotionEvent.ACTION_UP -> {

                    // Restore opacity

                    imageView.alpha = 1.0f

                    // Swap ListGrid in preferences

                    val listMode = prefs.getString("gameListMode", "list")

                    val edit = prefs.edit()

                    // The icon shows the mode a tap will switch to. After the change to "grid" it
                    // shows the games icon, and after the change to "list" it shows the grid icon.
                    if(listMode == "list") {
                        edit.putString("gameListMode", "grid")

                        // Swap image

                        if (selectedSystem == "nes")
                            imageView.setImageResource(R.drawable.icon_games_nes)
                        else if (selectedSystem == "snes")
                            imageView.setImageResource(R.drawable.icon_games_snes)
                    } else {
                        edit.putString("gameListMode", "list")

                        // Swap image

                        if (selectedSystem == "nes")
                            imageView.setImageResource(R.drawable.icon_grid_nes)
                        else if (selectedSystem == "snes")
                            imageView.setImageResource(R.drawable.icon_grid_snes)
                    }

                    // apply() updates the in-memory preferences at once and writes to disk later.
                    // loadGames() therefore already reads the new mode.
                    edit.apply()

                    loadGames()
                }

            }

            // Returning true for ACTION_DOWN is required to receive the ACTION_UP that follows. If
            // it returned false, the toggle would never run.
            true
        }

        // Box/Cart
        cartBoxImageView =
            findViewById(R.id.cartBoxImageView)

        // "list" shows the box icon. Any other value, including the unset default "grid", shows
        // the games icon.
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


        cartBoxImageView.setOnTouchListener { view, m ->
            val imageView = view as ImageView

            when (m.action) {

                MotionEvent.ACTION_DOWN -> {
                    imageView.alpha = 0.5f
                }

                MotionEvent.ACTION_UP -> {
                    imageView.alpha = 1.0f

                    // Swap Thumbnail Type in Preferences
                    val thumbMode = prefs.getString("gameThumbMode", "grid")
                    val edit = prefs.edit()

                    // Any value other than "list" flips to "list".
                    if (thumbMode == "list") {
                        edit.putString("gameThumbMode", "grid")
                    } else {
                        edit.putString("gameThumbMode", "list")
                    }

                    edit.apply()

                    // Swap image
                    if(thumbMode == "grid") {
                        // thumbMode still holds the value from before the toggle. For example,
                        // "grid" becomes "list" and the box icon is shown, which matches the list
                        // branch of the startup check.
                        if(selectedSystem == "nes")
                            imageView.setImageResource(R.drawable.icon_box_nes)
                        else if(selectedSystem == "snes")
                            imageView.setImageResource(R.drawable.icon_box_snes)
                    } else {
                        if(selectedSystem == "nes")
                            imageView.setImageResource(R.drawable.icon_games_nes)
                        else if(selectedSystem == "snes")
                            imageView.setImageResource(R.drawable.icon_games_snes)
                    }

                    loadGames()
                }

            }

            true
        }

        systemPickerImageView =
            findViewById(R.id.systemPickerImageView)

        systemPickerImageView.setOnTouchListener { view, m ->
            val imageView = view as ImageView

            when (m.action) {

                MotionEvent.ACTION_DOWN -> {
                    imageView.alpha = 0.5f
                }

                MotionEvent.ACTION_UP -> {
                    imageView.alpha = 1.0f

                    // Swap System Type in Preferences
                    val editPreferences = prefs.edit()

                    // Any value other than "nes", including an empty one, switches to "nes".
                    if(selectedSystem == "nes") {
                        editPreferences.putString("selectedSystem", "snes")
                        selectedSystem = "snes"
                    } else {
                        editPreferences.putString("selectedSystem", "nes")
                        selectedSystem = "nes"
                    }

                    // The field is set before selectedSystemChanged() and loadGames() run, because
                    // both read selectedSystem rather than the preferences.
                    editPreferences.apply()

                    // Change All UI elements to reflect current system
                    selectedSystemChanged()
                    loadGames()
                }

            }

            true
        }

        // SearchView

        searchView = findViewById(R.id.searchView)

        searchImageView = findViewById(R.id.searchImageView)

        searchImageView.setOnTouchListener { view, m ->
            when (m.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Expanding the SearchView here gives it focus, which showSoftInput needs as
                    // its target.
                    searchView.isIconified = false

                    // Show keyboard for user input

                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager

                    imm.showSoftInput(
                        searchView.findFocus(),
                        InputMethodManager.SHOW_IMPLICIT
                    )
                }
            }
            true
        }

        // Returning false lets SearchView also run its default close behaviour after this reset.
        searchView.setOnCloseListener {

            // Reset SearchView & Hide the Keyboard

            searchView.isIconified = true

            // The filter is cleared before loadGames() so the reloaded list is unfiltered.
            setSearchString("")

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

                searchView.clearFocus()

                // false leaves the submit to SearchView's default handling. Results are already
                // current because onQueryTextChange reloads them.
                return false
            }

            override fun onQueryTextChange(
                newText: String
            ): Boolean {

                // The text is lowercased and trimmed, so "  Zelda " filters as "zelda" and a query
                // of only spaces becomes "".
                setSearchString(
                    newText.lowercase().trim()
                )

                // This runs on every keystroke, so each character typed reloads the games.
                loadGames()

                return true
            }
        })

        profileImageView =
            findViewById(R.id.profileImageView)

        profileImageView.setOnTouchListener { view, m ->

            val imageView = view as ImageView

            when (m.action) {
                MotionEvent.ACTION_DOWN ->
                    imageView.alpha = 0.5f
                MotionEvent.ACTION_UP ->
                    imageView.alpha = 1.0f
            }

            // The profile button only gives press feedback here. Nothing else happens on release.
            true
        }
    }

}
