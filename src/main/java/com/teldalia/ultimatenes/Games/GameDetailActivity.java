/*
 * Shows one game's catalog details from the SQLite database and steps through an ordered list of
 * game ids that is stored in shared preferences. loadGame reads the current position, fetches the
 * Game and then builds three parts in order: the swipeable cart-image pager (loadCarts), the
 * detail table (populateTable) and the screenshot strip (loadScreenShots). Shared preferences
 * carry most state. This includes the list position, the chosen variant page per game, the user's
 * rating and completed flag, the collection counts, and the selections handed to the screens this
 * activity starts. A polling runnable watches the cart pager. When the page changes, it stores the
 * new page and re-runs populateTable, so the variant's publisher, availability, prices, type and
 * release date replace the base game's values.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.MainActivity;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.DB.GameAvailability;
import com.teldalia.ultimatenes.DB.GameDeveloper;
import com.teldalia.ultimatenes.DB.GameGenre;
import com.teldalia.ultimatenes.DB.GamePlayerMode;
import com.teldalia.ultimatenes.DB.GamePublisher;
import com.teldalia.ultimatenes.DB.GameSpecialFeature;
import com.teldalia.ultimatenes.DB.GameType;
import com.teldalia.ultimatenes.DB.GameVariant;
import com.teldalia.ultimatenes.DB.Reviewer;
import com.teldalia.ultimatenes.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class GameDetailActivity extends Activity {

    /**
     * Shared singleton; loadGame puts the current Game on it and closeButtonClick clears its
     * reloadGrid flag.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Button previousButton;
    Button nextButton;

    TextView titleTextView;
    TextView genreTextView;
    TextView releaseDateTextView;
    TextView numberOfPlayersTextView;
    TextView publishedByTextView;

    ImageView ratingImageView;
    ImageView userRatingImageView;
    TextView userRatingLabelTextView;

    LinearLayout cartLinearLayout;
    PagingScrollView cartPagingScrollView;

    TextView reviewTextView;
    TableRow reviewTableRow;
    TextView tipsCodesTextView;
    TextView gameGenieTextView;
    TextView collectionTextView;
    TableRow tipsCodesTableRow;
    TableRow gameGenieTableRow;

    GridView screenshotGridView;

    TableRow screenshotTableRow;
    ScrollView detailScrollView;
    TableLayout tableLayout;

    TextView developerTextView;
    TextView portedByTextView;
    TextView publisherTextView;
    TextView specialFeaturesTextView;
    TextView typeTextView;
    TextView availabilityTextView;
    TextView cartEstimatedValueTextView;
    TextView cibEstimatedValueTextView;
    TextView newEstimatedValueTextView;

    TableRow portedByTableRow;
    TableRow specialFeaturesTableRow;

    TextView descriptionTextView;
    TableRow descriptionTableRow;

    TableRow completedTableRow;
    Switch completedSwitch;

    Button rateGameButton;
    RatingBar ratingBar;

    SharedPreferences preferences;

    /**
     * Id of the game at gameIndex, taken from the gameIds list; it also prefixes the per-game
     * preference keys such as gameId + "_VariantIndex", "Rating_" and "CompletedGame_".
     */
    String gameId = "";
    /**
     * Either the bare game id (base cart page) or "gameId_variantId" when a variant page is
     * selected; populateTable uses it to build the collection-count keys such as "Cart_" +
     * gameIdVariantId.
     */
    String gameIdVariantId = "";
    String gameVariantId = "";
    /**
     * Page of the cart pager that is shown. Page 0 is the base cart and page n is the variant at
     * position n - 1 of the game's variant id list.
     */
    int variantPageIndex;
    /**
     * Zero-based position in gameIds. It is persisted as "kGameIdIndex" and re-read by loadGame,
     * so the preference, not this field, is what loadGame uses.
     */
    int gameIndex = 0;
    /**
     * Semicolon-separated game ids read once in onCreate; its split length fixes gameCount.
     */
    String gameIds = "";
    int gameCount = 0;
    /**
     * Last pager page seen by the polling runnable. It starts at -1 in onCreate so the first poll
     * always counts as a change and stores the current page.
     */
    int previousIndex;

    Game selectedGame;
    GameVariant selectedGameVariant;

    /**
     * Set by start and read by the runnable to decide whether to schedule the next poll.
     */
    private boolean started = false;
    /**
     * Handler created on the activity's thread, so the polling runnable can touch the pager and
     * table views directly.
     */
    private Handler handler = new Handler();
    /**
     * Polls the cart pager every 250 ms. When the page changes, it saves the page for this game
     * and refreshes the table 500 ms later. It keeps rescheduling itself while started is true,
     * until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (previousIndex != cartPagingScrollView.getPageIndex()) {
                previousIndex = cartPagingScrollView.getPageIndex();
                variantPageIndex = previousIndex;
                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putInt(gameId + "_VariantIndex", previousIndex);
                defaults.apply();
                Handler updateHandler = new Handler();
                updateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        populateTable();
                    }
                }, 500);
            }
            if (started)  { start(); }
        }
    };

    /**
     * Removes any pending poll so the runnable does not keep running against views of a destroyed
     * activity, then asks the VM for a garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        Runtime.getRuntime().gc();
    }

    /**
     * Schedules the next poll 250 ms ahead. The runnable calls this again after each run while
     * started is true, which forms a repeating loop.
     */
    public void start() {
        started = true;
        handler.postDelayed(runnable, 250);
    }

    /**
     * Steps back one game, clamping at 0. The index must be written to preferences before
     * loadGame, because loadGame reads the position from there and not from the field.
     */
    public void previousButtonClick(View target) {
        gameIndex--;
        if (gameIndex < 0) {
            gameIndex = 0;
        }

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kGameIdIndex", gameIndex);
        defaults.apply();

        loadGame();
    }

    /**
     * Steps forward one game, clamping at gameCount - 1. With three ids, the index stops at 2. As
     * with the previous button, the saved preference is what loadGame picks up.
     */
    public void nextButtonClick(View target) {
        gameIndex++;
        if (gameIndex > (gameCount -1)) {
            gameIndex = gameCount - 1;
        }

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kGameIdIndex", gameIndex);
        defaults.apply();

        loadGame();
    }

    /**
     * Reads the id list, binds every view, wires the completed switch and rating bar to
     * preferences, then loads the first game.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        gameIds = preferences.getString("kGameIds", "");
        // An empty "kGameIds" string still splits into one empty element, so gameCount is never
        // less than 1.
        gameCount = gameIds.split(";").length;
        previousIndex = -1;

        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);

        titleTextView = findViewById(R.id.titleTextView);
        genreTextView = findViewById(R.id.genreTextView);
        releaseDateTextView = findViewById(R.id.releaseDateTextView);
        numberOfPlayersTextView = findViewById(R.id.numberOfPlayersTextView);
        publishedByTextView = findViewById(R.id.publishedByTextView);

        ratingImageView = findViewById(R.id.ratingImageView);
        userRatingImageView = findViewById(R.id.userRatingImageView);
        userRatingLabelTextView = findViewById(R.id.userRatingLabelTextView);

        cartLinearLayout = findViewById(R.id.cartLinearLayout);

        reviewTextView = findViewById(R.id.reviewTextField);
        reviewTableRow = findViewById(R.id.reviewTableRow);
        tipsCodesTextView = findViewById(R.id.tipsCodesTextView);
        gameGenieTextView = findViewById(R.id.gameGenieTextView);
        collectionTextView = findViewById(R.id.collectionTextView);
        tipsCodesTableRow = findViewById(R.id.tipsCodesTableRow);
        gameGenieTableRow = findViewById(R.id.gameGenieTableRow);

        screenshotGridView = findViewById(R.id.screenshotGridView);

        screenshotTableRow = findViewById(R.id.screenshotTableRow);
        detailScrollView = findViewById(R.id.detailScrollView);
        tableLayout = findViewById(R.id.tableLayout);

        developerTextView = findViewById(R.id.developerTextView);
        portedByTextView = findViewById(R.id.portedByTextView);
        publisherTextView = findViewById(R.id.publisherTextView);
        specialFeaturesTextView = findViewById(R.id.specialFeaturesTextView);
        typeTextView = findViewById(R.id.typeTextView);
        availabilityTextView = findViewById(R.id.availabilityTextView);
        cartEstimatedValueTextView = findViewById(R.id.cartEstimatedValueTextView);
        cibEstimatedValueTextView = findViewById(R.id.cibEstimatedValueTextView);
        newEstimatedValueTextView = findViewById(R.id.newEstimatedValueTextView);
        portedByTableRow = findViewById(R.id.portedByTableRow);
        specialFeaturesTableRow = findViewById(R.id.specialFeaturesTableRow);

        descriptionTableRow = findViewById(R.id.descriptionTableRow);
        descriptionTextView = findViewById(R.id.descriptionTextView);

        completedTableRow = findViewById(R.id.completedTableRow);
        completedSwitch = findViewById(R.id.completedSwitch);
        // Saves the completed flag for the current game and redraws the table. populateTable calls
        // setChecked with the stored value. That fires this listener only when the state actually
        // changes, so the redraw does not loop.
        completedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor defaults = preferences.edit();
                // selectedGame is set by loadGame at the end of onCreate, before the user can
                // touch the switch.
                defaults.putBoolean("CompletedGame_" + selectedGame.getGameId(), isChecked);
                defaults.apply();
                populateTable();
            }
        });

        rateGameButton = findViewById(R.id.rateGameButton);
        ratingBar = findViewById(R.id.ratingBar);
        // Stores the star value per game under "Rating_<id>" and then pushes the stored user
        // ratings to the database through a fresh helper. The fromUser flag is not checked, so a
        // rating set in code also runs this.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                SharedPreferences.Editor defaults = preferences.edit();
                defaults.putFloat("Rating_" + selectedGame.getGameId(), rating);
                defaults.apply();

                MySQLiteHelper db = new MySQLiteHelper(GameDetailActivity.this);
                db.sendUserRatingsToDatabase();
            }
        });

        // onResume runs after onCreate on every start, so the first launch loads the game twice.
        loadGame();
    }

    /**
     * Resolves the current game from the saved position, publishes it to AppDelegate and
     * preferences, updates the navigation buttons, then rebuilds carts, table and screenshots.
     * loadCarts must come first, because it creates the pager that the polling runnable reads and
     * sets the variant fields.
     */
    private void loadGame() {
        gameIndex = preferences.getInt("kGameIdIndex", 0);
        // The saved index is used as is on the freshly split list, so it must stay below
        // gameCount.
        gameId = gameIds.split(";")[gameIndex];

        MySQLiteHelper db = new MySQLiteHelper(this);
        selectedGame = db.getGameById(gameId);
        appDelegate.selectedGame = selectedGame;

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kSelectedGameId", gameId);
        // The screenshot count is saved with the id so the screenshot screen can read both from
        // preferences.
        defaults.putInt("kSelectedScreenshotCount", selectedGame.getGameScreenShotCount());
        defaults.apply();

        // At either end of the list the matching button is disabled and drawn at half opacity. For
        // example, with ids "5;8;13", index 0 dims Previous and index 2 dims Next. A one-game list
        // dims both buttons.
        if (gameIndex == 0) {
            previousButton.setEnabled(false);
            previousButton.setAlpha(0.50f);
        } else {
            previousButton.setEnabled(true);
            previousButton.setAlpha(1.00f);
        }

        if (gameIndex == gameCount - 1) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.50f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.00f);
        }

        // loadGame ends by scrolling the detail view back to the top, so the new game starts from
        // its title.
        loadCarts();
        populateTable();
        loadScreenShots();
        detailScrollView.smoothScrollTo(0,0);
    }

    /**
     * Reloads on every return to the screen, so edits made on child screens, such as collection
     * counts, show up in the table.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadGame();
    }

    /**
     * Builds a horizontal pager with one full-size cart image per page: the base cart first, then
     * one page per non-empty variant id. It restores the last page viewed for this game and starts
     * the polling loop that keeps the table in step with the page.
     */
    private void loadCarts() {
        String[] gameVariantIds = selectedGame.getGameVariantIds().split(";");
        // Starts at 1 for the base cart and adds one per non-empty variant id. "7;9" gives 3
        // pages, while an empty id string splits to [""] and leaves 1.
        int variantCount = 1;
        if (gameVariantIds != null && gameVariantIds.length > 0) {
            for (int v = 0; v < gameVariantIds.length; v++) {
                if (!gameVariantIds[v].equals("")) {
                    variantCount++;
                }
            }
        }

        // This local copy shadows the field and is taken from the Game itself, so the image names
        // and preference key use the database id.
        String gameId = String.valueOf(selectedGame.getGameId());

        // The pager and each page use the width and height set in the layout for the cart
        // container, so each page matches the visible box.
        int width = cartLinearLayout.getLayoutParams().width;
        int height = cartLinearLayout.getLayoutParams().height;

        // A new pager replaces the old one on every load, which drops the previous game's images
        // before the new ones are added.
        cartPagingScrollView = new PagingScrollView(this, variantCount, width);
        cartLinearLayout.removeAllViews();
        cartLinearLayout.addView(cartPagingScrollView);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        String filename = "";

        // Defaults to the bare game id, and the loop below switches it to the variant form when a
        // variant page is saved.
        gameIdVariantId = gameId;
        variantPageIndex = preferences.getInt(gameId + "_VariantIndex", 0);

        // Page i shows "cart_big_<gameId>" for i = 0 and "cart_big_<gameId>_<variantId>"
        // otherwise. For game 42 with variants "7;9" and saved page 2, the images are cart_big_42,
        // cart_big_42_7 and cart_big_42_9, and gameIdVariantId becomes "42_9".
        for (int i = 0; i < variantCount; i++) {
            ImageView imageView = new ImageView(this);

            if (variantPageIndex > 0) {
                if (i == variantPageIndex) {
                    gameIdVariantId = gameId + "_" + gameVariantIds[i - 1];
                    gameVariantId = gameVariantIds[i - 1];
                }
            }

            if (i == 0) {
                filename = "cart_big_" + gameId;
            } else if (i > 0) {
                filename = "cart_big_" + gameId + "_" + gameVariantIds[i - 1];
            }
            // getIdentifier looks the drawable up by name at run time, so a cart image only
            // appears when a drawable with exactly that name is bundled.
            int imageId = getResources().getIdentifier(filename, "drawable", getPackageName());

            // Target size handed to the sampler, which only picks a power-of-two reduction from
            // these numbers; each page is still laid out at the container size.
            int xDim = 123;
            int yDim = 156;

            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), imageId, xDim, yDim));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);

            imageView.setClickable(true);
            // The tag holds the page number, so the shared click handler can tell which cart was
            // tapped and open the gallery at that index.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGalleryAtIndex(Integer.valueOf(v.getTag().toString()));
                }
            });

            container.addView(imageView);
        }

        cartPagingScrollView.addView(container);
        // Polling starts before the saved page is applied. The first poll then sees the restored
        // page differ from previousIndex, stores it again and refreshes the table.
        start();

        cartPagingScrollView.setPageIndex(variantPageIndex);
    }

    /**
     * Decodes a drawable in two passes. The first pass, with inJustDecodeBounds, only fills
     * outWidth and outHeight without allocating pixels. The second decodes at the reduced sample
     * size chosen from those bounds.
     */
    static Bitmap decodeSampledBitmapFromResource (Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for the opaque cart
        // images. Dithering softens the banding that the lower color depth causes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the
     * requested size. For an 800x600 image and 123x156: the halves are 400 and 300, and 300/1 >
     * 156 and 400/1 > 123 gives 2. Then 300/2 = 150 is not above 156, so the result is 2 and the
     * image decodes at 400x300.
     */
    static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size in both dimensions keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both dimensions must stay above the target, so the loop stops as soon as either one
            // would fall to or below it.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Saves which cart page was tapped and opens the gallery screen, which reads the choice back
     * from preferences.
     */
    private void showGalleryAtIndex(int index) {
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kSelectedGameCartIndex", index);
        defaults.apply();

        Intent i = new Intent(this, GameGalleryActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Fills every row of the detail table from the base Game, then overrides fields from the
     * selected variant when a variant page is chosen. It re-reads the variant page from
     * preferences rather than the field, which is why the polling runnable writes the preference
     * before posting this method. The database helper opened here is closed at the end.
     */
    private void populateTable() {
        MySQLiteHelper db = new MySQLiteHelper(this);

        // The number format follows the device locale for symbols and placement, but the currency
        // is fixed to US dollars. In a US locale, 12.5 shows as $12.50.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance("USD"));

        gameIdVariantId = gameId;

        // Same page-to-variant mapping as in loadCarts: page 0 is the base game and page n uses
        // variant id n - 1.
        String[] gameVariantIds = selectedGame.getGameVariantIds().split(";");
        int variantPageIndex = preferences.getInt(gameId + "_VariantIndex", 0);
        if (variantPageIndex > 0) {
            gameIdVariantId = gameId + "_" + gameVariantIds[variantPageIndex - 1];
            gameVariantId = gameVariantIds[variantPageIndex - 1];
        }

        String gameTitle = selectedGame.getGameTitle();

        // Longer titles get smaller text, one step per 10 characters. For example, a 45-character
        // title gets 15 sp. Titles of 30 characters or fewer get the layout's 20 sp.
        if (gameTitle.length() > 90) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        } else if (gameTitle.length() > 80) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        } else if (gameTitle.length() > 70) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        } else if (gameTitle.length() > 60) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        } else if (gameTitle.length() > 50) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        } else if (gameTitle.length() > 40) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        } else if (gameTitle.length() > 30) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        } else {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }

        titleTextView.setText(gameTitle);

        List<GameGenre> genres = db.getAllGameGenres();
        // Only the first genre id is shown; any further ids in the list are ignored.
        String genreName = db.getGameGenreForId(selectedGame.getGameGenreIds().split(";")[0], genres).getGameGenreName();
        genreTextView.setText(genreName);

        String year = String.valueOf(selectedGame.getGameReleaseDateYear());
        String month = String.valueOf(selectedGame.getGameReleaseDateMonth());
        // A month outside 1 to 12, for example 0, leaves the year alone. So month 3 of 1988 shows
        // "March 1988" and month 0 shows "1988".
        String releaseDate = year;
        if (month.equals("1")) {
            releaseDate = "January " + year;
        } else if (month.equals("2")) {
            releaseDate = "February " + year;
        } else if (month.equals("3")) {
            releaseDate = "March " + year;
        } else if (month.equals("4")) {
            releaseDate = "April " + year;
        } else if (month.equals("5")) {
            releaseDate = "May " + year;
        } else if (month.equals("6")) {
            releaseDate = "June " + year;
        } else if (month.equals("7")) {
            releaseDate = "July " + year;
        } else if (month.equals("8")) {
            releaseDate = "August " + year;
        } else if (month.equals("9")) {
            releaseDate = "September " + year;
        } else if (month.equals("10")) {
            releaseDate = "October " + year;
        } else if (month.equals("11")) {
            releaseDate = "November " + year;
        } else if (month.equals("12")) {
            releaseDate = "December " + year;
        }
        releaseDateTextView.setText(releaseDate);

        List<GamePlayerMode> gamePlayerModes = db.getAllGamePlayerModes();
        String numberOfPlayers = db.getGamePlayerModeForId(String.valueOf(selectedGame.getGamePlayerModeId()), gamePlayerModes).getGamePlayerModeName();
        numberOfPlayersTextView.setText(numberOfPlayers);

        //Ratings
        // Locale.US keeps '.' as the decimal mark, which is then turned into '_' because resource
        // names cannot contain '.'. For example, rating 3.5 becomes rating_gold_small_3_5.
        String filename = "rating_gold_small_" + String.format(Locale.US, "%1.1f", selectedGame.getGameRating()).replace(".", "_");
        int imageId = getResources().getIdentifier(filename, "drawable", getPackageName());

        ratingImageView.setImageResource(imageId);

        // Same naming scheme with the white image set for the user rating. A rating of 4.0 maps to
        // rating_white_small_4_0.
        filename = "rating_white_small_" + String.format(Locale.US, "%1.1f", selectedGame.getUserRating()).replace(".", "_");
        imageId = getResources().getIdentifier(filename, "drawable", getPackageName());

        userRatingImageView.setImageResource(imageId);

        Log.i("EW", "Rating: " + selectedGame.getGameRating());

        // The user-rating label is hidden when the game's own rating is -1, and shown for any
        // other value.
        if (selectedGame.getGameRating() == -1f) {
            userRatingLabelTextView.setVisibility(View.GONE);
        } else {
            userRatingLabelTextView.setVisibility(View.VISIBLE);
        }

        // -1 is the "not rated yet" value. In that case the bar stays hidden and only the Rate
        // button shows, until rateGameButtonClick swaps them.
        float gameRating = preferences.getFloat("Rating_" + gameId, -1.00f);
        if (gameRating == -1.00f) {
            ratingBar.setVisibility(View.GONE);
            rateGameButton.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setRating(gameRating);
            ratingBar.setVisibility(View.VISIBLE);
            rateGameButton.setVisibility(View.GONE);
        }

        //Completed
        boolean completedGame = preferences.getBoolean("CompletedGame_" + gameId, false);
        completedSwitch.setChecked(completedGame);

        //Developer
        String[] gameDeveloperIds = selectedGame.getGameDeveloperIds().split(";");
        // Shows at most the first two developers, joined by ", ".
        List<GameDeveloper> gameDevelopers = db.getAllGameDevelopers();
        String developerName = db.getGameDeveloperForId(gameDeveloperIds[0], gameDevelopers).getGameDeveloperName();
        if (gameDeveloperIds.length > 1) {
            developerName += ", " + db.getGameDeveloperForId(gameDeveloperIds[1], gameDevelopers).getGameDeveloperName();
        }

        developerTextView.setText(developerName);

        //Ported By
        String[] gamePortDeveloperIds = selectedGame.getGamePortDeveloperIds().split(";");
        String portDeveloperName = "";
        // An empty port-developer list splits to [""], so the empty first element is what marks
        // "no porter". The row is then hidden below.
        if (gamePortDeveloperIds != null && gamePortDeveloperIds.length > 0 && !gamePortDeveloperIds[0].equals("")) {
            portDeveloperName = db.getGameDeveloperForId(gamePortDeveloperIds[0], gameDevelopers).getGameDeveloperName();
            if (gamePortDeveloperIds.length > 1) {
                portDeveloperName += ", " + db.getGameDeveloperForId(gamePortDeveloperIds[1], gameDevelopers).getGameDeveloperName();
            }
        }
        portedByTextView.setText(portDeveloperName);

        if (portDeveloperName.equals("")) {
            portedByTableRow.setVisibility(View.GONE);
        } else {
            portedByTableRow.setVisibility(View.VISIBLE);
        }

        //Publisher
        String[] gamePublisherIds = selectedGame.getGamePublisherIds().split(";");
        List<GamePublisher> gamePublishers = db.getAllGamePublishers();
        String publisherName = db.getGamePublisherForId(gamePublisherIds[0], gamePublishers).getGamePublisherName();
        String publishedBy = publisherName; //Only show 1st publisher for Published By
        // The Publisher row gets up to two names while Published By keeps only the first. Ids
        // "3;8" give "A, B" in one row and "A" in the other.
        if (gamePublisherIds.length > 1) {
            publisherName += ", " + db.getGamePublisherForId(gamePublisherIds[1], gamePublishers).getGamePublisherName();
        }

        publisherTextView.setText(publisherName);

        //Published By
        publishedByTextView.setText(publishedBy);

        //Special Features
        String[] gameSpecialFeatureIds = selectedGame.getGameSpecialFeatureIds().split(";");
        List<GameSpecialFeature> gameSpecialFeatures = db.getAllGameSpecialFeatures();
        String specialFeatureName = "";
        // Same empty-list rule and two-name limit as the port developers, and the row hides when
        // nothing is found.
        if (gameSpecialFeatureIds != null && gameSpecialFeatureIds.length > 0 && !gameSpecialFeatureIds[0].equals("")) {
            specialFeatureName = db.getGameSpecialFeatureForId(gameSpecialFeatureIds[0], gameSpecialFeatures).getGameSpecialFeatureName();
            if (gameSpecialFeatureIds.length > 1) {
                specialFeatureName += ", " + db.getGameSpecialFeatureForId(gameSpecialFeatureIds[1], gameSpecialFeatures).getGameSpecialFeatureName();
            }
        }

        specialFeaturesTextView.setText(specialFeatureName);

        if (specialFeatureName.equals("")) {
            specialFeaturesTableRow.setVisibility(View.GONE);
        } else {
            specialFeaturesTableRow.setVisibility(View.VISIBLE);
        }

        //Type
        List<GameType> gameTypes = db.getAllGameTypes();

        // Base type; a variant with a non-zero type id replaces it further down.
        String typeName = db.getGameTypeForId(String.valueOf(selectedGame.getGameTypeId()), gameTypes).getGameTypeName();
        typeTextView.setText(typeName);

        //Availability
        if (selectedGame.getGameAvailabilityId() != 0) {
            // An availability id of 0 means none is set, and the row shows "N/A" instead of
            // looking it up.
            List<GameAvailability> gameAvailabilities = db.getAllGameAvailabilities();

            String availabilityName = db.getGameAvailabilityForId(String.valueOf(selectedGame.getGameAvailabilityId()), gameAvailabilities).getGameAvailabilityName();
            availabilityTextView.setText(availabilityName);
        } else {
            availabilityTextView.setText("N/A");
        }

        //Review
        if (selectedGame.getGameRegionId() != 0) {
            // A non-zero region id shows the reviewer row and the completed switch and hides the
            // description. Otherwise the review text is shown directly in the description row and
            // the other two rows are hidden.
            List<Reviewer> reviewers = db.getAllReviewers();

            String reviewerName = "By " + db.getReviewerForId(String.valueOf(selectedGame.getGameReviewerId()), reviewers).getReviewerName();
            reviewTextView.setText(reviewerName);

            reviewTableRow.setVisibility(View.VISIBLE);
            completedTableRow.setVisibility(View.VISIBLE);
            descriptionTableRow.setVisibility(View.GONE);
        } else {
            reviewTableRow.setVisibility(View.GONE);
            completedTableRow.setVisibility(View.GONE);
            descriptionTableRow.setVisibility(View.VISIBLE);

            descriptionTextView.setText(selectedGame.getGameReview());
        }

        // Each count comes from loading the full list for this game and taking its size.
        int tipCount = db.getAllGameTipsForGameId(selectedGame.getGameId()).size();
        int codeCount = db.getAllGameCodesForGameId(selectedGame.getGameId()).size();
        int passwordCount = db.getAllGamePasswordsForGameId(selectedGame.getGameId()).size();
        int gameGenieCodeCount = db.getAllGameGenieCodesForGameId(selectedGame.getGameId()).size();

        String tipsCodesCaption = "";

        // The Game Genie row only appears when at least one code exists, and always says "Codes",
        // even for one.
        if (gameGenieCodeCount == 0) {
            gameGenieTableRow.setVisibility(View.GONE);
        } else {
            gameGenieTableRow.setVisibility(View.VISIBLE);
            gameGenieTextView.setText(gameGenieCodeCount + " Codes");
        }

        if (tipCount == 0 && passwordCount == 0 && codeCount == 0) {
            tipsCodesTableRow.setVisibility(View.GONE);
        } else {
            tipsCodesTableRow.setVisibility(View.VISIBLE);

            String tipCaption = "Tips";
            String passwordCaption = "Passwords";
            String codeCaption = "Codes";

            // Each label uses the singular only for a count of exactly 1.
            if (tipCount == 1) { tipCaption = "Tip"; }
            if (passwordCount == 1) { passwordCaption = "Password"; }
            if (codeCount == 1) { codeCaption = "Code"; }

            // Joins only the non-zero counts with a bullet in the fixed order tips, passwords,
            // codes. For example, 1 tip, 0 passwords and 3 codes gives "1 Tip • 3 Codes". The
            // all-zero case never reaches here because the row is hidden above.
            if (tipCount != 0 && passwordCount != 0 && codeCount != 0) {
                tipsCodesCaption = tipCount + " " + tipCaption + " \u2022 " + passwordCount + " " + passwordCaption + " \u2022 " + codeCount + " " + codeCaption;
            } else if (tipCount != 0 && passwordCount != 0 && codeCount == 0) {
                tipsCodesCaption = tipCount + " " + tipCaption + " \u2022 " + passwordCount + " " + passwordCaption;
            } else if (tipCount != 0 && passwordCount == 0 && codeCount != 0) {
                tipsCodesCaption = tipCount + " " + tipCaption + " \u2022 " + codeCount + " " + codeCaption;
            } else if (tipCount == 0 && passwordCount != 0 && codeCount != 0) {
                tipsCodesCaption = passwordCount + " " + passwordCaption + " \u2022 " + codeCount + " " + codeCaption;
            } else if (tipCount != 0 && passwordCount == 0 && codeCount == 0) {
                tipsCodesCaption = tipCount + " " + tipCaption;
            } else if (tipCount == 0 && passwordCount != 0 && codeCount == 0) {
                tipsCodesCaption = passwordCount + " " + passwordCaption;
            } else if (tipCount == 0 && passwordCount == 0 && codeCount != 0) {
                tipsCodesCaption = codeCount + " " + codeCaption;
            }

            tipsCodesTextView.setText(tipsCodesCaption);
        }

        // Collection counts are kept per game or per variant. -1 means wanted, 0 or a missing key
        // means none, and positive values are owned copies.
        int cartridgeCount = preferences.getInt("Cart_" + gameIdVariantId, 0);
        int manualCount = preferences.getInt("Manual_" + gameIdVariantId, 0);
        int boxCount = preferences.getInt("Box_" + gameIdVariantId, 0);
        int completeCount = preferences.getInt("Complete_" + gameIdVariantId, 0);
        int newCount = preferences.getInt("New_" + gameIdVariantId, 0);

        String manageText = "";

        // Each owned or wanted item adds its label followed by " • ". A count of 2 adds "2 Carts •
        // ", 1 adds "Cart • " and -1 adds "Want Cart • ".
        if (cartridgeCount == -1) {
            manageText += "Want Cart \u2022 ";
        } else if (cartridgeCount == 1) {
            manageText += "Cart \u2022 ";
        } else if (cartridgeCount > 1) {
            manageText += cartridgeCount + " Carts \u2022 ";
        }

        if (manualCount == -1) {
            manageText += "Want Manual \u2022 ";
        } else if (manualCount == 1) {
            manageText += "Manual \u2022 ";
        } else if (manualCount > 1) {
            manageText += manualCount + " Manuals \u2022 ";
        }

        if (boxCount == -1) {
            manageText += "Want Box \u2022 ";
        } else if (boxCount == 1) {
            manageText += "Box \u2022 ";
        } else if (boxCount > 1) {
            manageText += boxCount + " Boxes \u2022 ";
        }

        if (completeCount == -1) {
            manageText += "Want CIB \u2022 ";
        } else if (completeCount == 1) {
            // The CIB and New parts use one shared word for any count above 1, such as "3 CIB".
            manageText += "CIB \u2022 ";
        } else if (completeCount >= 1) {
            manageText += completeCount + " CIB \u2022 ";
        }

        if (newCount == -1) {
            manageText += "Want New \u2022 ";
        } else if (newCount == 1) {
            manageText += "New \u2022 ";
        } else if (newCount >= 1) {
            manageText += newCount + " New \u2022 ";
        }

        // Cutting the last two characters removes the closing bullet and the space after it. "Cart
        // • Want Box • " becomes "Cart • Want Box ". With nothing owned or wanted, the text is
        // "Not Owned".
        if (!manageText.equals("")) {
            manageText = manageText.substring(0, manageText.length() - 2);
        } else {
            manageText = "Not Owned";
        }

        collectionTextView.setText(manageText);

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kSelectedGameReview", selectedGame.getGameReview());
        defaults.apply();

        // A base price of 0 is shown as "N/A" instead of a formatted zero.
        cartEstimatedValueTextView.setText(format.format(selectedGame.getGamePriceCart()));
        if (selectedGame.getGamePriceCart() == 0) {
            cartEstimatedValueTextView.setText("N/A");
        }
        cibEstimatedValueTextView.setText(format.format(selectedGame.getGamePriceCib()));
        if (selectedGame.getGamePriceCib() == 0) {
            cibEstimatedValueTextView.setText("N/A");
        }
        newEstimatedValueTextView.setText(format.format(selectedGame.getGamePriceNew()));
        if (selectedGame.getGamePriceNew() == 0) {
            newEstimatedValueTextView.setText("N/A");
        }

        //Variant
        if (variantPageIndex > 0) {
            // gameVariantId was set from the saved page at the top of this method, so it names the
            // variant on screen.
            selectedGameVariant = db.getGameVariantForGameVariantId(Integer.valueOf(gameVariantId));

            // An empty variant publisher list keeps the base game's publisher rows; otherwise both
            // rows are rebuilt with the same two-name and first-name rules as above.
            if (!selectedGameVariant.getGameVariantPublisherIds().equals("")) {
                gamePublisherIds = selectedGameVariant.getGameVariantPublisherIds().split(";");
                publisherName = db.getGamePublisherForId(gamePublisherIds[0], gamePublishers).getGamePublisherName();

                publishedBy = publisherName; //Only show 1st publisher for Published By
                if (gamePublisherIds.length > 1) {
                    publisherName += ", " + db.getGamePublisherForId(gamePublisherIds[1], gamePublishers).getGamePublisherName();
                }
                publisherTextView.setText(publisherName);

                publishedByTextView.setText(publishedBy);
            }

            // Variant overrides use their own "unset" values: 0 for availability and type ids, -1
            // for prices. Unset fields keep the base game's text.
            if (selectedGameVariant.getGameVariantAvailabilityId() != 0) {
                List<GameAvailability> gameAvailabilities = db.getAllGameAvailabilities();

                String availabilityName = db.getGameAvailabilityForId(String.valueOf(selectedGameVariant.getGameVariantAvailabilityId()), gameAvailabilities).getGameAvailabilityName();
                availabilityTextView.setText(availabilityName);
            }

            if (selectedGameVariant.getGameVariantPriceCart() != -1) {
                cartEstimatedValueTextView.setText(format.format(selectedGameVariant.getGameVariantPriceCart()));
            }
            if (selectedGameVariant.getGameVariantPriceCib() != -1) {
                cibEstimatedValueTextView.setText(format.format(selectedGameVariant.getGameVariantPriceCib()));
            }
            if (selectedGameVariant.getGameVariantPriceNew() != -1) {
                newEstimatedValueTextView.setText(format.format(selectedGameVariant.getGameVariantPriceNew()));
            }

            if (selectedGameVariant.getGameVariantTypeId() != 0) {
                typeName = db.getGameTypeForId(String.valueOf(selectedGameVariant.getGameVariantTypeId()), gameTypes).getGameTypeName();
                typeTextView.setText(typeName);
            }

            // A variant date replaces the base date when either part is non-zero. Month 0 shows
            // only the year, and month 11 with 1990 shows "November 1990".
            if (selectedGameVariant.getGameVariantReleaseDateMonth() != 0 || selectedGameVariant.getGameVariantReleaseDateYear() != 0) {
                String monthString = "";
                int monthNumber = selectedGameVariant.getGameVariantReleaseDateMonth();
                int yearNumber = selectedGameVariant.getGameVariantReleaseDateYear();

                if (selectedGameVariant.getGameVariantReleaseDateMonth() == 0) {
                    releaseDate = String.valueOf(yearNumber);
                } else {
                    if (monthNumber == 1) {
                        monthString = "January ";
                    } else if (monthNumber == 2) {
                        monthString = "February ";
                    } else if (monthNumber == 3) {
                        monthString = "March ";
                    } else if (monthNumber == 4) {
                        monthString = "April ";
                    } else if (monthNumber == 5) {
                        monthString = "May ";
                    } else if (monthNumber == 6) {
                        monthString = "June ";
                    } else if (monthNumber == 7) {
                        monthString = "July ";
                    } else if (monthNumber == 8) {
                        monthString = "August ";
                    } else if (monthNumber == 9) {
                        monthString = "September ";
                    } else if (monthNumber == 10) {
                        monthString = "October ";
                    } else if (monthNumber == 11) {
                        monthString = "November ";
                    } else if (monthNumber == 12) {
                        monthString = "December ";
                    }

                    releaseDate = monthString + String.valueOf(yearNumber);
                }
                releaseDateTextView.setText(releaseDate);
            }
        }

        // Closes the helper opened at the top; each call of this method opens and closes its own.
        db.close();
    }

    /**
     * Builds the screenshot strip: one column per screenshot, so all images sit in a single row
     * 150 dp wide each. The grid itself is then widened to fit them, and tapping one opens it full
     * screen.
     */
    private void loadScreenShots() {
        ScreenShotAdapter adapter = new ScreenShotAdapter(this);
        adapter.notifyDataSetChanged();
        screenshotGridView.invalidateViews();
        screenshotGridView.setAdapter(adapter);
        screenshotGridView.setNumColumns(selectedGame.getGameScreenShotCount());
        screenshotGridView.setColumnWidth(appDelegate.dpToPx(150, this));
        screenshotGridView.setVerticalSpacing(0);
        screenshotGridView.setHorizontalSpacing(0);
        screenshotGridView.requestLayout();
        // Runs after the adapter is set, because it sizes the grid from the adapter's items.
        setDynamicWidth(screenshotGridView);
        screenshotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showScreenShotAtIndex(position);
            }
        });
    }

    /**
     * Saves the count and the tapped position, then opens the screenshot viewer, which reads both
     * from preferences.
     */
    private void showScreenShotAtIndex(int index) {
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putInt("kSelectedScreenshotCount", selectedGame.getGameScreenShotCount());
        defaults.putInt("kSelectedScreenshotIndex", index);
        defaults.apply();

        Intent i = new Intent(this, GameScreenShotActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Sets the grid width to one item's natural width times the item count. Four items measuring
     * 150 px each make the grid 600 px wide. Every item is assumed to be as wide as the first.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        gridView.invalidateViews();
        if (gridViewAdapter != null) {
            int totalWidth;
            int items;
            items = gridViewAdapter.getCount();
            View listItem = gridViewAdapter.getView(0, null, gridView);
            // Measuring with (0, 0) uses unspecified specs, so the item reports the width it wants
            // with no parent limit.
            listItem.measure(0, 0);
            totalWidth = listItem.getMeasuredWidth();
            totalWidth *= items;
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.width = totalWidth;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Shows the rating bar in place of the Rate button. The rating is only saved once the bar's
     * value changes.
     */
    public void rateGameButtonClick(View target) {
        rateGameButton.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the shared reloadGrid flag, then leaves through dismiss.
     */
    public void closeButtonClick(View target) {
        appDelegate.reloadGrid = false;
        dismiss();
    }

    /**
     * Goes back by starting the main screen with app mode 0 saved first, rather than finishing
     * this activity.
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
     * Row click handlers: each one opens a child screen with the same slide animation. Those
     * screens take the game from the shared selections saved by loadGame and populateTable, not
     * from Intent extras.
     */
    public void reviewTableRowClick(View target) {
        Intent i = new Intent(this, GameReviewActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void gameGenieTableRowClick(View target) {
        Intent i = new Intent(this, GameGenieActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void tipsCodesTableRowClick(View target) {
        Intent i = new Intent(this, GameTipsCodesActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void collectionTableRowClick(View target) {
        Intent i = new Intent(this, GameCollectionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void ebayTableRowClick(View target) {
        launchSite("ebay");
    }

    public void amazonTableRowClick(View target) {
        launchSite("amazon");
    }

    /**
     * Builds a marketplace search URL from the title and the game's extra search terms and opens
     * it with ACTION_VIEW. Any site value other than the two handled leaves the URL empty.
     */
    private void launchSite(String site) {
        // Uri.encode percent-escapes spaces and reserved characters, so the title is safe to
        // append to the query. "Mega Man" becomes "Mega%20Man", which follows the already encoded
        // "NES%20" prefix.
        String gameTitle = Uri.encode(selectedGame.getGameTitle());
        String searchParams = Uri.encode(selectedGame.getGameSearchParams());

        String url = "";

        if (site.equals("ebay")) {
            url = "http://rover.ebay.com/rover/1/711-53200-19255-0/1?icep_ff3=9&pub=YOUR_EBAY_PUBLISHER_ID&toolid=10001&campid=YOUR_EBAY_CAMPAIGN_ID&customid=&icep_uq=NES%20" + gameTitle + searchParams + "&icep_sellerId=&icep_ex_kw=&icep_sortBy=12&icep_catId=1249&icep_minPrice=&icep_maxPrice=&ipn=psmain&icep_vectorid=229466&kwid=902099&mtid=824&kw=lg";
        } else if (site.equals("amazon")) {
            url = "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_AMAZON_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_AMAZON_LINK_ID&camp=1789&creative=9325&index=videogames&keywords=NES%20" + gameTitle + searchParams;
        }

        // ACTION_VIEW with an http(s) URI lets the system choose the app that opens the page.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
