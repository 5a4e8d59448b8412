package com.teldalia.ultimatenes

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    /**
     * Read by the touch handler, so it must be assigned before the first touch reaches it.
     */
    private lateinit var sortImageView: ImageView

    companion object {

        /**
         * Touch handler for the sort button. Only ACTION_DOWN and ACTION_UP change anything; other
         * actions such as moves fall through to the final return.
         */
        private fun onSortButtonTouch(
            activity: MainActivity,
            preferences: SharedPreferences,
            view: View,
            m: MotionEvent
        ): Boolean {

            if (m.action == MotionEvent.ACTION_DOWN) {
                // Dims the icon to half opacity while pressed; ACTION_UP restores it.
                activity.sortImageView.alpha = 0.5f
            } else if (m.action == MotionEvent.ACTION_UP) {
                activity.sortImageView.alpha = 1f
                // Built fresh on each release, so the title and items always reflect the mode
                // saved at that moment.
                val builder = AlertDialog.Builder(activity)

                // Get the current sort mode
                val currentSortMode = preferences.getString("gameSortMode", "")
                // One editor is created per release and captured by the item handler. Nothing is
                // written if the dialog is dismissed without a choice.
                val editor = preferences.edit()
                // The current mode picks which list is shown, and each list's row order must match
                // the indices in its save function. Keys are compared exactly, including the
                // capital U in "UserRatingDesc", which is the form every save function writes.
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
                            saveSortFromPublishedRatingDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "userRating" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_user_rating) { di: DialogInterface?, which: Int ->
                            saveSortFromUserRatingList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "UserRatingDesc" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_user_rating_desc) { di: DialogInterface?, which: Int ->
                            saveSortFromUserRatingDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    "availability" -> builder.setTitle("Sort By")
                        .setItems(R.array.game_sort_availability) { di: DialogInterface?, which: Int ->
                            saveSortFromAvailabilityList(
                                editor,
                                activity,
                                di,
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
                            saveSortFromAvailabilityDescList(
                                editor,
                                activity,
                                di,
                                which
                            )
                        }
                    // Unknown or missing sort modes show no dialog
                    else -> return true
                }

                // Display the dialog
                val sortDialog = builder.create()
                // The dialog is modal over the activity; choosing an item runs the matching save
                // function and dismisses it.
                sortDialog.show()
            }
            // Returning true for every action, ACTION_DOWN included, keeps the view receiving the
            // rest of the gesture, so ACTION_UP arrives and opens the dialog.
            return true
        }

        /**
         * Maps a tapped row of the title list to a new mode. The title row (0) switches to
         * descending. The other rows pick a fixed direction: ascending for release date, price,
         * publisher and availability, descending for both ratings. Row 7 writes "", which opens
         * the same title list as "title" next time.
         */
        private fun saveSortFromTitleList(
            editor: SharedPreferences.Editor,
            activity: MainActivity,
            _di: DialogInterface?,
            which: Int,
        ) {
            // Example: with the mode "title", tapping row 0 stores "titleDesc". Opening the menu
            // again shows the descending title list, where row 0 stores "title".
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
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the reload after it sees the new mode. A row outside 0 to 7 writes
            // nothing but still applies and reloads.
            editor.apply()
            activity.loadGames()
        }

        /**
         * Same layout as the ascending title list, except row 0 returns to ascending "title".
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
         * Row 1 switches release date to descending. Example: "releaseDate", then row 1, stores
         * "releaseDateDesc".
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
         * Row 1 returns release date to ascending; every other row matches the default mapping.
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
         * Row 2 switches cartridge price to descending; the other rows keep their default
         * directions.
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
         * Row 2 returns cartridge price to ascending "cartridgePrice".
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
         * Row 3 switches publisher to descending "publisherDesc".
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
         * Row 3 returns publisher to ascending "publisher".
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
         * Ratings default to descending, so from the ascending published rating list, row 4 stores
         * "publishedRatingDesc", the same value row 4 stores from every other list shown here.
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
}
