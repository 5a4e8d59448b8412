/*
 * Reads a catalogue database that is copied from the app's assets into external storage, and
 * merges its rows with per-user state kept in the "kUserDefaults" shared preferences. The list
 * methods for games, accessories and systems each run one SQL query and build a model object per
 * row. They add a subtitle built from looked-up publisher, developer and genre names, drop rows
 * that fail the filters stored in preferences, and save the ids they keep as a ';'-terminated
 * string back into preferences. Lookup methods load whole reference tables into lists, and the
 * matching ForId methods scan those lists in memory. The network methods post local ratings to a
 * server and then pull price and user-rating records, which they write into the GAME table. Every
 * reading method opens the database, reads it and closes it, so the lookup lists are fetched
 * before a list query starts its own cursor.
 */
package com.teldalia.ultimatenes.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import com.teldalia.ultimatenes.DB.Accessory;
import com.teldalia.ultimatenes.DB.AccessoryAvailability;
import com.teldalia.ultimatenes.DB.AccessoryDeveloper;
import com.teldalia.ultimatenes.DB.AccessoryVariant;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.DB.GameAvailability;
import com.teldalia.ultimatenes.DB.GameCode;
import com.teldalia.ultimatenes.DB.GameDeveloper;
import com.teldalia.ultimatenes.DB.GameGenieCode;
import com.teldalia.ultimatenes.DB.GameGenre;
import com.teldalia.ultimatenes.DB.GamePassword;
import com.teldalia.ultimatenes.DB.GamePlayerMode;
import com.teldalia.ultimatenes.DB.GamePublisher;
import com.teldalia.ultimatenes.DB.GameSpecialFeature;
import com.teldalia.ultimatenes.DB.GameTip;
import com.teldalia.ultimatenes.DB.GameType;
import com.teldalia.ultimatenes.DB.GameVariant;
import com.teldalia.ultimatenes.DB.Reviewer;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.teldalia.ultimatenes.DB.SystemAvailability;
import com.teldalia.ultimatenes.DB.SystemDeveloper;
import com.teldalia.ultimatenes.DB.SystemVariant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Extends SQLiteAssetHelper, which on first access copies the bundled UltimateNES.db from the
 * app's assets into the directory given to the superclass, instead of creating tables in code. An
 * instance holds the preferences, context and device id that the filter and network methods below
 * all use.
 */
public class MySQLiteHelper extends SQLiteAssetHelper {
    /**
     * Serves both as the reported schema version and as the forced-upgrade ceiling set in the
     * constructor. Raising it makes SQLiteAssetHelper replace an older on-device copy with the
     * asset file, rather than calling onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * The helper looks up this name both in the assets bundle and in the external files directory
     * passed to the superclass.
     */
    private static final String DATABASE_NAME = "UltimateNES.db";

    /**
     * Taken once from the singleton when the helper is built; the list and by-id queries store
     * their open cursor on its cursor field.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Set in the constructor and replaced in submitRatings. It holds ratings under Rating_<id>,
     * ownership counts under keys such as Cart_<id>, and filter and sort settings under k-prefixed
     * keys. It also receives the id lists written by the list methods.
     */
    SharedPreferences preferences;

    /**
     * Device identifier from Settings.Secure; submitRatings puts it in front of the rating
     * payload, so the server receives it with each submission.
     */
    private String android_id = "";
    /**
     * Kept for the preference and system-service lookups made after construction, as in
     * isNetworkAvailable and submitRatings.
     */
    private Context globalContext;

    /**
     * getExternalFilesDir(null) gives the app-specific external storage directory, so the database
     * file lives there rather than in the default internal database folder. The null factory
     * argument selects the standard cursor factory.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, context.getExternalFilesDir(null).getAbsolutePath(), null, DATABASE_VERSION);

        // "kUserDefaults" holds the ratings, own counts, filter
        // settings and stored id lists read throughout this class.
        preferences                 = context.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        // ANDROID_ID is read once per helper instance, and the same value is reused for every
        // submitRatings call on it.
        android_id                  = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        globalContext               = context;

        // With forced upgrade set to the current version, an existing copy that carries a lower
        // version is overwritten by the asset database when opened. Values written locally, such
        // as GAME_MY_RATING and the GAME_PRICE columns, are replaced along with it.
        setForcedUpgrade(DATABASE_VERSION);
    }

    /**
     * Left empty: the forced upgrade configured in the constructor replaces the file instead of
     * migrating it, so no migration SQL runs here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copies every stored Rating_<id> preference into GAME.GAME_MY_RATING, so that sorting and
     * filtering on my rating, which read that column, match the preference values. For example,
     * Rating_57 holding 4.5 runs UPDATE GAME SET GAME_MY_RATING = 4.5 WHERE GAME_ID = 57.
     */
    public void sendUserRatingsToDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();

        // getAll returns a map of every preference, so the loop also sees ownership counts, filter
        // settings and other unrelated keys, and must pick ratings out by their prefix.
        Map<String, ?> allEntries = preferences.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String str = entry.getKey();

            if (str.startsWith("Rating_")) {
                // The id is the text after the first underscore, so Rating_57 yields 57. A suffix
                // that is not numeric would throw NumberFormatException out of this method.
                int gameId      = Integer.valueOf(str.split("_")[1]);
                // The value is read again by key rather than taken from the map entry; the default
                // of 0 applies only if the key is missing at the moment of this read.
                float rating    = preferences.getFloat("Rating_" + String.valueOf(gameId),0);

                // Negative ratings are skipped, so the row keeps whatever GAME_MY_RATING it
                // already holds.
                if (rating >= 0) {
                    String query = "UPDATE GAME SET GAME_MY_RATING = " + String.valueOf(rating) + " WHERE GAME_ID = " + String.valueOf(gameId);
                    db.execSQL(query);
                    Log.i("EW","UPDATE RATING FOR ID: " + String.valueOf(gameId));
                }
            }
        }

        // Releases the writable connection; later read calls reopen the database through the
        // helper.
        db.close();
    }

    /**
     * Returns true only when a default network exists and reports itself connected. submitRatings
     * and getPrices make no such check themselves, so callers that need it must call this first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) globalContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and the return
        // expression treats that as unavailable. The call requires the network-state permission.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends all non-negative Rating_<id> preferences to the server in one POST, then calls
     * getPrices whether or not anything was posted. Failures of the POST are caught and printed,
     * so price refreshing still follows a failed upload.
     */
    public void submitRatings() {
        // The preferences handle is fetched again from the stored context and replaces the field,
        // so later methods on this instance use this handle.
        preferences = globalContext.getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        // Boxed Float that receives each rating read in the loop; only values of 0 or more are
        // added to the payload.
        Float gameRating = 0.0f;

        String data = "";

        Map<String, ?> allEntries = preferences.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String str = entry.getKey();

            if (str.startsWith("Rating_")) {
                String gameId = str.split("_")[1];

                gameRating = preferences.getFloat("Rating_" + gameId,0);

                if (gameRating >= 0) {
                    // Each rating becomes an id;value| pair. Ratings 57 -> 4.5 and 3 -> 2.0 give
                    // 57;4.5|3;2.0|, in whatever order the preference map iterates.
                    data = data + gameId + ";" + String.valueOf(gameRating) + "|";
                }
            }
        }

        // Nothing is posted when no rating qualified. Otherwise the device id is put in front,
        // giving <device id>|57;4.5|3;2.0|.
        if (!data.equals("")) {
            data = android_id + "|" + data;

            // permitAll lifts StrictMode's network-on-main-thread check for the calling thread, so
            // the blocking HTTP call below can run on whatever thread invoked this method. The
            // relaxed policy stays in force for that thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The endpoint string passes through Constants.serverUrl, and the request goes to
            // whatever that call returns.
            String urlString = com.teldalia.ultimatenes.shared.Constants.serverUrl("https://app-server.example/api/rating.php");
            Log.i("EW", "[Submit Ratings]");

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlString);

            // The initial capacity of 1 is only a sizing hint; the list grows to hold both form
            // fields.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);

            // The server receives two form fields: ACTION, fixed to SUBMIT, and DATA, which holds
            // the device id and the id;rating| payload built above.
            nameValuePair.add(new BasicNameValuePair("ACTION", "SUBMIT"));
            nameValuePair.add(new BasicNameValuePair("DATA", data));

            try {
                // UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded. If
                // it throws, the stack trace is printed and execution continues to the request
                // below without an entity set.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            } catch (UnsupportedEncodingException e) {
                // Log exception
                e.printStackTrace();
            }

            try {
                // execute blocks until the response arrives. The body is read fully into a string
                // only for the log line; its contents change no local state.
                HttpResponse response = httpClient.execute(httpPost);
                String results = EntityUtils.toString(response.getEntity());
                Log.i("EW", "Rating Submit Response: " + results);
            } catch (ClientProtocolException e) {
                // Log exception
                e.printStackTrace();
            } catch (IOException e) {
                // Log exception
                e.printStackTrace();
            }
        }

        // Runs after the submit attempt whatever its outcome, so one call to submitRatings both
        // uploads ratings and refreshes prices.
        getPrices();
    }

    //
    // Check whether more than a day has passed since the last update.
    //
    public boolean timeToUpdate() {
        // Starts as true, so a missing kLastDateUpdated, read as the empty default, reports that
        // an update is due.
        Boolean toUpdate    = true;
        Date lastDateSync   = null;

        // The stored text is expected in the pattern parsed below; this method only reads the key
        // and never writes it.
        String lastDateUpdated = preferences.getString("kLastDateUpdated", "");

        if (!lastDateUpdated.equals("")) {
            Date todayDate = new Date();

            // Parse last sync date.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

            try {
                // The raw stored string is logged before parsing, which shows the exact text when
                // a parse error follows.
                Log.i("EW", "Last Date Sync: " + lastDateUpdated);
                        lastDateSync = format.parse(lastDateUpdated);
            } catch (ParseException e) {
                Log.i("EW", "Last sync date parse error: " + e.toString());
            }

            // A parse failure is treated as a sync happening right now. The difference below is
            // then about zero and no update is reported, so an unreadable date suppresses updates
            // rather than forcing them.
            if (lastDateSync == null) {
                lastDateSync = new Date();
            }

            // Milliseconds since the last sync. A stored date in the future gives a negative
            // value, which also counts as not due.
            long difference     = todayDate.getTime() - (lastDateSync.getTime());

            // toSeconds truncates, so 86400999 ms becomes 86400 seconds and still counts as within
            // the day.
            long secondsDiff              = TimeUnit.MILLISECONDS.toSeconds(difference);

            Log.i("EW", "Time Diff: " + String.valueOf(secondsDiff) + " seconds");

            // A sync 30 hours ago gives 108000 seconds, above 86400, so toUpdate stays true. One
            // 23 hours ago gives 82800 and the method returns false. Exactly 86400 also returns
            // false.
            if (secondsDiff <= 86400 /* seconds per 24 hours */) {
                toUpdate = false;
            }
        }

        return toUpdate;
    }

    /**
     * Downloads the whole price list and writes loose, complete-in-box and new prices into GAME
     * rows matched by GAME_ID, plus a user rating when the server sends one. The HTTP call runs on
     * the current thread. The writable database is opened only after the response body has been
     * read, so a failed request leaves the database untouched.
     */
    public void getPrices() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The POST carries no form fields; the price records are read from the response body as
        // plain text.
        String urlString = com.teldalia.ultimatenes.shared.Constants.serverUrl("https://app-server.example/api/data.php");
        Log.i("EW", "[Getting Price Data]");

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlString);

        try {
            HttpResponse response = httpClient.execute(httpPost);
            String results = EntityUtils.toString(response.getEntity());
            // Records are separated by '|', which must be escaped because split takes a regular
            // expression. A trailing '|' adds no empty final record, since split drops trailing
            // empty strings.
            String[] gameData = results.split("\\|");
            SQLiteDatabase db = this.getWritableDatabase();

            for (int y = 0; y < gameData.length; y++){
                // The -1 limit keeps trailing empty fields, so a record such as 57,12.5,,40, still
                // yields five fields with an empty rating instead of four. Each record is expected
                // to carry at least five fields and an integer id in the first.
                String[] gameInfo   = gameData[y].split(",",-1);

                String gameId       = gameInfo[0];
                String gamePriceLoose      = gameInfo[1];
                String gamePriceComplete      = gameInfo[2];
                String gamePriceNew      = gameInfo[3];
                String gameRating   = gameInfo[4];

                int id              = Integer.valueOf(gameId);
                // An empty price field falls back to 0.0. The price filters in getAllGames treat 0
                // as no price and exclude the game whenever that filter is on.
                Double gamePriceLooseDecimal = 0.0;
                Double gamePriceCompleteDecimal = 0.0;
                Double gamePriceNewDecimal = 0.0;
                // -1 marks a missing rating and selects the shorter UPDATE below, so the stored
                // GAME_USER_RATING is kept.
                Double gameRatingDecimal = -1.0;

                if (!gamePriceLoose.equals("")) {
                    gamePriceLooseDecimal = Double.valueOf(gamePriceLoose);
                }

                if (!gamePriceComplete.equals("")) {
                    gamePriceCompleteDecimal = Double.valueOf(gamePriceComplete);
                }

                if (!gamePriceNew.equals("")) {
                    gamePriceNewDecimal = Double.valueOf(gamePriceNew);
                }

                if (!gameRating.equals("")) {
                    gameRatingDecimal = Double.valueOf(gameRating);
                }

                String query;

                // The record 57,12.5,,40,3.8 sets cart 12.5, CIB 0.0, new 40.0 and user rating 3.8
                // for game 57. The record 57,12.5,,40, writes only the three prices and leaves the
                // user rating as it was.
                if (gameRatingDecimal >= 0) {
                    query = "UPDATE GAME SET GAME_PRICE_CART = " + gamePriceLooseDecimal + ", GAME_PRICE_CIB = " + gamePriceCompleteDecimal + ", GAME_PRICE_NEW = " + gamePriceNewDecimal + ", GAME_USER_RATING = " + gameRatingDecimal + " WHERE GAME_ID = " + String.valueOf(id);
                }
                else {
                    query = "UPDATE GAME SET GAME_PRICE_CART = " + gamePriceLooseDecimal + ", GAME_PRICE_CIB = " + gamePriceCompleteDecimal + ", GAME_PRICE_NEW = " + gamePriceNewDecimal + " WHERE GAME_ID = " + String.valueOf(id);
                }

                // Each record runs its own UPDATE without a surrounding transaction, so statements
                // take effect one at a time. An id with no matching row updates nothing and raises
                // no error.
                db.execSQL(query);
            }

            // The database is closed once the loop completes; the catch blocks below handle
            // failures from sending the request and reading the response.
            db.close();
        } catch (ClientProtocolException e) {
            // Log exception
            e.printStackTrace();
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
        }
    }

    //
    // Get all games. Supports advanced filtering and sorting.
    //
    public List<Game> getAllGames() {
        // Game rows come from one query that applies the title search and the sort order in SQL.
        // Every other filter is evaluated in Java for each row from preference settings. The ids
        // of the games kept are stored under kGameIds, in the same order as the returned list.
        List<Game> games = new LinkedList<>();

        // Filter mode 1, the default, keeps every row the query returns. Modes 2, 3 and 4 test
        // ownership counts, and mode 5 applies the advanced filter chain further down.
        int gameListFilterMode  = preferences.getInt("kGameListFilterMode",1);
        // Sort modes 1 to 7 choose title, release year, cart price, publisher name, rating, my
        // rating or user rating as the ORDER BY column.
        int gameListSortMode    = preferences.getInt("kGameListSortMode",1);
        String searchText       = preferences.getString("kSearchText","");

        searchText.toLowerCase();

        // Escape search text to prevent SQL injection.
        searchText = searchText.replace("'","''").replace("\"","\"\"");

        // Searches shorter than two characters are cleared. The pattern then becomes '%%', which
        // matches every non-null title.
        if (searchText.length() < 2) {
            searchText = "";
        }

        String sort                 = "";
        // Each direction starts as ASC and is switched to DESC below when its preference is false.
        String gameSortTitleAsc     = "ASC";
        String gameSortDateAsc      = "ASC";
        String gameSortPriceAsc     = "ASC";
        String gameSortPublisherAsc = "ASC";
        String gameSortRatingAsc    = "ASC";
        String gameSortMyRatingAsc  = "ASC";
        String gameSortUserRatingAsc    = "ASC";

        // Title, date, price and publisher read with a default of true, so they sort ascending
        // until a preference says otherwise.
        if (!(preferences.getBoolean("kGameSortTitleAsc",true))) {
            gameSortTitleAsc = "DESC";
        }

        if (!(preferences.getBoolean("kGameSortDateAsc",true))) {
            gameSortDateAsc = "DESC";
        }

        if (!(preferences.getBoolean("kGameSortPriceAsc",true))) {
            gameSortPriceAsc = "DESC";
        }

        if (!(preferences.getBoolean("kGameSortPublisherAsc",true))) {
            gameSortPublisherAsc = "DESC";
        }

        // Rating, my rating and user rating read with a default of false, so unless set they sort
        // descending, highest first.
        if (!(preferences.getBoolean("kGameSortRatingAsc",false))) {
            gameSortRatingAsc = "DESC";
        }

        if (!(preferences.getBoolean("kGameSortMyRatingAsc",false))) {
            gameSortMyRatingAsc = "DESC";
        }

        if (!(preferences.getBoolean("kGameSortUserRatingAsc",false))) {
            gameSortUserRatingAsc = "DESC";
        }

        // Only the column for the active mode receives its direction. For example, mode 4 with
        // kGameSortPublisherAsc false yields GAME_PUBLISHER.GAME_PUBLISHER_NAME DESC.
        if (gameListSortMode == 1) {
            sort = "GAME.GAME_SORT_TITLE " + gameSortTitleAsc;
        }
        else if (gameListSortMode == 2) {
            sort = "GAME.GAME_RELEASE_DATE_YEAR " + gameSortDateAsc;
        }
        else if (gameListSortMode == 3) {
            sort = "GAME.GAME_PRICE_CART " + gameSortPriceAsc;
        }
        else if (gameListSortMode == 4) {
            sort = "GAME_PUBLISHER.GAME_PUBLISHER_NAME " + gameSortPublisherAsc;
        }
        else if (gameListSortMode == 5) {
            sort = "GAME.GAME_RATING " + gameSortRatingAsc;
        }
        else if (gameListSortMode == 6) {
            sort = "GAME.GAME_MY_RATING " + gameSortMyRatingAsc;
        }
        else if (gameListSortMode == 7) {
            sort = "GAME.GAME_USER_RATING " + gameSortUserRatingAsc;
        }

        // The publisher and genre lists are loaded before the main query opens its database,
        // because each of these helpers closes the database it used.
        List<GamePublisher> gamePublishers  = getAllGamePublishers();
        List<GameGenre> gameGenres          = getAllGameGenres();

        // The column order fixes the cursor indexes read below, from 0 for GAME_ID to 22 for
        // GAME_USER_RATING; PUB_ID at index 23 serves only the join. Removing ';' turns a stored
        // publisher list such as 12; into 12, so it can equal GAME_PUBLISHER_ID. The INNER JOIN
        // drops games whose value finds no publisher row. The search text sits inside a quoted
        // LIKE literal, which is why quotes were doubled above.
        String resultQuery = "SELECT GAME.GAME_ID, GAME.GAME_TITLE, GAME.GAME_RELEASE_DATE_YEAR, GAME.GAME_PUBLISHER_IDS, GAME.GAME_GENRE_IDS, GAME.GAME_RATING, GAME.GAME_AVAILABILITY_ID, GAME.GAME_VARIANT_IDS, GAME.GAME_PLAYER_MODE_ID, GAME.GAME_DEVELOPER_IDS, GAME.GAME_TYPE_ID, GAME.GAME_PRICE_CART, GAME.GAME_PRICE_CIB, GAME.GAME_PRICE_NEW, GAME.GAME_SCREENSHOT_COUNT, GAME.GAME_SORT_TITLE, GAME.GAME_SPECIAL_IDS, GAME.GAME_RELEASE_DATE_MONTH, GAME.GAME_SEARCH_PARAMS, " +
                "GAME.GAME_PORT_DEVELOPER_IDS, GAME.GAME_REVIEWER_ID, GAME.GAME_MY_RATING, GAME.GAME_USER_RATING, " +
                "replace (GAME.GAME_PUBLISHER_IDS, ';', '') AS PUB_ID " +
                "FROM GAME " +
                "INNER JOIN GAME_PUBLISHER ON PUB_ID = GAME_PUBLISHER.GAME_PUBLISHER_ID " +
                "WHERE LOWER(GAME.GAME_TITLE) LIKE '%" + searchText + "%' " +
                "ORDER BY " + sort;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        // The open cursor is stored on the shared AppDelegate; this method does not close it
        // before closing the database.
        appDelegate.cursor = cursor;

        // Collects the ids of the kept games as 5;9;12;, in list order.
        String gameIds = "";

        if (cursor.moveToFirst()) {
            do {
                // Reset for every row. Each filter step that is active sets it to true first and
                // clears it only when the row passes.
                Boolean excludeGame = false;

                Game game = new Game();

                // These indexes must stay in step with the SELECT list above; reading index 22 as
                // the user rating relies on GAME_USER_RATING being the 23rd column.
                int gameId                      = cursor.getInt(0);
                String gameTitle                = cursor.getString(1);
                int gameReleaseDateYear         = cursor.getInt(2);
                String gamePublisherIDs         = cursor.getString(3);
                String gameGenreIDs             = cursor.getString(4);
                float gameRating                = cursor.getFloat(5);
                int gameAvailabilityId          = cursor.getInt(6);
                String gameVariantIds           = cursor.getString(7);
                int gamePlayerModeId            = cursor.getInt(8);
                String gameDeveloperIds         = cursor.getString(9);
                int gameTypeID                  = cursor.getInt(10);
                float gamePriceCart             = cursor.getFloat(11);
                float gamePriceCIB              = cursor.getFloat(12);
                float gamePriceNew              = cursor.getFloat(13);
                int gameScreenShotCount         = cursor.getInt(14);
                String gameSortTitle            = cursor.getString(15);
                String gameSpecialIds           = cursor.getString(16);
                int gameReleaseDateMonth        = cursor.getInt(17);
                String gameSearchParams         = cursor.getString(18);
                String gamePortDeveloperIds     = cursor.getString(19);
                int gameReviewerId              = cursor.getInt(20);
                float gameMyRating              = cursor.getFloat(21);
                float gameUserRating            = cursor.getFloat(22);

                game.setGameId(gameId);
                game.setGameTitle(gameTitle);
                game.setGamePublisherIds(gamePublisherIDs);
                game.setGameReleaseDateYear(gameReleaseDateYear);
                game.setGameReleaseDateMonth(gameReleaseDateMonth);
                game.setGameGenreIds(gameGenreIDs);
                game.setGameRating(gameRating);
                game.setGameAvailabilityId(gameAvailabilityId);
                game.setGameVariantIds(gameVariantIds);
                game.setGamePlayerModeId(gamePlayerModeId);
                game.setGameDeveloperIds(gameDeveloperIds);
                game.setGameTypeId(gameTypeID);
                game.setGamePriceCart(gamePriceCart);
                game.setGamePriceCib(gamePriceCIB);
                game.setGamePriceNew(gamePriceNew);
                game.setGameSortTitle(gameSortTitle);
                game.setGameScreenShotCount(gameScreenShotCount);
                game.setGameSearchParams(gameSearchParams);
                game.setGamePortDeveloperIds(gamePortDeveloperIds);
                game.setGameSpecialFeatureIds(gameSpecialIds);
                game.setGameReviewerId(gameReviewerId);
                // Review text is not loaded for the list; getGameById and getGameReviewByGameId
                // read it when needed.
                game.setGameReview("");
                game.setMyRating(gameMyRating);
                game.setUserRating(gameUserRating);

                // Only the first id of each ';' list names the publisher and genre in the
                // subtitle. The lookup must find a match, because the result is used on the next
                // line without a null check.
                GamePublisher gamePublisher = getGamePublisherForId(gamePublisherIDs.split(";")[0],gamePublishers);
                String gamePublisherName    = gamePublisher.getGamePublisherName();
                GameGenre gameGenre         = getGameGenreForId(gameGenreIDs.split(";")[0],gameGenres);
                String gameGenreName        = gameGenre.getGameGenreName();

                // Produces text such as <publisher> • 1990 • <genre>, with bullet separators.
                String gameSubTitle = gamePublisherName + " • " + String.valueOf(gameReleaseDateYear) + " • " + gameGenreName;

                game.setGameSubTitle(gameSubTitle);

                // Any positive own count.
                if (gameListFilterMode == 2) {
                    // The game starts excluded and is readmitted if any of the five ownership
                    // types has a count above zero, so one owned cart or one owned box is enough.
                    excludeGame = true;

                    // Cart
                    if (getOwnCount(String.valueOf(gameId),"Cart",gameVariantIds) > 0) {
                        excludeGame = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(gameId),"Manual",gameVariantIds) > 0) {
                        excludeGame = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(gameId),"Box",gameVariantIds) > 0) {
                        excludeGame = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(gameId),"Complete",gameVariantIds) > 0) {
                        excludeGame = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(gameId),"New",gameVariantIds) > 0) {
                        excludeGame = false;
                    }
                }
                // Any negative own count.
                else if (gameListFilterMode == 3) {
                    // Same shape as mode 2, except that a count below zero in any type keeps the
                    // game; getOwnCount sums stored values and can return negatives.
                    excludeGame = true;

                    // Cart
                    if (getOwnCount(String.valueOf(gameId),"Cart",gameVariantIds) < 0) {
                        excludeGame = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(gameId),"Manual",gameVariantIds) < 0) {
                        excludeGame = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(gameId),"Box",gameVariantIds) < 0) {
                        excludeGame = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(gameId),"Complete",gameVariantIds) < 0) {
                        excludeGame = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(gameId),"New",gameVariantIds) < 0) {
                        excludeGame = false;
                    }
                }
                // Duplicates
                else if (gameListFilterMode == 4) {
                    // Keeps games where at least one ownership type sums to more than 1 across the
                    // base game and its variants. For example, Cart_12 = 1 plus Cart_12_40 = 1
                    // gives 2, so game 12 is kept.
                    excludeGame = true;

                    // Cart
                    if (getOwnCount(String.valueOf(gameId),"Cart",gameVariantIds) > 1) {
                        excludeGame = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(gameId),"Manual",gameVariantIds) > 1) {
                        excludeGame = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(gameId),"Box",gameVariantIds) > 1) {
                        excludeGame = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(gameId),"Complete",gameVariantIds) > 1) {
                        excludeGame = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(gameId),"New",gameVariantIds) > 1) {
                        excludeGame = false;
                    }
                }

                // Advanced Collection filters.
                else if (gameListFilterMode == 5) {
                    // Cart.
                    if (preferences.getInt("kFilterCollectionCart",0) > 0) {
                        // A collection setting of 0 leaves this step off. Setting 1 keeps only
                        // games whose cart count is negative, and 2 only those with a positive
                        // count. As the first step it needs no !excludeGame guard, because the
                        // flag is false on entry.
                        excludeGame = true;
                        if (preferences.getInt("kFilterCollectionCart",0) == 1) {
                            if (getOwnCount(String.valueOf(gameId),"Cart",gameVariantIds) < 0) {
                                excludeGame = false;
                            }
                        }
                        else if (preferences.getInt("kFilterCollectionCart",0) == 2) {
                            if (getOwnCount(String.valueOf(gameId), "Cart", gameVariantIds) > 0) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Manual.
                    if (!excludeGame) {
                        // Every later step runs only while the game is still included, so the
                        // advanced filters combine as AND: a game must pass each enabled step to
                        // be listed.
                        if (preferences.getInt("kFilterCollectionManual", 0) > 0) {
                            excludeGame = true;
                            if (preferences.getInt("kFilterCollectionManual", 0) == 1) {
                                if (getOwnCount(String.valueOf(gameId), "Manual", gameVariantIds) < 0) {
                                    excludeGame = false;
                                }
                            } else if (preferences.getInt("kFilterCollectionManual", 0) == 2) {
                                if (getOwnCount(String.valueOf(gameId), "Manual", gameVariantIds) > 0) {
                                    excludeGame = false;
                                }
                            }
                        }
                    }

                    // Box.
                    if (!excludeGame) {
                        // The box count uses the same scheme as cart and manual: 1 requires a
                        // negative count, 2 a positive one.
                        if (preferences.getInt("kFilterCollectionBox", 0) > 0) {
                            excludeGame = true;
                            if (preferences.getInt("kFilterCollectionBox", 0) == 1) {
                                if (getOwnCount(String.valueOf(gameId), "Box", gameVariantIds) < 0) {
                                    excludeGame = false;
                                }
                            } else if (preferences.getInt("kFilterCollectionBox", 0) == 2) {
                                if (getOwnCount(String.valueOf(gameId), "Box", gameVariantIds) > 0) {
                                    excludeGame = false;
                                }
                            }
                        }
                    }

                    // Complete in Box.
                    if (!excludeGame) {
                        // Complete in box reads the Complete ownership key, the same one that
                        // filter modes 2 to 4 use.
                        if (preferences.getInt("kFilterCollectionCompleteInBox",0) > 0) {
                            excludeGame = true;
                            if (preferences.getInt("kFilterCollectionCompleteInBox",0) == 1) {
                                if (getOwnCount(String.valueOf(gameId),"Complete",gameVariantIds) < 0) {
                                    excludeGame = false;
                                }
                            }
                            else if (preferences.getInt("kFilterCollectionCompleteInBox",0) == 2) {
                                if (getOwnCount(String.valueOf(gameId),"Complete",gameVariantIds) > 0) {
                                    excludeGame = false;
                                }
                            }
                        }
                    }

                    // New.
                    if (!excludeGame) {
                        // New copies follow the same 1 for negative, 2 for positive rule, read
                        // from the New ownership key.
                        if (preferences.getInt("kFilterCollectionNew",0) > 0) {
                            excludeGame = true;
                            if (preferences.getInt("kFilterCollectionNew",0) == 1) {
                                if (getOwnCount(String.valueOf(gameId),"New",gameVariantIds) < 0) {
                                    excludeGame = false;
                                }
                            }
                            else if (preferences.getInt("kFilterCollectionNew",0) == 2) {
                                if (getOwnCount(String.valueOf(gameId),"New",gameVariantIds) > 0) {
                                    excludeGame = false;
                                }
                            }
                        }
                    }

                    // Check if we are filtering on genres.
                    if (!excludeGame) {
                        // An empty kFilterGenreIDs means no genre filter. Otherwise the game is
                        // excluded unless its genre ids match under the rule chosen below.
                        if (!preferences.getString("kFilterGenreIDs","").equals("")) {
                            excludeGame                 = true;
                            String gameSourceGenreIds   = gameGenreIDs;
                            // Removing '|' leaves a list that only ';' separates, which
                            // idsExistInIds and allIdsExistInIds can split.
                            String gameTargetGenreIds   = preferences.getString("kFilterGenreIDs","").replace("|","");
                            // True selects the all-match rule: the game's genre list must hold as
                            // many ids as the filter, and each must appear in it. False keeps the
                            // game if it shares any genre id with the filter.
                            Boolean matchAllGenres      = preferences.getBoolean("kFilterGenreAnyAll",false);

                            if (matchAllGenres) {
                                if (allIdsExistInIds(gameSourceGenreIds,gameTargetGenreIds)) {
                                    excludeGame = false;
                                }
                            }
                            else {
                                if (idsExistInIds(gameSourceGenreIds,gameTargetGenreIds)) {
                                    excludeGame = false;
                                }
                            }
                        }
                    }

                    // Check if we are filtering on player modes.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterPlayerModeIDs","").equals("")) {
                            excludeGame                 = true;
                            // A single player mode id gets a trailing ';' so it can go through the
                            // same list comparison. For example, 2 becomes 2; and passes a filter
                            // of 1;2;.
                            String gameSourcePlayerModeId   = String.valueOf(gamePlayerModeId) + ";";
                            String gameTargetPlayerModeId   = preferences.getString("kFilterPlayerModeIDs","").replace("|","");

                            if (idsExistInIds(gameSourcePlayerModeId,gameTargetPlayerModeId)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check if we are filtering on developers.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterDeveloperIDs","").equals("")) {
                            excludeGame                 = true;
                            // Only the main developer list is compared; the port developer ids
                            // play no part in this test.
                            String gameSourceDeveloperIds   = gameDeveloperIds;
                            String gameTargetDeveloperIds   = preferences.getString("kFilterDeveloperIDs","").replace("|","");

                            if (idsExistInIds(gameSourceDeveloperIds,gameTargetDeveloperIds)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check if we are filtering on publishers.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterPublisherIDs","").equals("")) {
                            excludeGame                 = true;
                            // The whole publisher list is compared, so any listed publisher can
                            // match, while the subtitle shows only the first.
                            String gameSourcePublisherIds   = gamePublisherIDs;
                            String gameTargetPublisherIds   = preferences.getString("kFilterPublisherIDs","").replace("|","");

                            if (idsExistInIds(gameSourcePublisherIds,gameTargetPublisherIds)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check if we are filtering on special features.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterSpecialFeatureIDs","").equals("")) {
                            excludeGame                 = true;
                            // Any special feature id shared between the game and the filter keeps
                            // the game.
                            String gameSourceFeatureIds   = gameSpecialIds;
                            String gameTargetFeatureIds   = preferences.getString("kFilterSpecialFeatureIDs","").replace("|","");

                            if (idsExistInIds(gameSourceFeatureIds,gameTargetFeatureIds)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check if we are filtering on release date years.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterYears","").equals("")) {
                            excludeGame                 = true;
                            // Release years are compared as text, so 1988; matches a filter of
                            // 1987;1988;.
                            String gameSourceReleaseYear   = String.valueOf(gameReleaseDateYear) + ";";
                            String gameTargetReleaseYear   = preferences.getString("kFilterYears","").replace("|","");

                            if (idsExistInIds(gameSourceReleaseYear,gameTargetReleaseYear)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check if we are filtering on type.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterTypeIDs","").equals("")) {
                            excludeGame                 = true;
                            String gameSourceTypeId        = String.valueOf(gameTypeID) + ";";
                            // 3; is appended to the chosen types, so games with type id 3 pass
                            // whenever the type filter is active. getAllGameTypes leaves type 3
                            // out of the selectable list.
                            String gameTargetTypeId        = preferences.getString("kFilterTypeIDs","").replace("|","") + "3;";

                            if (idsExistInIds(gameSourceTypeId,gameTargetTypeId)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check if we are filtering on availability.
                    if (!excludeGame) {
                        if (!preferences.getString("kFilterAvailabilityIDs","").equals("")) {
                            excludeGame                 = true;
                            // Availability is a single id, compared the same way as the player
                            // mode.
                            String gameSourceAvailId    = String.valueOf(gameAvailabilityId) + ";";
                            String gameTargetAvailIds   = preferences.getString("kFilterAvailabilityIDs","").replace("|","");

                            if (idsExistInIds(gameSourceAvailId,gameTargetAvailIds)) {
                                excludeGame = false;
                            }
                        }
                    }

                    // Check for rating filter
                    if (!excludeGame) {
                        boolean ratingFilterEnabled = false;
                        String  gameRatingStringFilter     = "";

                        // An empty kFilterRatingValues turns the rating filter off, and the game
                        // stays included.
                        if (!(preferences.getString("kFilterRatingValues","").equals(""))) {
                            gameRatingStringFilter  = preferences.getString("kFilterRatingValues","");
                            ratingFilterEnabled     = true;
                        }

                        if (ratingFilterEnabled) {
                            excludeGame = true;
                            float gameRatingCompareValue = gameRating;

                            // 0, the default, compares GAME_RATING; 1 uses my rating and 2 uses
                            // the user rating.
                            int ratingType = preferences.getInt("kFilterRatingType",0);

                            if (ratingType == 1) {
                                // My Rating
                                gameRatingCompareValue = gameMyRating;
                            }
                            else if (ratingType == 2) {
                                // User Rating
                                gameRatingCompareValue = gameUserRating;
                            }

                            // The entries are indexes into a half-step scale, not ratings.
                            // Splitting on ';' and then stripping '|' and ';' from each piece
                            // accepts either kind of stored separator.
                            String[] ratingValues = gameRatingStringFilter.split(";");

                            for(int x=0; x < ratingValues.length; x++){
                                String ratingValue = ratingValues[x].replace("|","").replace(";","");

                                if (!ratingValue.equals("")) {
                                    // Index n maps to 5.0 minus 0.5 times n, so 0 gives 5.0, 4
                                    // gives 3.0 and 10 gives 0.0. Any other text is parsed as a
                                    // number just as it stands.
                                    if (ratingValue.equals("0")) {
                                        ratingValue = "5.0";
                                    }
                                    else if (ratingValue.equals("1")) {
                                        ratingValue = "4.5";
                                    }
                                    else if (ratingValue.equals("2")) {
                                        ratingValue = "4.0";
                                    }
                                    else if (ratingValue.equals("3")) {
                                        ratingValue = "3.5";
                                    }
                                    else if (ratingValue.equals("4")) {
                                        ratingValue = "3.0";
                                    }
                                    else if (ratingValue.equals("5")) {
                                        ratingValue = "2.5";
                                    }
                                    else if (ratingValue.equals("6")) {
                                        ratingValue = "2.0";
                                    }
                                    else if (ratingValue.equals("7")) {
                                        ratingValue = "1.5";
                                    }
                                    else if (ratingValue.equals("8")) {
                                        ratingValue = "1.0";
                                    }
                                    else if (ratingValue.equals("9")) {
                                        ratingValue = "0.5";
                                    }
                                    else if (ratingValue.equals("10")) {
                                        ratingValue = "0.0";
                                    }

                                    // Equality is exact, so a game rated 3.0 matches index 4,
                                    // while one rated 3.2 matches no index. Several selected
                                    // indexes act as OR.
                                    if (Float.valueOf(ratingValue) == gameRatingCompareValue) {
                                        excludeGame = false;
                                    }
                                }
                            }
                        }
                    }

                    // Completed Games Mode.
                    if (!excludeGame) {
                        // 0 turns this step off. 1 keeps games whose CompletedGame_<id> preference
                        // is true; 2 keeps those where it is false or missing.
                        int completedGameFilter = preferences.getInt("kFilterCompletedGame",0);
                        if (completedGameFilter != 0) {
                            excludeGame = true;
                            Boolean isCompleted = preferences.getBoolean("CompletedGame_" + String.valueOf(gameId), false);
                            if (completedGameFilter == 1) {
                                // Yes
                                if (isCompleted) {
                                    excludeGame = false;
                                }
                            }
                            else if (completedGameFilter == 2) {
                                // No
                                if (!isCompleted) {
                                    excludeGame = false;
                                }
                            }
                        }
                    }

                    // Check for price filters.
                    if (!excludeGame) {
                        // One switch governs all three price filters: true treats each threshold
                        // as a maximum (price <= threshold), false as a minimum (price >=
                        // threshold).
                        Boolean priceMinMaxMode     = preferences.getBoolean("kFilterPriceMinMax", false);
                        Boolean cartPriceEnabled    = preferences.getBoolean("kFilterCartPriceEnabled", false);
                        float cartPrice             = preferences.getFloat("kFilterCartPrice", 0);

                        // In minimum mode with a threshold of 20, a cart price of 25 is kept and
                        // 15 is dropped.
                        if (cartPriceEnabled) {
                            excludeGame = true;

                            if (priceMinMaxMode) {
                                if (gamePriceCart <= cartPrice) {
                                    excludeGame = false;
                                }
                            }
                            else {
                                if (gamePriceCart >= cartPrice) {
                                    excludeGame = false;
                                }
                            }

                            // A zero price is excluded whenever this filter is on, even in maximum
                            // mode, where 0 would otherwise pass the comparison.
                            if (gamePriceCart == 0) {
                                excludeGame = true;
                            }
                        }

                        Boolean cibPriceEnabled    = preferences.getBoolean("kFilterCIBValueEnabled", false);
                        float cibPrice             = preferences.getFloat("kFilterCIBPrice", 0);

                        // The CIB and new price tests run only if the game survived the earlier
                        // ones, so all enabled price filters combine as AND.
                        if (cibPriceEnabled && !excludeGame) {
                            excludeGame = true;

                            if (priceMinMaxMode) {
                                if (gamePriceCIB <= cibPrice) {
                                    excludeGame = false;
                                }
                            }
                            else {
                                if (gamePriceCIB >= cibPrice) {
                                    excludeGame = false;
                                }
                            }

                            if (gamePriceCIB == 0) {
                                excludeGame = true;
                            }
                        }

                        Boolean newPriceEnabled    = preferences.getBoolean("kFilterNewPriceEnabled", false);
                        float newPrice             = preferences.getFloat("kFilterNewPrice", 0);

                        if (newPriceEnabled && !excludeGame) {
                            excludeGame = true;

                            if (priceMinMaxMode) {
                                if (gamePriceNew <= newPrice) {
                                    excludeGame = false;
                                }
                            }
                            else {
                                if (gamePriceNew >= newPrice) {
                                    excludeGame = false;
                                }
                            }

                            if (gamePriceNew == 0) {
                                excludeGame = true;
                            }
                        }
                    }
                }

                // Games that pass are appended in cursor order, so kGameIds and the returned list
                // keep the same sequence.
                if (!excludeGame) {
                    gameIds = gameIds + String.valueOf(game.getGameId()) + ";";
                    games.add(game);
                }
            } while (cursor.moveToNext());
        }

        // Closed after the loop because the cursor reads from this database; the lookup helpers
        // called earlier are already done with theirs.
        db.close();

        // Store the ids of the listed games in the shared preferences.
        SharedPreferences.Editor ed = preferences.edit();
        // apply updates the in-memory preferences at once and writes to disk later, so reads from
        // this preferences object immediately see the new id list.
        ed.putString("kGameIds", gameIds);
        ed.apply();

        return games;
    }

    /**
     * Loads one game, including its review text and region id. The id string is placed in the SQL
     * unquoted, so it must be a numeric GAME_ID. At least one row must match, because the method
     * returns element 0 of the collected list.
     */
    public Game getGameById(String gameId) {
        List<Game> games = new LinkedList<>();

        List<GamePublisher> gamePublishers  = getAllGamePublishers();
        List<GameGenre> gameGenres          = getAllGameGenres();

        // GAME_AVAILABILITY_ID appears twice, at indexes 6 and 11, so the price columns start at
        // 12 and the month sits at 20. The reads below depend on exactly this order.
        String resultQuery = "SELECT GAME_ID, GAME_TITLE, GAME_RELEASE_DATE_YEAR, GAME_PUBLISHER_IDS, GAME_GENRE_IDS, GAME_RATING, GAME_AVAILABILITY_ID, GAME_VARIANT_IDS, GAME_PLAYER_MODE_ID, GAME_DEVELOPER_IDS, GAME_TYPE_ID, GAME_AVAILABILITY_ID, GAME_PRICE_CART, GAME_PRICE_CIB, GAME_PRICE_NEW, GAME_SORT_TITLE, GAME_SCREENSHOT_COUNT, GAME_SEARCH_PARAMS, GAME_PORT_DEVELOPER_IDS, GAME_SPECIAL_IDS, GAME_RELEASE_DATE_MONTH, GAME_REVIEWER_ID, GAME_REGION_ID, GAME_REVIEW, GAME_USER_RATING FROM GAME WHERE GAME_ID = " + gameId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        appDelegate.cursor = cursor;

        if (cursor.moveToFirst()) {
            do {
                Game game = new Game();

                int newGameId                   = cursor.getInt(0);
                String gameTitle                = cursor.getString(1);
                int gameReleaseDateYear         = cursor.getInt(2);
                // Month is read from index 20 because of the duplicated availability column; it is
                // not next to the year as it is in getAllGames.
                int gameReleaseDateMonth        = cursor.getInt(20);
                String gamePublisherIDs         = cursor.getString(3);
                String gameGenreIDs             = cursor.getString(4);
                float gameRating                = cursor.getFloat(5);
                int gameAvailabilityId          = cursor.getInt(6);
                String gameVariantIds           = cursor.getString(7);
                int gamePlayerModeId            = cursor.getInt(8);
                String gameDeveloperIds         = cursor.getString(9);
                int gameTypeID                  = cursor.getInt(10);
                float gamePriceCart             = cursor.getFloat(12);
                float gamePriceCIB              = cursor.getFloat(13);
                float gamePriceNew              = cursor.getFloat(14);
                int gameScreenShotCount         = cursor.getInt(16);
                String gameSearchParams         = cursor.getString(17);
                String gamePortDeveloperIds     = cursor.getString(18);
                String gameSpecialIds           = cursor.getString(19);
                int gameReviewerId              = cursor.getInt(21);
                int gameRegionId                = cursor.getInt(22);
                String gameReview               = "";

                // The review column is read only for region id 0; other regions keep the empty
                // string.
                if (gameRegionId == 0) {
                    gameReview = cursor.getString(23);
                }

                float gameUserRating             = cursor.getFloat(24);

                game.setGameId(newGameId);
                game.setGameTitle(gameTitle);
                game.setGamePublisherIds(gamePublisherIDs);
                game.setGameReleaseDateYear(gameReleaseDateYear);
                game.setGameReleaseDateMonth(gameReleaseDateMonth);
                game.setGameGenreIds(gameGenreIDs);
                game.setGameRating(gameRating);
                game.setGameAvailabilityId(gameAvailabilityId);
                game.setGameVariantIds(gameVariantIds);
                game.setGamePlayerModeId(gamePlayerModeId);
                game.setGameDeveloperIds(gameDeveloperIds);
                game.setGameTypeId(gameTypeID);
                game.setGamePriceCart(gamePriceCart);
                game.setGamePriceCib(gamePriceCIB);
                game.setGamePriceNew(gamePriceNew);
                game.setGameScreenShotCount(gameScreenShotCount);
                game.setGameSearchParams(gameSearchParams);
                game.setGamePortDeveloperIds(gamePortDeveloperIds);
                game.setGameSpecialFeatureIds(gameSpecialIds);
                game.setGameReviewerId(gameReviewerId);
                game.setGameRegionId(gameRegionId);
                game.setGameReview(gameReview);
                game.setUserRating(gameUserRating);

                // The subtitle is built as in getAllGames, from the first publisher and genre ids,
                // whose lookups must succeed.
                GamePublisher gamePublisher = getGamePublisherForId(gamePublisherIDs.split(";")[0],gamePublishers);
                String gamePublisherName    = gamePublisher.getGamePublisherName();
                GameGenre gameGenre         = getGameGenreForId(gameGenreIDs.split(";")[0],gameGenres);
                String gameGenreName        = gameGenre.getGameGenreName();

                String gameSubTitle = gamePublisherName + " • " + String.valueOf(gameReleaseDateYear) + " • " + gameGenreName;

                game.setGameSubTitle(gameSubTitle);

                games.add(game);
            } while (cursor.moveToNext());
        }

        db.close();

        return games.get(0);
    }

    /**
     * Returns true when the two ';'-separated lists share at least one non-empty id; 4;7; and 7;9;
     * share 7. Empty pieces from leading or doubled separators are skipped. Comparison is on exact
     * text, so 07 does not match 7.
     */
    private Boolean idsExistInIds(String gameSourceIds, String gameTargetIds) {
        Boolean result = false;

        String[] sourceIds = gameSourceIds.split(";");
        String[] targetIds = gameTargetIds.split(";");

        for(int y=0; y < sourceIds.length; y++){
            if (!sourceIds[y].equals("")) {
                for (int x = 0; x < targetIds.length; x++) {
                    if (!targetIds[x].equals("")) {
                        if (sourceIds[y].equals(targetIds[x])) {
                            result = true;
                            // break leaves only the inner loop; the outer loop goes on, but result
                            // can no longer turn false.
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns true only when both lists split into the same number of pieces and every non-empty
     * source id appears in the target. For lists without repeats, this means the same set of ids
     * in any order: 2;5; against 5;2; is true, while 2; against 2;5; is false.
     */
    private Boolean allIdsExistInIds(String gameSourceIds, String gameTargetIds) {
        Boolean result          = false;
        Boolean failedMatch     = false;
        Boolean idExists        = false;

        String[] sourceIds = gameSourceIds.split(";");
        String[] targetIds = gameTargetIds.split(";");

        // Lengths are compared after split has removed trailing empty strings, so 2;5; and 2;5
        // both count two pieces.
        if (sourceIds.length != targetIds.length) {
            result = false;
        }
        else {
            for(int y=0; y < sourceIds.length; y++){
                if (!sourceIds[y].equals("")) {
                    // Reset for each source id, so one id that is missing from the target sets
                    // failedMatch no matter how the others fare.
                    idExists = false;

                    for (int x = 0; x < targetIds.length; x++) {
                        if (!targetIds[x].equals("")) {
                            if (sourceIds[y].equals(targetIds[x])) {
                                idExists = true;
                            }
                        }
                    }

                    if (!idExists) {
                        failedMatch = true;
                    }
                }
            }

            if (failedMatch) {
                result = false;
            }
            else {
                // With no failed match, the result is the flag from the last non-empty source id,
                // which is true. If every source piece was empty, it stays false.
                result = idExists;
            }
        }

        return result;
    }

    /**
     * Sums an ownership counter for the base item and up to its first six variants. Keys are
     * <ownType>_<id> and <ownType>_<id>_<variantId>, and missing keys count as 0. For id 12, type
     * Cart and variants 40;41; the total is Cart_12 + Cart_12_40 + Cart_12_41. The sum may be
     * negative, which filter mode 3 looks for.
     */
    private int getOwnCount(String gameId, String ownType, String gameVariantIds) {
        int ownCount = 0;

        // Add on base game counts.
        ownCount = preferences.getInt(ownType + "_" + gameId, 0);

        //
        // Process all variants.
        //
        if (!gameVariantIds.equals("")) {
            // Only the first six variant ids are read; a seventh or later id adds nothing to the
            // total.
            String[] variantIds = gameVariantIds.split(";");

            if (variantIds.length > 0) {
                String gameKey  = gameId + "_" + variantIds[0];
                ownCount        = ownCount + preferences.getInt(ownType + "_" + gameKey, 0);
            }

            if (variantIds.length > 1) {
                String gameKey  = gameId + "_" + variantIds[1];
                ownCount        = ownCount + preferences.getInt(ownType + "_" + gameKey, 0);
            }

            if (variantIds.length > 2) {
                String gameKey  = gameId + "_" + variantIds[2];
                ownCount        = ownCount + preferences.getInt(ownType + "_" + gameKey, 0);
            }

            if (variantIds.length > 3) {
                String gameKey  = gameId + "_" + variantIds[3];
                ownCount        = ownCount + preferences.getInt(ownType + "_" + gameKey, 0);
            }

            if (variantIds.length > 4) {
                String gameKey  = gameId + "_" + variantIds[4];
                ownCount        = ownCount + preferences.getInt(ownType + "_" + gameKey, 0);
            }

            if (variantIds.length > 5) {
                String gameKey  = gameId + "_" + variantIds[5];
                ownCount        = ownCount + preferences.getInt(ownType + "_" + gameKey, 0);
            }
        }

        return ownCount;
    }

    /**
     * Reads every publisher ordered by sort name; getGamePublisherForId scans the returned list,
     * so repeated lookups need no further queries.
     */
    public List<GamePublisher> getAllGamePublishers() {
        List<GamePublisher> gamePublishers = new LinkedList<>();

        String resultQuery = "SELECT GAME_PUBLISHER_ID, GAME_PUBLISHER_NAME, GAME_PUBLISHER_SORT_NAME FROM GAME_PUBLISHER ORDER BY GAME_PUBLISHER_SORT_NAME";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GamePublisher gamePublisher    = new GamePublisher();

                gamePublisher.setGamePublisherId(cursor.getInt(0));
                gamePublisher.setGamePublisherName(cursor.getString(1));
                gamePublisher.setGamePublisherSortName(cursor.getString(2));

                gamePublishers.add(gamePublisher);
            } while (cursor.moveToNext());
        }

        db.close();

        return gamePublishers;
    }

    /**
     * Linear scan that compares the decimal text of each publisher id with the given string,
     * returning the first match or null. Leading zeros or spaces in the argument prevent a match.
     */
    public GamePublisher getGamePublisherForId(String id, List<GamePublisher> gamePublishers) {
        GamePublisher gamePublisher = null;

        for (int x=0; x < gamePublishers.size(); x++) {
            gamePublisher = gamePublishers.get(x);
            if (String.valueOf(gamePublisher.getGamePublisherId()).equals(id)) {
                return gamePublisher;
            }
        }

        return null;
    }

    /**
     * Loads all game developers ordered by sort name, for use with getGameDeveloperForId.
     */
    public List<GameDeveloper> getAllGameDevelopers() {
        List<GameDeveloper> gameDevelopers = new LinkedList<>();

        String resultQuery = "SELECT GAME_DEVELOPER_ID, GAME_DEVELOPER_NAME, GAME_DEVELOPER_SORT_NAME FROM GAME_DEVELOPER ORDER BY GAME_DEVELOPER_SORT_NAME";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameDeveloper gameDeveloper    = new GameDeveloper();

                gameDeveloper.setGameDeveloperId(cursor.getInt(0));
                gameDeveloper.setGameDeveloperName(cursor.getString(1));
                gameDeveloper.setGameDeveloperSortName(cursor.getString(2));

                gameDevelopers.add(gameDeveloper);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameDevelopers;
    }

    /**
     * Same text-comparison scan as the publisher lookup; null when no developer id matches.
     */
    public GameDeveloper getGameDeveloperForId(String id, List<GameDeveloper> gameDevelopers) {
        GameDeveloper gameDeveloper = null;

        for (int x=0; x < gameDevelopers.size(); x++) {
            gameDeveloper = gameDevelopers.get(x);
            if (String.valueOf(gameDeveloper.getGameDeveloperId()).equals(id)) {
                return gameDeveloper;
            }
        }

        return null;
    }

    /**
     * Genres are ordered by display name, since the query has no separate sort column for them.
     */
    public List<GameGenre> getAllGameGenres() {
        List<GameGenre> gameGenres = new LinkedList<>();

        String resultQuery = "SELECT GAME_GENRE_ID, GAME_GENRE_NAME FROM GAME_GENRE ORDER BY GAME_GENRE_NAME";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameGenre gameGenre    = new GameGenre();

                gameGenre.setGameGenreId(cursor.getInt(0));
                gameGenre.setGameGenreName(cursor.getString(1));

                gameGenres.add(gameGenre);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameGenres;
    }

    /**
     * Returns null for an unknown id. getAllGames and getGameById use the result without checking,
     * so genre ids stored on games must exist in GAME_GENRE.
     */
    public GameGenre getGameGenreForId(String id, List<GameGenre> gameGenres) {
        GameGenre gameGenre = null;

        for (int x=0; x < gameGenres.size(); x++) {
            gameGenre = gameGenres.get(x);
            if (String.valueOf(gameGenre.getGameGenreId()).equals(id)) {
                return gameGenre;
            }
        }

        return null;
    }

    /**
     * Lists accessories ordered by release year, or by sort title when alphaList is true. It
     * applies ownership filter modes 2 to 4 from kAccessoryListFilterMode and saves the kept ids
     * under kAccessoryIds. Accessories have no advanced filter mode.
     */
    public List<Accessory> getAllAccessories(boolean alphaList) {
        List<Accessory> accessories = new LinkedList<>();

        int accessoryListFilterMode  = preferences.getInt("kAccessoryListFilterMode",1);

        List<AccessoryDeveloper> accessoryDevelopers = getAllAccessoryDevelopers();

        String sortField    = "ACCESSORY_RELEASE_DATE_YEAR";

        if (alphaList) {
            sortField = "ACCESSORY_SORT_TITLE";
        }

        // The ORDER BY has no direction keyword, so SQLite's default ascending order applies. The
        // column order sets the cursor indexes 0 to 11 read below.
        String resultQuery = "SELECT ACCESSORY_ID, ACCESSORY_TITLE, ACCESSORY_RELEASE_DATE_YEAR, ACCESSORY_DEVELOPER_IDS, ACCESSORY_VARIANT_IDS, ACCESSORY_SORT_TITLE, ACCESSORY_DESCRIPTION, ACCESSORY_RELEASE_DATE_MONTH, ACCESSORY_AVAILABILITY_ID, ACCESSORY_PRICE_LOOSE, ACCESSORY_PRICE_CIB, ACCESSORY_PRICE_NEW FROM ACCESSORY ORDER BY " + sortField;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        appDelegate.cursor = cursor;

        String accessoryIds = "";

        if (cursor.moveToFirst()) {
            do {
                Boolean excludeAccessory = false;

                Accessory accessory = new Accessory();

                int accessoryId                 = cursor.getInt(0);
                String accessoryTitle           = cursor.getString(1);
                int accessoryReleaseDateYear    = cursor.getInt(2);
                String accessoryDeveloperIds    = cursor.getString(3);
                String accessoryVariantIds      = cursor.getString(4);
                String accessorySortTitle       = cursor.getString(5);
                String accessoryDescription         = cursor.getString(6);
                int accessoryReleaseDateMonth   = cursor.getInt(7);
                int accessoryAvailabilityId     = cursor.getInt(8);
                float accessoryPriceLoose       = cursor.getFloat(9);
                float accessoryPriceCIB         = cursor.getFloat(10);
                float accessoryPriceNew         = cursor.getFloat(11);

                accessory.setAccessoryId(accessoryId);
                accessory.setAccessoryTitle(accessoryTitle);
                accessory.setAccessoryDeveloperIds(accessoryDeveloperIds);
                accessory.setAccessoryVariantIds(accessoryVariantIds);
                accessory.setAccessoryReleaseDateYear(accessoryReleaseDateYear);
                accessory.setAccessorySortTitle(accessorySortTitle);
                accessory.setAccessoryDescription(accessoryDescription);
                accessory.setAccessoryReleaseDateMonth(accessoryReleaseDateMonth);
                accessory.setAccessoryAvailabilityId(accessoryAvailabilityId);
                accessory.setAccessoryPriceLoose(accessoryPriceLoose);
                accessory.setAccessoryPriceCib(accessoryPriceCIB);
                accessory.setAccessoryPriceNew(accessoryPriceNew);

                // The subtitle uses the first developer id. The lookup result is used directly, so
                // that id must exist in ACCESSORY_DEVELOPER.
                AccessoryDeveloper accessoryDeveloper = getAccessoryDeveloperForId(accessoryDeveloperIds.split(";")[0],accessoryDevelopers);
                String accessoryDeveloperName    = accessoryDeveloper.getAccessoryDeveloperName();

                String accessorySubTitle = accessoryDeveloperName + " • " + String.valueOf(accessoryReleaseDateYear);

                accessory.setAccessorySubTitle(accessorySubTitle);

                // Any positive own count.
                if (accessoryListFilterMode == 2) {
                    // Accessory ownership keys use the prefixes Acc, AccManual, AccBox,
                    // AccComplete and AccNew, which keeps them apart from game keys for the same
                    // numeric id.
                    excludeAccessory = true;

                    // Cart
                    if (getOwnCount(String.valueOf(accessoryId),"Acc",accessoryVariantIds) > 0) {
                        excludeAccessory = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(accessoryId),"AccManual",accessoryVariantIds) > 0) {
                        excludeAccessory = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(accessoryId),"AccBox",accessoryVariantIds) > 0) {
                        excludeAccessory = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(accessoryId),"AccComplete",accessoryVariantIds) > 0) {
                        excludeAccessory = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(accessoryId),"AccNew",accessoryVariantIds) > 0) {
                        excludeAccessory = false;
                    }
                }
                // Any negative own count.
                else if (accessoryListFilterMode == 3) {
                    // The accessory is kept if any of its ownership counts is below zero.
                    excludeAccessory = true;

                    // Cart
                    if (getOwnCount(String.valueOf(accessoryId),"Acc",accessoryVariantIds) < 0) {
                        excludeAccessory = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(accessoryId),"AccManual",accessoryVariantIds) < 0) {
                        excludeAccessory = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(accessoryId),"AccBox",accessoryVariantIds) < 0) {
                        excludeAccessory = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(accessoryId),"AccComplete",accessoryVariantIds) < 0) {
                        excludeAccessory = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(accessoryId),"AccNew",accessoryVariantIds) < 0) {
                        excludeAccessory = false;
                    }
                }
                // Duplicates
                else if (accessoryListFilterMode == 4) {
                    // The accessory is kept if any ownership count, summed over the item and its
                    // variants, is above 1.
                    excludeAccessory = true;

                    // Cart
                    if (getOwnCount(String.valueOf(accessoryId),"Acc",accessoryVariantIds) > 1) {
                        excludeAccessory = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(accessoryId),"AccManual",accessoryVariantIds) > 1) {
                        excludeAccessory = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(accessoryId),"AccBox",accessoryVariantIds) > 1) {
                        excludeAccessory = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(accessoryId),"AccComplete",accessoryVariantIds) > 1) {
                        excludeAccessory = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(accessoryId),"AccNew",accessoryVariantIds) > 1) {
                        excludeAccessory = false;
                    }
                }

                if (!excludeAccessory) {
                    // The ids of the kept accessories build up as ';'-terminated text in list
                    // order.
                    accessoryIds = accessoryIds + String.valueOf(accessory.getAccessoryId()) + ";";
                    accessories.add(accessory);
                }
            } while (cursor.moveToNext());
        }

        db.close();

        // Store the ids of the listed accessories in the shared preferences.
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("kAccessoryIds", accessoryIds);
        ed.apply();

        return accessories;
    }

    /**
     * Loads one accessory by id. The id is placed in the SQL as given, and the method returns
     * element 0, so at least one row must match.
     */
    public Accessory getAccessoryById(String accessoryId) {
        List<Accessory> accessories = new LinkedList<>();

        List<AccessoryDeveloper> accessoryDevelopers = getAllAccessoryDevelopers();

        String resultQuery = "SELECT ACCESSORY_ID, ACCESSORY_TITLE, ACCESSORY_RELEASE_DATE_YEAR, ACCESSORY_DEVELOPER_IDS, ACCESSORY_VARIANT_IDS, ACCESSORY_SORT_TITLE, ACCESSORY_DESCRIPTION, ACCESSORY_RELEASE_DATE_MONTH, ACCESSORY_AVAILABILITY_ID, ACCESSORY_PRICE_LOOSE, ACCESSORY_PRICE_CIB, ACCESSORY_PRICE_NEW FROM ACCESSORY WHERE ACCESSORY_ID = " + accessoryId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        appDelegate.cursor = cursor;

        if (cursor.moveToFirst()) {
            do {
                Accessory accessory = new Accessory();

                int newAccessoryId                 = cursor.getInt(0);
                String accessoryTitle           = cursor.getString(1);
                int accessoryReleaseDateYear    = cursor.getInt(2);
                String accessoryDeveloperIds    = cursor.getString(3);
                String accessoryVariantIds      = cursor.getString(4);
                String accessorySortTitle       = cursor.getString(5);
                String accessoryDescription         = cursor.getString(6);
                int accessoryReleaseDateMonth   = cursor.getInt(7);
                int accessoryAvailabilityId     = cursor.getInt(8);
                float accessoryPriceLoose       = cursor.getFloat(9);
                float accessoryPriceCIB         = cursor.getFloat(10);
                float accessoryPriceNew         = cursor.getFloat(11);

                accessory.setAccessoryId(newAccessoryId);
                accessory.setAccessoryTitle(accessoryTitle);
                accessory.setAccessoryDeveloperIds(accessoryDeveloperIds);
                accessory.setAccessoryVariantIds(accessoryVariantIds);
                accessory.setAccessoryReleaseDateYear(accessoryReleaseDateYear);
                accessory.setAccessorySortTitle(accessorySortTitle);
                accessory.setAccessoryDescription(accessoryDescription);
                accessory.setAccessoryReleaseDateMonth(accessoryReleaseDateMonth);
                accessory.setAccessoryAvailabilityId(accessoryAvailabilityId);
                accessory.setAccessoryPriceLoose(accessoryPriceLoose);
                accessory.setAccessoryPriceCib(accessoryPriceCIB);
                accessory.setAccessoryPriceNew(accessoryPriceNew);

                AccessoryDeveloper accessoryDeveloper = getAccessoryDeveloperForId(accessoryDeveloperIds.split(";")[0],accessoryDevelopers);
                String accessoryDeveloperName    = accessoryDeveloper.getAccessoryDeveloperName();

                String accessorySubTitle = accessoryDeveloperName + " • " + String.valueOf(accessoryReleaseDateYear);

                accessory.setAccessorySubTitle(accessorySubTitle);

                accessories.add(accessory);
            } while (cursor.moveToNext());
        }

        db.close();

        return accessories.get(0);
    }

    /**
     * Has no ORDER BY, so the row order is whatever SQLite returns; the list serves lookups by id.
     */
    public List<AccessoryDeveloper> getAllAccessoryDevelopers() {
        List<AccessoryDeveloper> accessoryDevelopers = new LinkedList<>();

        String resultQuery = "SELECT ACCESSORY_DEVELOPER_ID, ACCESSORY_DEVELOPER_NAME, ACCESSORY_DEVELOPER_SORT_NAME FROM ACCESSORY_DEVELOPER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                AccessoryDeveloper accessoryDeveloper    = new AccessoryDeveloper();

                accessoryDeveloper.setAccessoryDeveloperId(cursor.getInt(0));
                accessoryDeveloper.setAccessoryDeveloperName(cursor.getString(1));
                accessoryDeveloper.setAccessoryDeveloperSortName(cursor.getString(2));

                accessoryDevelopers.add(accessoryDeveloper);
            } while (cursor.moveToNext());
        }

        db.close();

        return accessoryDevelopers;
    }

    /**
     * Returns null if the developer id is absent from the list.
     */
    public AccessoryDeveloper getAccessoryDeveloperForId(String id, List<AccessoryDeveloper> accessoryDevelopers) {
        AccessoryDeveloper accessoryDeveloper = null;

        for (int x=0; x < accessoryDevelopers.size(); x++) {
            accessoryDeveloper = accessoryDevelopers.get(x);
            if (String.valueOf(accessoryDeveloper.getAccessoryDeveloperId()).equals(id)) {
                return accessoryDeveloper;
            }
        }

        return null;
    }

    /**
     * Follows the accessory list for the SYSTEM table: it sorts by release year or title, applies
     * ownership filter modes 2 to 4 from kSystemListFilterMode, and saves the kept ids under
     * kSystemIds. The model type is fully qualified because its simple name would clash with
     * java.lang.System.
     */
    public List<com.teldalia.ultimatenes.DB.System> getAllSystems(boolean alphaList) {
        List<com.teldalia.ultimatenes.DB.System> systems = new LinkedList<>();

        int systemListFilterMode  = preferences.getInt("kSystemListFilterMode",1);

        List<SystemDeveloper> systemDevelopers = getAllSystemDevelopers();

        String sortField    = "SYSTEM_RELEASE_DATE_YEAR";

        if (alphaList) {
            sortField = "SYSTEM_SORT_TITLE";
        }

        String resultQuery = "SELECT SYSTEM_ID, SYSTEM_TITLE, SYSTEM_RELEASE_DATE_YEAR, SYSTEM_DEVELOPER_IDS, SYSTEM_VARIANT_IDS, SYSTEM_SORT_TITLE, SYSTEM_DESCRIPTION, SYSTEM_RELEASE_DATE_MONTH, SYSTEM_AVAILABILITY_ID, SYSTEM_PRICE_LOOSE, SYSTEM_PRICE_CIB, SYSTEM_PRICE_NEW FROM SYSTEM ORDER BY " + sortField;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        appDelegate.cursor = cursor;

        String systemIds = "";

        if (cursor.moveToFirst()) {
            do {
                Boolean excludeSystem = false;

                // Fully qualified for the same reason; an unqualified System would refer to
                // java.lang.System.
                com.teldalia.ultimatenes.DB.System system = new com.teldalia.ultimatenes.DB.System();

                int systemId                    = cursor.getInt(0);
                String systemTitle              = cursor.getString(1);
                int systemReleaseDateYear       = cursor.getInt(2);
                String systemDeveloperIds       = cursor.getString(3);
                String systemVariantIds         = cursor.getString(4);
                String systemSortTitle          = cursor.getString(5);
                String systemDescription        = cursor.getString(6);
                int systemReleaseDateMonth      = cursor.getInt(7);
                int systemAvailabilityId        = cursor.getInt(8);
                float systemPriceLoose          = cursor.getFloat(9);
                float systemPriceCIB            = cursor.getFloat(10);
                float systemPriceNew            = cursor.getFloat(11);

                system.setSystemId(systemId);
                system.setSystemTitle(systemTitle);
                system.setSystemDeveloperIds(systemDeveloperIds);
                system.setSystemVariantIds(systemVariantIds);
                system.setSystemReleaseDateYear(systemReleaseDateYear);
                system.setSystemSortTitle(systemSortTitle);
                system.setSystemDescription(systemDescription);
                system.setSystemReleaseDateMonth(systemReleaseDateMonth);
                system.setSystemAvailabilityId(systemAvailabilityId);
                system.setSystemPriceLoose(systemPriceLoose);
                system.setSystemPriceCib(systemPriceCIB);
                system.setSystemPriceNew(systemPriceNew);

                SystemDeveloper systemDeveloper = getSystemDeveloperForId(systemDeveloperIds.split(";")[0],systemDevelopers);
                String systemDeveloperName    = systemDeveloper.getSystemDeveloperName();

                String systemSubTitle = systemDeveloperName + " • " + String.valueOf(systemReleaseDateYear);

                system.setSystemSubTitle(systemSubTitle);

                // Any positive own count.
                if (systemListFilterMode == 2) {
                    // System ownership keys use the prefixes Sys, SysManual, SysBox, SysComplete
                    // and SysNew.
                    excludeSystem = true;

                    // Cart
                    if (getOwnCount(String.valueOf(systemId),"Sys",systemVariantIds) > 0) {
                        excludeSystem = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(systemId),"SysManual",systemVariantIds) > 0) {
                        excludeSystem = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(systemId),"SysBox",systemVariantIds) > 0) {
                        excludeSystem = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(systemId),"SysComplete",systemVariantIds) > 0) {
                        excludeSystem = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(systemId),"SysNew",systemVariantIds) > 0) {
                        excludeSystem = false;
                    }
                }
                // Any negative own count.
                else if (systemListFilterMode == 3) {
                    // The system is kept if any of its ownership counts is below zero.
                    excludeSystem = true;

                    // Cart
                    if (getOwnCount(String.valueOf(systemId),"Sys",systemVariantIds) < 0) {
                        excludeSystem = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(systemId),"SysManual",systemVariantIds) < 0) {
                        excludeSystem = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(systemId),"SysBox",systemVariantIds) < 0) {
                        excludeSystem = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(systemId),"SysComplete",systemVariantIds) < 0) {
                        excludeSystem = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(systemId),"SysNew",systemVariantIds) < 0) {
                        excludeSystem = false;
                    }
                }
                // Duplicates
                else if (systemListFilterMode == 4) {
                    // The system is kept if any ownership count, summed over it and its variants,
                    // is above 1.
                    excludeSystem = true;

                    // Cart
                    if (getOwnCount(String.valueOf(systemId),"Sys",systemVariantIds) > 1) {
                        excludeSystem = false;
                    }

                    // Manual
                    if (getOwnCount(String.valueOf(systemId),"SysManual",systemVariantIds) > 1) {
                        excludeSystem = false;
                    }

                    // Box
                    if (getOwnCount(String.valueOf(systemId),"SysBox",systemVariantIds) > 1) {
                        excludeSystem = false;
                    }

                    // Complete
                    if (getOwnCount(String.valueOf(systemId),"SysComplete",systemVariantIds) > 1) {
                        excludeSystem = false;
                    }

                    // New
                    if (getOwnCount(String.valueOf(systemId),"SysNew",systemVariantIds) > 1) {
                        excludeSystem = false;
                    }
                }

                if (!excludeSystem) {
                    systemIds = systemIds + String.valueOf(system.getSystemId()) + ";";
                    systems.add(system);
                }
            } while (cursor.moveToNext());
        }

        db.close();

        // Store the ids of the listed systems in the shared preferences.
        SharedPreferences.Editor ed = preferences.edit();
        // Stored as ';'-terminated ids in the same order as the returned list.
        ed.putString("kSystemIds", systemIds);
        ed.apply();

        return systems;
    }

    /**
     * Loads a single system. A missing id leaves the list empty, and the final get(0) then throws.
     */
    public com.teldalia.ultimatenes.DB.System getSystemById(String systemId) {
        List<com.teldalia.ultimatenes.DB.System> systems = new LinkedList<>();

        List<SystemDeveloper> systemDevelopers = getAllSystemDevelopers();

        String resultQuery = "SELECT SYSTEM_ID, SYSTEM_TITLE, SYSTEM_RELEASE_DATE_YEAR, SYSTEM_DEVELOPER_IDS, SYSTEM_VARIANT_IDS, SYSTEM_SORT_TITLE, SYSTEM_DESCRIPTION, SYSTEM_RELEASE_DATE_MONTH, SYSTEM_AVAILABILITY_ID, SYSTEM_PRICE_LOOSE, SYSTEM_PRICE_CIB, SYSTEM_PRICE_NEW FROM SYSTEM WHERE SYSTEM_ID = " + systemId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        appDelegate.cursor = cursor;

        if (cursor.moveToFirst()) {
            do {
                com.teldalia.ultimatenes.DB.System system = new com.teldalia.ultimatenes.DB.System();

                int newSystemId                   = cursor.getInt(0);
                String systemTitle              = cursor.getString(1);
                int systemReleaseDateYear       = cursor.getInt(2);
                String systemDeveloperIds       = cursor.getString(3);
                String systemVariantIds         = cursor.getString(4);
                String systemSortTitle          = cursor.getString(5);
                String systemDescription        = cursor.getString(6);
                int systemReleaseDateMonth      = cursor.getInt(7);
                int systemAvailabilityId        = cursor.getInt(8);
                float systemPriceLoose          = cursor.getFloat(9);
                float systemPriceCIB            = cursor.getFloat(10);
                float systemPriceNew            = cursor.getFloat(11);

                system.setSystemId(newSystemId);
                system.setSystemTitle(systemTitle);
                system.setSystemDeveloperIds(systemDeveloperIds);
                system.setSystemVariantIds(systemVariantIds);
                system.setSystemReleaseDateYear(systemReleaseDateYear);
                system.setSystemSortTitle(systemSortTitle);
                system.setSystemDescription(systemDescription);
                system.setSystemReleaseDateMonth(systemReleaseDateMonth);
                system.setSystemAvailabilityId(systemAvailabilityId);
                system.setSystemPriceLoose(systemPriceLoose);
                system.setSystemPriceCib(systemPriceCIB);
                system.setSystemPriceNew(systemPriceNew);

                SystemDeveloper systemDeveloper = getSystemDeveloperForId(systemDeveloperIds.split(";")[0],systemDevelopers);
                String systemDeveloperName    = systemDeveloper.getSystemDeveloperName();

                String systemSubTitle = systemDeveloperName + " • " + String.valueOf(systemReleaseDateYear);

                system.setSystemSubTitle(systemSubTitle);

                systems.add(system);
            } while (cursor.moveToNext());
        }

        db.close();

        return systems.get(0);
    }

    /**
     * Unordered, like the accessory developer list; it is used only for lookups by id.
     */
    public List<SystemDeveloper> getAllSystemDevelopers() {
        List<SystemDeveloper> systemDevelopers = new LinkedList<>();

        String resultQuery = "SELECT SYSTEM_DEVELOPER_ID, SYSTEM_DEVELOPER_NAME, SYSTEM_DEVELOPER_SORT_NAME FROM SYSTEM_DEVELOPER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                SystemDeveloper systemDeveloper    = new SystemDeveloper();

                systemDeveloper.setSystemDeveloperId(cursor.getInt(0));
                systemDeveloper.setSystemDeveloperName(cursor.getString(1));
                systemDeveloper.setSystemDeveloperSortName(cursor.getString(2));

                systemDevelopers.add(systemDeveloper);
            } while (cursor.moveToNext());
        }

        db.close();

        return systemDevelopers;
    }

    public SystemDeveloper getSystemDeveloperForId(String id, List<SystemDeveloper> systemDevelopers) {
        SystemDeveloper systemDeveloper = null;

        for (int x=0; x < systemDevelopers.size(); x++) {
            systemDeveloper = systemDevelopers.get(x);
            if (String.valueOf(systemDeveloper.getSystemDeveloperId()).equals(id)) {
                return systemDeveloper;
            }
        }

        return null;
    }

    /**
     * Player modes come back in their stored sort order, not ordered by name.
     */
    public List<GamePlayerMode> getAllGamePlayerModes() {
        List<GamePlayerMode> gamePlayerModes = new LinkedList<>();

        String resultQuery = "SELECT GAME_PLAYER_MODE_ID, GAME_PLAYER_MODE_NAME, GAME_PLAYER_MODE_SORT_ORDER FROM GAME_PLAYER_MODE ORDER BY GAME_PLAYER_MODE_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GamePlayerMode gamePlayerMode    = new GamePlayerMode();

                gamePlayerMode.setGamePlayerModeId(cursor.getInt(0));
                gamePlayerMode.setGamePlayerModeName(cursor.getString(1));
                gamePlayerMode.setGamePlayerModeSortOrder(cursor.getInt(2));

                gamePlayerModes.add(gamePlayerMode);
            } while (cursor.moveToNext());
        }

        db.close();

        return gamePlayerModes;
    }

    public GamePlayerMode getGamePlayerModeForId(String id, List<GamePlayerMode> gamePlayerModes) {
        GamePlayerMode gamePlayerMode = null;

        for (int x=0; x < gamePlayerModes.size(); x++) {
            gamePlayerMode = gamePlayerModes.get(x);
            if (String.valueOf(gamePlayerMode.getGamePlayerModeId()).equals(id)) {
                return gamePlayerMode;
            }
        }

        return null;
    }

    public List<GameType> getAllGameTypes() {
        List<GameType> gameTypes = new LinkedList<>();

        // Type id 3 is left out of the choices. getAllGames adds it to every active type filter,
        // so such games pass that filter.
        String resultQuery = "SELECT GAME_TYPE_ID, GAME_TYPE_NAME FROM GAME_TYPE WHERE GAME_TYPE_ID <> 3 ORDER BY GAME_TYPE_NAME";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameType gameType    = new GameType();

                gameType.setGameTypeId(cursor.getInt(0));
                gameType.setGameTypeName(cursor.getString(1));

                gameTypes.add(gameType);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameTypes;
    }

    public GameType getGameTypeForId(String id, List<GameType> gameTypes) {
        GameType gameType = null;

        for (int x=0; x < gameTypes.size(); x++) {
            gameType = gameTypes.get(x);
            if (String.valueOf(gameType.getGameTypeId()).equals(id)) {
                return gameType;
            }
        }

        return null;
    }

    /**
     * Ordered by the table's own sort order column rather than by name.
     */
    public List<GameAvailability> getAllGameAvailabilities() {
        List<GameAvailability> gameAvailabilities = new LinkedList<>();

        String resultQuery = "SELECT GAME_AVAILABILITY_ID, GAME_AVAILABILITY_NAME, GAME_AVAILABILITY_SORT_ORDER FROM GAME_AVAILABILITY ORDER BY GAME_AVAILABILITY_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameAvailability gameAvailability    = new GameAvailability();

                gameAvailability.setGameAvailabilityId(cursor.getInt(0));
                gameAvailability.setGameAvailabilityName(cursor.getString(1));
                gameAvailability.setGameAvailabilitySortOrder(cursor.getInt(2));

                gameAvailabilities.add(gameAvailability);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameAvailabilities;
    }

    /**
     * Text comparison of ids, as in the other lookups; null when nothing matches.
     */
    public GameAvailability getGameAvailabilityForId(String id, List<GameAvailability> gameAvailabilitys) {
        GameAvailability gameAvailability = null;

        for (int x=0; x < gameAvailabilitys.size(); x++) {
            gameAvailability = gameAvailabilitys.get(x);
            if (String.valueOf(gameAvailability.getGameAvailabilityId()).equals(id)) {
                return gameAvailability;
            }
        }

        return null;
    }

    /**
     * Special features come from the GAME_SPECIAL table, sorted by name.
     */
    public List<GameSpecialFeature> getAllGameSpecialFeatures() {
        List<GameSpecialFeature> gameSpecialFeatures = new LinkedList<>();

        String resultQuery = "SELECT GAME_SPECIAL_ID, GAME_SPECIAL_NAME FROM GAME_SPECIAL ORDER BY GAME_SPECIAL_NAME";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameSpecialFeature gameSpecialFeature    = new GameSpecialFeature();

                gameSpecialFeature.setGameSpecialFeatureId(cursor.getInt(0));
                gameSpecialFeature.setGameSpecialFeatureName(cursor.getString(1));

                gameSpecialFeatures.add(gameSpecialFeature);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameSpecialFeatures;
    }

    public GameSpecialFeature getGameSpecialFeatureForId(String id, List<GameSpecialFeature> gameSpecialFeatures) {
        GameSpecialFeature gameSpecialFeature = null;

        for (int x=0; x < gameSpecialFeatures.size(); x++) {
            gameSpecialFeature = gameSpecialFeatures.get(x);
            if (String.valueOf(gameSpecialFeature.getGameSpecialFeatureId()).equals(id)) {
                return gameSpecialFeature;
            }
        }

        return null;
    }

    /**
     * Has no ORDER BY; reviewers are fetched for lookup by the GAME_REVIEWER_ID values that games
     * carry.
     */
    public List<Reviewer> getAllReviewers() {
        List<Reviewer> reviewers = new LinkedList<>();

        String resultQuery = "SELECT REVIEWER_ID, REVIEWER_INITIALS, REVIEWER_NAME FROM REVIEWER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Reviewer reviewer    = new Reviewer();

                reviewer.setReviewerId(cursor.getInt(0));
                reviewer.setReviewerInitials(cursor.getString(1));
                reviewer.setReviewerName(cursor.getString(2));

                reviewers.add(reviewer);
            } while (cursor.moveToNext());
        }

        db.close();

        return reviewers;
    }

    public Reviewer getReviewerForId(String id, List<Reviewer> reviewers) {
        Reviewer reviewer = null;

        for (int x=0; x < reviewers.size(); x++) {
            reviewer = reviewers.get(x);
            if (String.valueOf(reviewer.getReviewerId()).equals(id)) {
                return reviewer;
            }
        }

        return null;
    }

    /**
     * Returns the game's codes in GAME_CODE_SORT_ORDER; a game with no codes gives an empty list,
     * not null.
     */
    public List<GameCode> getAllGameCodesForGameId(int gameId) {
        List<GameCode> gameCodes = new LinkedList<>();

        String resultQuery = "SELECT GAME_CODE_ID, GAME_CODE_TITLE, GAME_CODE_TEXT, GAME_CODE_SORT_ORDER FROM GAME_CODE WHERE GAME_ID = " + gameId + " ORDER BY GAME_CODE_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameCode gameCode    = new GameCode();

                gameCode.setGameCodeId(cursor.getInt(0));
                gameCode.setGameCodeTitle(cursor.getString(1));
                gameCode.setGameCodeText(cursor.getString(2));
                gameCode.setGameCodeSortOrder(cursor.getInt(3));

                gameCodes.add(gameCode);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameCodes;
    }

    /**
     * Same pattern as the code list, reading GAME_GENIE_CODE; the result is empty when the game
     * has none.
     */
    public List<GameGenieCode> getAllGameGenieCodesForGameId(int gameId) {
        List<GameGenieCode> gameGenieCodes = new LinkedList<>();

        String resultQuery = "SELECT GAME_GENIE_CODE_ID, GAME_GENIE_CODE_TITLE, GAME_GENIE_CODE_TEXT, GAME_GENIE_CODE_SORT_ORDER FROM GAME_GENIE_CODE WHERE GAME_ID = " + gameId + " ORDER BY GAME_GENIE_CODE_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameGenieCode gameGenieCode    = new GameGenieCode();

                gameGenieCode.setGameGenieCodeId(cursor.getInt(0));
                gameGenieCode.setGameGenieCodeTitle(cursor.getString(1));
                gameGenieCode.setGameGenieCodeText(cursor.getString(2));
                gameGenieCode.setGameGenieCodeSortOrder(cursor.getInt(3));

                gameGenieCodes.add(gameGenieCode);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameGenieCodes;
    }

    /**
     * Passwords for one game in their sort order; the result is empty when there are none.
     */
    public List<GamePassword> getAllGamePasswordsForGameId(int gameId) {
        List<GamePassword> gamePasswords = new LinkedList<>();

        String resultQuery = "SELECT GAME_PASSWORD_ID, GAME_PASSWORD_TITLE, GAME_PASSWORD_TEXT, GAME_PASSWORD_SORT_ORDER FROM GAME_PASSWORD WHERE GAME_ID = " + gameId + " ORDER BY GAME_PASSWORD_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GamePassword gamePassword    = new GamePassword();

                gamePassword.setGamePasswordId(cursor.getInt(0));
                gamePassword.setGamePasswordTitle(cursor.getString(1));
                gamePassword.setGamePasswordText(cursor.getString(2));
                gamePassword.setGamePasswordSortOrder(cursor.getInt(3));

                gamePasswords.add(gamePassword);
            } while (cursor.moveToNext());
        }

        db.close();

        return gamePasswords;
    }

    /**
     * Tips for one game in GAME_TIP_SORT_ORDER; the result is empty when there are none.
     */
    public List<GameTip> getAllGameTipsForGameId(int gameId) {
        List<GameTip> gameTips = new LinkedList<>();

        String resultQuery = "SELECT GAME_TIP_ID, GAME_TIP_TITLE, GAME_TIP_TEXT, GAME_TIP_SORT_ORDER FROM GAME_TIP WHERE GAME_ID = " + gameId + " ORDER BY GAME_TIP_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GameTip gameTip    = new GameTip();

                gameTip.setGameTipId(cursor.getInt(0));
                gameTip.setGameTipTitle(cursor.getString(1));
                gameTip.setGameTipText(cursor.getString(2));
                gameTip.setGameTipSortOrder(cursor.getInt(3));

                gameTips.add(gameTip);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameTips;
    }

    /**
     * Fetches one game variant by id and returns null when no row matches. If several rows
     * matched, each pass replaces the object, so the last one would win.
     */
    public GameVariant getGameVariantForGameVariantId(int gameVariantId) {
        String resultQuery = "SELECT GAME_VARIANT_ID, GAME_ID, GAME_VARIANT_SORT_TITLE, GAME_VARIANT_TITLE, GAME_VARIANT_PUBLISHER_IDS, GAME_VARIANT_DEVELOPER_IDS, GAME_VARIANT_PORT_DEVELOPER_IDS, GAME_VARIANT_SPECIAL_IDS, GAME_VARIANT_PLAYER_MODE_ID, GAME_VARIANT_RELEASE_DATE_MONTH, GAME_VARIANT_RELEASE_DATE_YEAR, GAME_VARIANT_TYPE_ID, GAME_VARIANT_AVAILABILITY_ID, GAME_VARIANT_GENRE_IDS, GAME_VARIANT_RATING, GAME_VARIANT_REVIEW, GAME_VARIANT_CART_TYPE_ID, GAME_VARIANT_REVIEWER_ID, GAME_VARIANT_SCREENSHOT_COUNT, GAME_VARIANT_SEARCH_PARAMS, GAME_VARIANT_SORT_ORDER, GAME_VARIANT_PRICE_CART, GAME_VARIANT_PRICE_CIB, GAME_VARIANT_PRICE_NEW FROM GAME_VARIANT WHERE GAME_VARIANT_ID = " + String.valueOf(gameVariantId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        GameVariant gameVariant = null;

        if (cursor.moveToFirst()) {
            do {
                gameVariant = new GameVariant();

                int newGameVariantId                = cursor.getInt(0);
                int gameId                          = cursor.getInt(1);
                // Index 3 is the title and index 2 the sort title, following the SELECT order even
                // though they are read in the other order.
                String gameVariantTitle             = cursor.getString(3);
                String gameVariantSortTitle         = cursor.getString(2);
                String gameVariantPublisherIDs      = cursor.getString(4);
                String gameVariantDeveloperIds      = cursor.getString(5);
                String gameVariantPortDeveloperIds  = cursor.getString(6);
                String gameVariantSpecialIds        = cursor.getString(7);
                int gameVariantPlayerModeID         = cursor.getInt(8);
                int gameVariantReleaseDateMonth     = cursor.getInt(9);
                int gameVariantReleaseDateYear      = cursor.getInt(10);
                int gameVariantTypeID               = cursor.getInt(11);
                int gameVariantAvailabilityID       = cursor.getInt(12);
                String gameVariantGenreIDs          = cursor.getString(13);
                float gameVariantRating             = cursor.getFloat(14);
                String gameVariantReview            = cursor.getString(15);
                int gameVariantCartTypeID           = cursor.getInt(16);
                int gameVariantReviewerId           = cursor.getInt(17);
                int gameVariantScreenShotCount      = cursor.getInt(18);
                String gameVariantSearchParams      = cursor.getString(19);
                int gameVariantSortOrder            = cursor.getInt(20);
                float gameVariantPriceCart          = cursor.getFloat(21);
                float gameVariantPriceCIB           = cursor.getFloat(22);
                float gameVariantPriceNew           = cursor.getFloat(23);

                gameVariant.setGameVariantId(newGameVariantId);
                gameVariant.setGameId(gameId);
                gameVariant.setGameVariantTitle(gameVariantTitle);
                gameVariant.setGameVariantSortTitle(gameVariantSortTitle);
                gameVariant.setGameVariantPublisherIds(gameVariantPublisherIDs);
                gameVariant.setGameVariantDeveloperIds(gameVariantDeveloperIds);
                gameVariant.setGameVariantPortDeveloperIds(gameVariantPortDeveloperIds);
                gameVariant.setGameVariantSpecialIds(gameVariantSpecialIds);
                gameVariant.setGameVariantPlayerModeId(gameVariantPlayerModeID);
                gameVariant.setGameVariantReleaseDateMonth(gameVariantReleaseDateMonth);
                gameVariant.setGameVariantReleaseDateYear(gameVariantReleaseDateYear);
                gameVariant.setGameVariantTypeId(gameVariantTypeID);
                gameVariant.setGameVariantAvailabilityId(gameVariantAvailabilityID);
                gameVariant.setGameVariantGenreIds(gameVariantGenreIDs);
                gameVariant.setGameVariantRating(gameVariantRating);
                gameVariant.setGameVariantReview(gameVariantReview);
                gameVariant.setGameVariantCartTypeId(gameVariantCartTypeID);
                gameVariant.setGameVariantReviewerId(gameVariantReviewerId);
                gameVariant.setGameVariantScreenShotCount(gameVariantScreenShotCount);
                gameVariant.setGameVariantSearchParams(gameVariantSearchParams);
                gameVariant.setGameVariantSortOrder(gameVariantSortOrder);
                gameVariant.setGameVariantPriceCart(gameVariantPriceCart);
                gameVariant.setGameVariantPriceCib(gameVariantPriceCIB);
                gameVariant.setGameVariantPriceNew(gameVariantPriceNew);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameVariant;
    }

    /**
     * Ordered by the accessory availability sort order column.
     */
    public List<AccessoryAvailability> getAllAccessoryAvailabilities() {
        List<AccessoryAvailability> accessoryAvailabilities = new LinkedList<>();

        String resultQuery = "SELECT ACCESSORY_AVAILABILITY_ID, ACCESSORY_AVAILABILITY_NAME, ACCESSORY_AVAILABILITY_SORT_ORDER FROM ACCESSORY_AVAILABILITY ORDER BY ACCESSORY_AVAILABILITY_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                AccessoryAvailability accessoryAvailability    = new AccessoryAvailability();

                accessoryAvailability.setAccessoryAvailabilityId(cursor.getInt(0));
                accessoryAvailability.setAccessoryAvailabilityName(cursor.getString(1));
                accessoryAvailability.setAccessoryAvailabilitySortOrder(cursor.getInt(2));

                accessoryAvailabilities.add(accessoryAvailability);
            } while (cursor.moveToNext());
        }

        db.close();

        return accessoryAvailabilities;
    }

    /**
     * Returns null when no availability id matches the given text.
     */
    public AccessoryAvailability getAccessoryAvailabilityForId(String id, List<AccessoryAvailability> accessoryAvailabilitys) {
        AccessoryAvailability accessoryAvailability = null;

        for (int x=0; x < accessoryAvailabilitys.size(); x++) {
            accessoryAvailability = accessoryAvailabilitys.get(x);
            if (String.valueOf(accessoryAvailability.getAccessoryAvailabilityId()).equals(id)) {
                return accessoryAvailability;
            }
        }

        return null;
    }

    /**
     * Same pattern as the game variant lookup: null when nothing matches, and the last row wins if
     * several do.
     */
    public AccessoryVariant getAccessoryVariantForAccessoryVariantId(int accessoryVariantId) {
        String resultQuery = "SELECT ACCESSORY_VARIANT_ID, ACCESSORY_ID, ACCESSORY_VARIANT_TITLE, ACCESSORY_VARIANT_DEVELOPER_IDS, ACCESSORY_VARIANT_AVAILABILITY_ID, ACCESSORY_VARIANT_DESCRIPTION, ACCESSORY_VARIANT_RELEASE_DATE_MONTH, ACCESSORY_VARIANT_RELEASE_DATE_YEAR, ACCESSORY_VARIANT_PRICE_LOOSE, ACCESSORY_VARIANT_PRICE_CIB, ACCESSORY_VARIANT_PRICE_NEW, ACCESSORY_VARIANT_SORT_ORDER FROM ACCESSORY_VARIANT WHERE ACCESSORY_VARIANT_ID = " + String.valueOf(accessoryVariantId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        AccessoryVariant accessoryVariant = null;

        if (cursor.moveToFirst()) {
            do {
                accessoryVariant = new AccessoryVariant();

                int newAccessoryVariantId                   = cursor.getInt(0);
                int accessoryId                             = cursor.getInt(1);
                String accessoryVariantTitle                = cursor.getString(2);
                String accessoryVariantDeveloperIds         = cursor.getString(3);
                int accessoryVariantAvailabilityId          = cursor.getInt(4);
                String accessoryVariantDescription          = cursor.getString(5);
                int accessoryVariantReleaseDateMonth        = cursor.getInt(6);
                int accessoryVariantReleaseDateYear         = cursor.getInt(7);
                float accessoryVariantPriceLoose            = cursor.getFloat(8);
                float accessoryVariantPriceCIB              = cursor.getFloat(9);
                float accessoryVariantPriceNew              = cursor.getFloat(10);
                int accessoryVariantSortOrder               = cursor.getInt(11);

                accessoryVariant.setAccessoryVariantId(newAccessoryVariantId);
                accessoryVariant.setAccessoryId(accessoryId);
                accessoryVariant.setAccessoryVariantTitle(accessoryVariantTitle);
                accessoryVariant.setAccessoryVariantDeveloperIds(accessoryVariantDeveloperIds);
                accessoryVariant.setAccessoryVariantAvailabilityId(accessoryVariantAvailabilityId);
                accessoryVariant.setAccessoryVariantDescription(accessoryVariantDescription);
                accessoryVariant.setAccessoryVariantReleaseDateMonth(accessoryVariantReleaseDateMonth);
                accessoryVariant.setAccessoryVariantReleaseDateYear(accessoryVariantReleaseDateYear);
                accessoryVariant.setAccessoryVariantPriceLoose(accessoryVariantPriceLoose);
                accessoryVariant.setAccessoryVariantPriceCib(accessoryVariantPriceCIB);
                accessoryVariant.setAccessoryVariantPriceNew(accessoryVariantPriceNew);
                accessoryVariant.setAccessoryVariantSortOrder(accessoryVariantSortOrder);
            } while (cursor.moveToNext());
        }

        db.close();

        return accessoryVariant;
    }

    /**
     * Ordered by the system availability sort order column.
     */
    public List<SystemAvailability> getAllSystemAvailabilities() {
        List<SystemAvailability> systemAvailabilities = new LinkedList<>();

        String resultQuery = "SELECT SYSTEM_AVAILABILITY_ID, SYSTEM_AVAILABILITY_NAME, SYSTEM_AVAILABILITY_SORT_ORDER FROM SYSTEM_AVAILABILITY ORDER BY SYSTEM_AVAILABILITY_SORT_ORDER";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);

        if (cursor.moveToFirst()) {
            do {
                SystemAvailability systemAvailability    = new SystemAvailability();

                systemAvailability.setSystemAvailabilityId(cursor.getInt(0));
                systemAvailability.setSystemAvailabilityName(cursor.getString(1));
                systemAvailability.setSystemAvailabilitySortOrder(cursor.getInt(2));

                systemAvailabilities.add(systemAvailability);
            } while (cursor.moveToNext());
        }

        db.close();

        return systemAvailabilities;
    }

    /**
     * Returns null when no availability id matches the given text.
     */
    public SystemAvailability getSystemAvailabilityForId(String id, List<SystemAvailability> systemAvailabilities) {
        SystemAvailability systemAvailability = null;

        for (int x=0; x < systemAvailabilities.size(); x++) {
            systemAvailability = systemAvailabilities.get(x);
            if (String.valueOf(systemAvailability.getSystemAvailabilityId()).equals(id)) {
                return systemAvailability;
            }
        }

        return null;
    }

    /**
     * Same pattern as the accessory variant lookup, reading SYSTEM_VARIANT; null when nothing
     * matches.
     */
    public SystemVariant getSystemVariantForSystemVariantId(int systemVariantId) {
        String resultQuery = "SELECT SYSTEM_VARIANT_ID, SYSTEM_ID, SYSTEM_VARIANT_TITLE, SYSTEM_VARIANT_DEVELOPER_IDS, SYSTEM_VARIANT_AVAILABILITY_ID, SYSTEM_VARIANT_DESCRIPTION, SYSTEM_VARIANT_RELEASE_DATE_MONTH, SYSTEM_VARIANT_RELEASE_DATE_YEAR, SYSTEM_VARIANT_PRICE_LOOSE, SYSTEM_VARIANT_PRICE_CIB, SYSTEM_VARIANT_PRICE_NEW, SYSTEM_VARIANT_SORT_ORDER FROM SYSTEM_VARIANT WHERE SYSTEM_VARIANT_ID = " + String.valueOf(systemVariantId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        SystemVariant systemVariant = null;

        if (cursor.moveToFirst()) {
            do {
                systemVariant = new SystemVariant();

                int newSystemVariantId                      = cursor.getInt(0);
                int systemId                                = cursor.getInt(1);
                String systemVariantTitle                   = cursor.getString(2);
                String systemVariantDeveloperIds            = cursor.getString(3);
                int systemVariantAvailabilityId             = cursor.getInt(4);
                String systemVariantDescription             = cursor.getString(5);
                int systemVariantReleaseDateMonth           = cursor.getInt(6);
                int systemVariantReleaseDateYear            = cursor.getInt(7);
                float systemVariantPriceLoose               = cursor.getFloat(8);
                float systemVariantPriceCIB                 = cursor.getFloat(9);
                float systemVariantPriceNew                 = cursor.getFloat(10);
                int systemVariantSortOrder                  = cursor.getInt(11);

                systemVariant.setSystemVariantId(newSystemVariantId);
                systemVariant.setSystemId(systemId);
                systemVariant.setSystemVariantTitle(systemVariantTitle);
                systemVariant.setSystemVariantDeveloperIds(systemVariantDeveloperIds);
                systemVariant.setSystemVariantAvailabilityId(systemVariantAvailabilityId);
                systemVariant.setSystemVariantDescription(systemVariantDescription);
                systemVariant.setSystemVariantReleaseDateMonth(systemVariantReleaseDateMonth);
                systemVariant.setSystemVariantReleaseDateYear(systemVariantReleaseDateYear);
                systemVariant.setSystemVariantPriceLoose(systemVariantPriceLoose);
                systemVariant.setSystemVariantPriceCib(systemVariantPriceCIB);
                systemVariant.setSystemVariantPriceNew(systemVariantPriceNew);
                systemVariant.setSystemVariantSortOrder(systemVariantSortOrder);
            } while (cursor.moveToNext());
        }

        db.close();

        return systemVariant;
    }

    //
    // Get game review text.
    //
    public String getGameReviewByGameId(int gameId) {
        // Returns the review text for the game, or the empty string when no row matches. A NULL
        // review column comes back from getString as null.
        String resultQuery = "SELECT GAME_REVIEW FROM GAME WHERE GAME_ID = " + String.valueOf(gameId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(resultQuery, null);
        String gameReview = "";

        if (cursor.moveToFirst()) {
            do {
                gameReview    = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        db.close();

        return gameReview;
    }
}
