/*
 * Shows a summary screen of the current game search filters, all read from the "kUserDefaults"
 * shared preferences, where each row reads "Any", one resolved value, or "Multiple", and the title
 * counts how many filter categories are active. onCreate binds the views, and onResume rebuilds
 * every row and the count each time the screen becomes visible, so changes made in the per-filter
 * screens opened by the row click handlers appear on return. Done and Cancel each write a
 * game-list filter mode and set flags on the shared AppDelegate, then both call dismiss, which
 * sets kAppMode to 0 and opens MainActivity. Reset clears every filter key and label in place.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.MainActivity;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.DB.GameAvailability;
import com.teldalia.ultimatenes.DB.GameDeveloper;
import com.teldalia.ultimatenes.DB.GameGenre;
import com.teldalia.ultimatenes.DB.GamePlayerMode;
import com.teldalia.ultimatenes.DB.GamePublisher;
import com.teldalia.ultimatenes.DB.GameSpecialFeature;
import com.teldalia.ultimatenes.DB.GameType;
import com.teldalia.ultimatenes.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class GameSearchActivity extends Activity {
    /**
     * Shared singleton. Done and Cancel set its reloadGrid flag, and Done also clears its
     * gameListState.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Assigned in onCreate, so onResume and every click handler depend on onCreate having run
     * first.
     */
    SharedPreferences preferences;
    /**
     * Number of filter categories with at least one value set. It is not the number of individual
     * values, so five collection keys together add at most one.
     */
    int filterCount = 0;
    TextView gameSearchTitleTextView;
    TextView collectionStatusTextView;
    TextView genreTextView;
    TextView numberOfPlayersTextView;
    TextView ratingTextView;
    TextView completedTextView;
    TextView specialFeatureTextView;
    TextView developerTextView;
    TextView publisherTextView;
    TextView yearTextView;
    TextView typeTextView;
    TextView availabilityTextView;
    TextView priceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        gameSearchTitleTextView = findViewById(R.id.gameSearchTitleTextView);
        collectionStatusTextView = findViewById(R.id.collectionStatusTextView);
        genreTextView = findViewById(R.id.genreTextView);
        numberOfPlayersTextView = findViewById(R.id.numberOfPlayersTextView);
        ratingTextView = findViewById(R.id.ratingTextView);
        completedTextView = findViewById(R.id.completedTextView);
        specialFeatureTextView = findViewById(R.id.specialFeatureTextView);
        developerTextView = findViewById(R.id.developerTextView);
        publisherTextView = findViewById(R.id.publisherTextView);
        yearTextView = findViewById(R.id.yearTextView);
        typeTextView = findViewById(R.id.typeTextView);
        availabilityTextView = findViewById(R.id.availabilityTextView);
        priceTextView = findViewById(R.id.priceTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on each resume so that returning from a child screen recounts from zero instead
        // of adding to the previous total.
        filterCount = 0;

        // Collection status spans five keys, each 0 for not filtered, 1 for want and 2 for own.
        // The label keeps the last set key, so cart=2 alone shows "Own Cart", while cart=2 with
        // box=1 gives multipleValues 2 and shows "Multiple".
        String value = "Any";
        int multipleValues = 0;
        int i = preferences.getInt("kFilterCollectionCart", 0);
        if (i > 0) {
            multipleValues++;
            if (i == 1) {
                value = "Want Cart";
            } else if (i == 2) {
                value = "Own Cart";
            }
        }
        i = preferences.getInt("kFilterCollectionManual", 0);
        if (i > 0) {
            multipleValues++;
            if (i == 1) {
                value = "Want Manual";
            } else if (i == 2) {
                value = "Own Manual";
            }
        }
        i = preferences.getInt("kFilterCollectionBox", 0);
        if (i > 0) {
            multipleValues++;
            if (i == 1) {
                value = "Want Box";
            } else if (i == 2) {
                value = "Own Box";
            }
        }
        i = preferences.getInt("kFilterCollectionCompleteInBox", 0);
        if (i > 0) {
            multipleValues++;
            if (i == 1) {
                value = "Want Complete in Box";
            } else if (i == 2) {
                value = "Own Complete in Box";
            }
        }
        i = preferences.getInt("kFilterCollectionNew", 0);
        if (i > 0) {
            multipleValues++;
            if (i == 1) {
                value = "Want New";
            } else if (i == 2) {
                value = "Own New";
            }
        }
        // Any mix of set collection keys counts as one category toward filterCount.
        if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        collectionStatusTextView.setText(value);

        value = "Any";
        // IDs are stored as one ';'-separated string. Java's split drops trailing empty strings,
        // so one ID followed by ';' counts as 1 and two such entries count as 2. An empty string
        // still splits into one empty element, so it must be forced to 0 here.
        String storedIds = preferences.getString("kFilterGenreIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            // The database is opened only for a single selection, to turn the stored ID into a
            // display name. The ID is the one entry with its ';' and '|' characters removed.
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GameGenre> _gameGenres = db.getAllGameGenres();
            GameGenre gameGenre = db.getGameGenreForId(storedIds.replace(";", "").replace("|", ""), _gameGenres);
            value = gameGenre.getGameGenreName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        genreTextView.setText(value);

        value = "Any";
        // Player modes use the same ID-string pattern as genres, resolved through the player-mode
        // table.
        storedIds = preferences.getString("kFilterPlayerModeIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GamePlayerMode> _gamePlayerModes = db.getAllGamePlayerModes();
            GamePlayerMode gamePlayerMode = db.getGamePlayerModeForId(storedIds.replace(";", "").replace("|", ""), _gamePlayerModes);
            value = gamePlayerMode.getGamePlayerModeName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        numberOfPlayersTextView.setText(value);

        value = "Any";
        String ratingType = "Rating";
        // The rating filter is active only when kFilterRatingValues is non-empty.
        // kFilterRatingType then picks the label suffix: 0 gives "Rating", 1 gives "My Rating" and
        // 2 gives "User Rating".
        if (!preferences.getString("kFilterRatingValues", "").equals("")) {
            i = preferences.getInt("kFilterRatingType", 0);
            if (i == 0) {
                ratingType = "Rating";
            } else if (i == 1) {
                ratingType = "My Rating";
            } else if (i == 2) {
                ratingType = "User Rating";
            }

            // More than one ';'-separated rating entry shows "Multiple". Otherwise the single
            // entry is stripped of separators and mapped below.
            String[] ratingArray = preferences.getString("kFilterRatingValues", "").split(";");
            if (ratingArray.length > 1) {
                value = "Multiple";
            } else {
                // Stored rating index 0..10 maps to 5.0 down to "Bomb"
                String ratingValue = preferences.getString("kFilterRatingValues", "").replace(";", "").replace("|", "");
                if (ratingValue.equals("0")) {
                    value = "5.0";
                } else if (ratingValue.equals("1")) {
                    value = "4.5";
                } else if (ratingValue.equals("2")) {
                    value = "4.0";
                } else if (ratingValue.equals("3")) {
                    value = "3.5";
                } else if (ratingValue.equals("4")) {
                    value = "3.0";
                } else if (ratingValue.equals("5")) {
                    value = "2.5";
                } else if (ratingValue.equals("6")) {
                    value = "2.0";
                } else if (ratingValue.equals("7")) {
                    value = "1.5";
                } else if (ratingValue.equals("8")) {
                    value = "1.0";
                } else if (ratingValue.equals("9")) {
                    value = "0.5";
                } else if (ratingValue.equals("10")) {
                    value = "Bomb";
                }
            }
            // The rating type suffix is appended in every active case. For example, stored value
            // "1" with type 2 shows "4.5 (User Rating)", and two entries with type 1 show
            // "Multiple (My Rating)".
            filterCount++;
            value = value + " (" + ratingType + ")";
        }
        ratingTextView.setText(value);

        value = "Any";
        // The completed filter is a single int: 0 means any, 1 means yes and 2 means no. Only a
        // value above 0 counts toward filterCount.
        i = preferences.getInt("kFilterCompletedGame", 0);
        if (i == 0) {
            value = "Any";
        } else if (i == 1) {
            value = "Yes";
        } else if (i == 2) {
            value = "No";
        }
        if (i > 0) {
            filterCount++;
        }
        completedTextView.setText(value);

        value = "Any";
        // Developers use the same ID-string pattern, resolved through the developer table when
        // exactly one is stored.
        storedIds = preferences.getString("kFilterDeveloperIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GameDeveloper> _gameDevelopers = db.getAllGameDevelopers();
            GameDeveloper gameDeveloper = db.getGameDeveloperForId(storedIds.replace(";", "").replace("|", ""), _gameDevelopers);
            value = gameDeveloper.getGameDeveloperName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        developerTextView.setText(value);

        value = "Any";
        // Publishers use the same ID-string pattern, resolved through the publisher table.
        storedIds = preferences.getString("kFilterPublisherIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GamePublisher> _gamePublishers = db.getAllGamePublishers();
            GamePublisher gamePublisher = db.getGamePublisherForId(storedIds.replace(";", "").replace("|", ""), _gamePublishers);
            value = gamePublisher.getGamePublisherName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        publisherTextView.setText(value);

        value = "Any";
        // Special features use the same ID-string pattern, resolved through the special-feature
        // table.
        storedIds = preferences.getString("kFilterSpecialFeatureIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GameSpecialFeature> _gameSpecialFeatures = db.getAllGameSpecialFeatures();
            GameSpecialFeature gameSpecialFeature = db.getGameSpecialFeatureForId(storedIds.replace(";", "").replace("|", ""), _gameSpecialFeatures);
            value = gameSpecialFeature.getGameSpecialFeatureName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        specialFeatureTextView.setText(value);

        value = "Any";
        // Years use the same counting, but a single stored year is shown as its stripped text with
        // no database lookup.
        storedIds = preferences.getString("kFilterYears", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            value = storedIds.replace(";", "").replace("|", "");
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        yearTextView.setText(value);

        value = "Any";
        // Game types use the same ID-string pattern, resolved through the type table.
        storedIds = preferences.getString("kFilterTypeIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GameType> _gameTypes = db.getAllGameTypes();
            GameType gameType = db.getGameTypeForId(storedIds.replace(";", "").replace("|", ""), _gameTypes);
            value = gameType.getGameTypeName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        typeTextView.setText(value);

        value = "Any";
        // Availability uses the same ID-string pattern, resolved through the availability table.
        storedIds = preferences.getString("kFilterAvailabilityIDs", "");
        multipleValues = storedIds.split(";").length;
        if (storedIds.equals("")) {
            multipleValues = 0;
        }
        if (multipleValues == 1) {
            MySQLiteHelper db = new MySQLiteHelper(this);
            List<GameAvailability> _gameAvailabilitys = db.getAllGameAvailabilities();
            GameAvailability gameAvailability = db.getGameAvailabilityForId(storedIds.replace(";", "").replace("|", ""), _gameAvailabilitys);
            value = gameAvailability.getGameAvailabilityName();
        } else if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        availabilityTextView.setText(value);

        // Prices are always formatted as US dollars, using the device locale's currency layout.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance("USD"));
        value = "Any";
        multipleValues = 0;
        // The sign appended after each price comes from kFilterPriceMinMax: false gives "+" and
        // true gives "-".
        String plusOrMinus = "-";
        boolean b = preferences.getBoolean("kFilterPriceMinMax", false);
        if (b == false) {plusOrMinus = "+";}
        // Each enabled price type (cart, CIB, new) adds one to multipleValues, and the label keeps
        // the last enabled one. For example, only cart enabled at 25.0 with kFilterPriceMinMax
        // false, in an en-US locale, formats "$25.00", trims it to "$25" and shows "$25+ Cart".
        b = preferences.getBoolean("kFilterCartPriceEnabled", false);
        if (b) {
            multipleValues++;
            float f = preferences.getFloat("kFilterCartPrice", 0);
            String str = format.format(f);
            // Removing ".00" drops zero cents from whole-dollar amounts, while a value like 19.99
            // keeps its cents.
            str = str.replace(".00", "");
            value = str + plusOrMinus + " Cart";
        }
        b = preferences.getBoolean("kFilterCIBValueEnabled", false);
        if (b) {
            multipleValues++;
            float f = preferences.getFloat("kFilterCIBPrice", 0);
            String str = format.format(f);
            str = str.replace(".00", "");
            value = str + plusOrMinus + " CIB";
        }
        b = preferences.getBoolean("kFilterNewPriceEnabled", false);
        if (b) {
            multipleValues++;
            float f = preferences.getFloat("kFilterNewPrice", 0);
            String str = format.format(f);
            str = str.replace(".00", "");
            value = str + plusOrMinus + " New";
        }
        // Two or more enabled price types show "Multiple", yet the price category still adds only
        // one to filterCount.
        if (multipleValues > 1) {
            value = "Multiple";
        }
        if (multipleValues > 0) {
            filterCount++;
        }
        priceTextView.setText(value);

        // The title shows the category count, so a genre filter plus a year filter gives "Game
        // Search (2)".
        if (filterCount > 0) {
            gameSearchTitleTextView.setText("Game Search (" + filterCount + ")");
        } else {
            gameSearchTitleTextView.setText("Game Search");
        }
    }

    /**
     * Cancel restores kGameListFilterMode from kPreviousGameListFilterMode, using 1 when that key
     * is absent. It does not touch the filter keys edited in this screen.
     */
    public void cancelButtonClick(View view) {
        SharedPreferences.Editor defaults = preferences.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the value is already readable by the time dismiss starts the next activity.
        defaults.putInt("kGameListFilterMode", preferences.getInt("kPreviousGameListFilterMode", 1));
        defaults.apply();

        appDelegate.reloadGrid = false;
        dismiss();
    }

    /**
     * Done switches the game list to filter mode 5. It also clears the saved list state and sets
     * reloadGrid so the grid is rebuilt with the current filters.
     */
    public void doneButtonClick(View view) {
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kGameListFilterMode", 5);
        defaults.apply();

        appDelegate.gameListState = null;
        appDelegate.reloadGrid = true;

        dismiss();
    }

    /**
     * Shared by Done and Cancel. It writes kAppMode 0 before launching MainActivity with the same
     * slide animation pair the row handlers use.
     */
    private void dismiss() {
        Intent i = new Intent(this, MainActivity.class);

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kAppMode", 0);
        defaults.apply();

        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Each row handler opens the matching per-filter screen. Because onResume recomputes every
     * row, the summary is current when the user comes back.
     */
    public void collectionStatusTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchCollectionStatusActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void genreTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchGenreActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void numberOfPlayersTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchNumberOfPlayersActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void ratingTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchRatingActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void completedTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchCompletedActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void developerTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchDeveloperActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void publisherTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchPublisherActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void specialFeatureTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchSpecialFeatureActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void yearTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchYearActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void typeTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchTypeActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void availabilityTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchAvailabilityActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void priceTableRowClick(View view) {
        Intent i = new Intent(this, GameSearchPriceActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Reset sets the labels and title directly instead of waiting for onResume. It then writes,
     * for every key onResume reads, the value that onResume shows as "Any", so the next resume
     * yields a count of 0.
     */
    public void resetAllFiltersTableRowClick(View view) {
        collectionStatusTextView.setText("Any");
        genreTextView.setText("Any");
        numberOfPlayersTextView.setText("Any");
        ratingTextView.setText("Any");
        specialFeatureTextView.setText("Any");
        developerTextView.setText("Any");
        publisherTextView.setText("Any");
        completedTextView.setText("Any");
        yearTextView.setText("Any");
        typeTextView.setText("Any");
        availabilityTextView.setText("Any");
        priceTextView.setText("Any");

        gameSearchTitleTextView.setText("Game Search");

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kFilterCollectionCart", 0);
        defaults.putInt("kFilterCollectionManual", 0);
        defaults.putInt("kFilterCollectionBox", 0);
        defaults.putInt("kFilterCollectionCompleteInBox", 0);
        defaults.putInt("kFilterCollectionNew", 0);
        defaults.putInt("kFilterCompletedGame", 0);
        defaults.putString("kFilterGenreIDs", "");
        defaults.putString("kFilterPlayerModeIDs", "");
        defaults.putInt("kFilterRatingType", 0);
        defaults.putString("kFilterRatingValues", "");
        // kFilterGenreAnyAll is not read by onResume, but it is reset here together with the other
        // filter keys.
        defaults.putBoolean("kFilterGenreAnyAll", false);
        defaults.putString("kFilterDeveloperIDs", "");
        defaults.putString("kFilterPublisherIDs", "");
        defaults.putString("kFilterSpecialFeatureIDs", "");
        defaults.putString("kFilterYears", "");
        defaults.putString("kFilterTypeIDs", "");
        defaults.putString("kFilterAvailabilityIDs", "");
        defaults.putBoolean("kFilterPriceMinMax", false);
        defaults.putBoolean("kFilterCartPriceEnabled", false);
        defaults.putFloat("kFilterCartPrice", 0);
        defaults.putBoolean("kFilterCIBValueEnabled", false);
        defaults.putFloat("kFilterCIBPrice", 0);
        defaults.putBoolean("kFilterNewPriceEnabled", false);
        defaults.putFloat("kFilterNewPrice", 0);
        defaults.apply();
    }
}
