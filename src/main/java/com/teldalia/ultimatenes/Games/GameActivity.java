/*
 * Shows the game catalogue from the local database as a tiled grid or a full-width list, with a
 * filter menu, a sort menu, a box/cart art toggle and an inline search field. Each control writes
 * its choice to SharedPreferences and then calls reloadGrid, which reads those keys back, sets the
 * button titles and icons, and builds a fresh adapter. The preferences are therefore the state
 * shared between the menus, the search and detail screens and later launches. On resume the
 * activity may first submit ratings behind a progress dialog and reload once that finishes. The
 * scroll state is kept in the AppDelegate singleton so it survives a trip to the detail screen,
 * and it is cleared whenever the filter or sort changes.
 */
package com.teldalia.ultimatenes.Games;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.core.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.Core.TiledGridView;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GameActivity extends ActivityGroup implements PopupMenu.OnMenuItemClickListener {

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Created in onCreate; used for the network and update checks, the rating submit and the game
     * query behind every reload.
     */
    MySQLiteHelper db;
    SharedPreferences preferences;
    /**
     * Shared singleton carrying the reloadGrid flag, the selected game and the saved scroll state
     * between this screen and the ones it opens.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Created only when an update runs, and dismissed in submitData once the ratings have been
     * sent.
     */
    ProgressDialog progress;

    Button listGridToggleButton;
    Button topMenuButton;
    Button cartBoxButton;
    Button searchButton;
    TiledGridView gridView;
    RelativeLayout gameListView;
    EditText searchEditText;

    GameGridAdapter adapter;
    GameListAdapter listAdapter;

    /**
     * Cached copies of kShowGameBoxArt and kShowGameGrid, refreshed from preferences on each
     * reload.
     */
    boolean showBoxArt = false;
    boolean showGrid = true;

    int screenWidth = 0;
    /**
     * Column width in pixels for grid mode, recomputed from 100 dp in onCreate; list mode uses
     * screenWidth instead.
     */
    int gridWidth = 100;
    /**
     * Filter codes used throughout: 0 opens the search screen, 1 All Games, 2 Collection, 3 Wanted
     * List, 4 Duplicates, 5 Search Results.
     */
    int gameListFilterMode = 1;
    /**
     * Sort codes 1 to 7 in menu order: title, date, price, publisher, rating, my rating, user
     * rating.
     */
    int gameListSortMode = 1;
    /**
     * First visible item to scroll back to after a grid/list switch; 0 means no scroll is needed,
     * and reloadGrid resets it to 0 after use.
     */
    int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list_view);

        //Load User Defaults
        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        db = new MySQLiteHelper(this);

        //Setup Grid View
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels, later used as the column width in list mode so that each row
        // spans the whole screen.
        screenWidth = size.x;

        gridWidth = appDelegate.dpToPx(100, this);
        listGridToggleButton = findViewById(R.id.listGridToggleButton);
        topMenuButton = findViewById(R.id.topMenuButton);
        cartBoxButton = findViewById(R.id.cartBoxButton);
        gridView = findViewById(R.id.gridView);
        gameListView = findViewById(R.id.gameListView);
        searchEditText = findViewById(R.id.searchEditText);
        searchButton = findViewById(R.id.searchButton);

        gridView.appMode = 1;

        //Setup Search EditText
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Every change is saved to kSearchText, but the grid is reloaded only for two or more
            // characters or an empty field. Typing "m" saves the text and keeps the list, "ma"
            // reloads, and clearing the field reloads again to drop the search.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("kSearchText", s.toString());
                editor.apply();

                if (s.length() > 1) {
                    reloadGrid();
                }
                else if (s.length() == 0){
                    reloadGrid();
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Runs on every key event: a non-empty field tints the search button light blue,
                // and multiplying by opaque white leaves the button's own colours unchanged.
                if(searchEditText.getText().length() > 0) {
                    searchButton.getBackground().setColorFilter(Color.argb(255, 143, 201, 251), PorterDuff.Mode.MULTIPLY);
                }
                else {
                    searchButton.getBackground().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
                }

                boolean handled = false;

                // Only the Enter key-down is consumed, and it goes through searchButtonClick,
                // which hides the visible field and its keyboard; all other keys return false so
                // the EditText still receives them.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchButtonClick(listGridToggleButton);
                    handled = true;
                }
                return handled;
            }
        });

        // Restoring the saved search text fires the watcher above, so it is saved again and can
        // trigger a reload by the same length rule.
        searchEditText.setText(preferences.getString("kSearchText", ""));

        // The key listener only runs on key presses, so the button tint for the restored text is
        // set here once.
        if(searchEditText.getText().length() > 0) {
            searchButton.getBackground().setColorFilter(Color.argb(255, 143, 201, 251), PorterDuff.Mode.MULTIPLY);
        }
        else {
            searchButton.getBackground().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
        }

        // Flag read in onResume to decide whether the list should be rebuilt when the screen comes
        // up.
        appDelegate.reloadGrid = true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A rating submit takes priority over a plain reload, and it needs both a network
        // connection and the database's timing check to pass.
        boolean shouldUpdate = db.isNetworkAvailable() && db.timeToUpdate();

        if(shouldUpdate) {

            if(db.isNetworkAvailable() && db.timeToUpdate()) {

                // The dialog cannot be cancelled, so the user waits until submitData dismisses it.
                progress = new ProgressDialog(this);
                progress.setTitle("Please Wait");
                progress.setMessage("Updating Prices");
                progress.setCancelable(false);
                progress.show();

                Handler handler = new Handler();
                // The handler belongs to the main thread, so submitData also runs there; the 100
                // ms delay lets the dialog be drawn before that work starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitData();
                    }
                }, 100);
            }
        }
        else {

            // Filter mode 0 means the search screen is open, or was left by the system back key
            // rather than Done or Cancel; reloading would open it again, so the list stays as is.
            if (appDelegate.reloadGrid && preferences.getInt("kGameListFilterMode", 1) != 0) {
                reloadGrid();
            }
        }
    }

    private void submitData() {

        // submitRatings runs before the dialog is dismissed, so the dialog stays up for the whole
        // submit.
        db.submitRatings();
        progress.dismiss();

        // Records when prices were last updated under kLastDateUpdated, as a local timestamp with
        // its zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        String currentDateTime = sdf.format(new Date());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kLastDateUpdated", currentDateTime);
        editor.apply();

        Handler handler = new Handler();
        // The reload is posted rather than called directly, so the dialog can close before the
        // adapter is rebuilt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadGrid();
            }
        }, 100);
    }

    /**
     * Rebuilds the shown list from the stored filter, sort, art and layout preferences, and then
     * restores or adjusts the scroll position. Every menu, toggle and search path ends here,
     * either directly or through reloadData.
     */
    private void reloadGrid() {

        gameListFilterMode = preferences.getInt("kGameListFilterMode", 1);
        gameListSortMode = preferences.getInt("kGameListSortMode", 1);

        // Picks the title for the top button; the game count is appended further down.
        if (gameListFilterMode == 1) {
            topMenuButton.setText("All Games");
        }
        else if (gameListFilterMode == 2) {
            topMenuButton.setText("Collection");
        }
        else if (gameListFilterMode == 3) {
            topMenuButton.setText("Wanted List");
        }
        else if (gameListFilterMode == 4) {
            topMenuButton.setText("Duplicates");
        }
        else if (gameListFilterMode == 0) {

            Intent i = new Intent(this, GameSearchActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            return;
        }
        else if (gameListFilterMode == 5) {
            topMenuButton.setText("Search Results");
        }

        showBoxArt = preferences.getBoolean("kShowGameBoxArt", false);
        showGrid  = preferences.getBoolean("kShowGameGrid", true);

        // Each button shows the icon of the option it switches to: in grid mode the layout button
        // shows the list icon, and with box art on the art button shows the cart icon.
        if(showGrid){
            listGridToggleButton.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null ) );
        }
        else{
            listGridToggleButton.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null ) );
        }

        if(showBoxArt){
            cartBoxButton.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cart, null ) );
        }
        else{
            cartBoxButton.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.icon_box, null ) );
        }

        // Fast scroll is switched off and on again before the adapter is replaced.
        gridView.setFastScrollEnabled(false);
        gridView.setFastScrollEnabled(true);

        // The count shown in the title is the size of this list, and the click handlers below
        // index into this same list.
        final List<Game> games = db.getAllGames();
        int gameCount = games.size();

        gridView.setAdapter(null);

        if(showGrid) {

            if (gridView.getAdapter() == null) {
                adapter = new GameGridAdapter(this, games);
                gridView.setAdapter(adapter);
            }
            else {
                adapter.refreshData(games);
            }

            // This adapter is the one left attached; setColumnWidth then gives the grid its 100 dp
            // tiles.
            adapter = new GameGridAdapter(this, games);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
            gridView.invalidateViews();
            gridView.setAdapter(adapter);
            gridView.setColumnWidth(gridWidth);

            // register onClickListener to handle click events on each item
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // The position is the index into the games list captured at this reload, so a
                // click always maps to the list that was on screen. It is stored under
                // kGameIdIndex and the chosen Game is placed on the AppDelegate before the detail
                // screen opens.
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("kGameIdIndex", position);
                    editor.apply();

                    appDelegate.selectedGame = games.get(position);

                    showGame();
                }
            });
        }
        else {

            if (gridView.getAdapter() == null) {
                listAdapter = new GameListAdapter(this, games);
                gridView.setAdapter(listAdapter);
            }
            else {
                listAdapter.refreshData(games);
            }

            // List mode uses the same GridView with the full screen width as the column width, so
            // each row holds one game.
            listAdapter = new GameListAdapter(this, games);
            listAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetInvalidated();
            gridView.invalidateViews();
            gridView.setAdapter(listAdapter);
            gridView.setColumnWidth(screenWidth);

            // register onClickListener to handle click events on each item
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("kGameIdIndex", position);
                    editor.apply();

                    appDelegate.selectedGame = games.get(position);

                    showGame();
                }
            });
        }

        // Builds titles such as "Collection (42)" from the label set above and the number of games
        // returned.
        String titleText = topMenuButton.getText().toString();
        topMenuButton.setText(titleText + " (" + gameCount + ")");

        // Brings back the scroll state saved before opening a game or toggling art; the menus set
        // it to null, so a new filter or sort starts at the top.
        if (appDelegate.gameListState != null) {
            gridView.onRestoreInstanceState(appDelegate.gameListState);
        }

        // After a grid/list switch, scrolls so that the item that was first visible comes to the
        // top in the new layout, for example item 30 in both.
        if(currentPosition != 0){
            gridView.smoothScrollToPositionFromTop(currentPosition, 0,0);
        }

        currentPosition = 0;
    }

    /**
     * Hands the selected game to the detail screen through preferences: its id as a string and its
     * screenshot count. The scroll state is saved first so that the list returns to the same place
     * when the user comes back.
     */
    private void showGame() {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kSelectedGameId", String.valueOf(appDelegate.selectedGame.getGameId()));
        editor.putInt("kSelectedScreenshotCount", appDelegate.selectedGame.getGameScreenShotCount());
        editor.apply();

        appDelegate.gameListState = gridView.onSaveInstanceState();

        Intent i = new Intent(this, GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Kept on the AppDelegate rather than in the Bundle, so reloadGrid can restore it whatever
        // path brings the screen back.
        appDelegate.gameListState = gridView.onSaveInstanceState();
        super.onSaveInstanceState(savedInstanceState);
    }

    public void topMenuButtonClick(View target) {

        PopupMenu topMenu = new PopupMenu(this, target, Gravity.CENTER);
        topMenu.setOnMenuItemClickListener(this);
        topMenu.inflate(R.menu.menu_games);
        setForceShowIcon(topMenu);

        // Assumes the inflated filter menu has at least five items. Items 0 to 4 match filter
        // codes 1 to 4 plus one more, so item i gets a check mark when the filter code is i + 1,
        // e.g. Wanted List (3) marks item 2.
        for(int i = 0; i <= 4; i++) {

            MenuItem item = topMenu.getMenu().getItem(i);
            // Padding the title with spaces and centring it keeps the text clear of the forced
            // icon.
            SpannableString spanString = new SpannableString(item.getTitle() + "   ");
            spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanString.length(), 0);
            item.setTitle(spanString);

            if((gameListFilterMode == i + 1) && gameListFilterMode != 0) {
                item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));
            }
        }

        topMenu.show();
    }

    public void sortMenuButtonClick(View target) {

        PopupMenu sortMenu = new PopupMenu(this, target, Gravity.CENTER);
        sortMenu.setOnMenuItemClickListener(this);
        sortMenu.inflate(R.menu.menu_game_sort);
        setForceShowIcon(sortMenu);

        // Same layout as the filter menu over seven sort items. The check mark on the active sort
        // points up or down to show its stored direction.
        for(int i = 0; i <= 6; i++) {

            MenuItem item = sortMenu.getMenu().getItem(i);
            SpannableString spanString = new SpannableString(item.getTitle() + "   ");
            spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanString.length(), 0);
            item.setTitle(spanString);

            if((gameListSortMode == i + 1) && gameListSortMode != 0) {

                if(gameListSortMode == 1) {
                    if (preferences.getBoolean("kGameSortTitleAsc", true)) {
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    } else {
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
                else if(gameListSortMode == 2){
                    if(preferences.getBoolean("kGameSortDateAsc", true)){
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    }
                    else{
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
                else if(gameListSortMode == 3){
                    if(preferences.getBoolean("kGameSortPriceAsc", true)){
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    }
                    else{
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
                else if(gameListSortMode == 4){
                    if(preferences.getBoolean("kGameSortPublisherAsc", true)){
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    }
                    else{
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
                else if(gameListSortMode == 5){
                    // The three rating sorts default to descending (false), whereas title, date,
                    // price and publisher default to ascending (true); onMenuItemClick uses the
                    // same defaults.
                    if(preferences.getBoolean("kGameSortRatingAsc", false)){
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    }
                    else{
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
                else if(gameListSortMode == 6){
                    if(preferences.getBoolean("kGameSortMyRatingAsc", false)){
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    }
                    else{
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
                else if(gameListSortMode == 7){
                    if(preferences.getBoolean("kGameSortUserRatingAsc", false)){
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_up, null));
                    }
                    else{
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark_down, null));
                    }
                }
            }
        }
        sortMenu.show();
    }

    /**
     * Flips the box-art preference and reloads, saving the scroll state first so the list keeps
     * its place.
     */
    public void cartBoxButtonClick(View target) {

        SharedPreferences.Editor editor = preferences.edit();
        appDelegate.gameListState = gridView.onSaveInstanceState();

        if(preferences.getBoolean("kShowGameBoxArt", false)){
            editor.putBoolean("kShowGameBoxArt", false);
        }
        else{
            editor.putBoolean("kShowGameBoxArt", true);
        }
        editor.apply();
        reloadData();
    }

    /**
     * Filter items store a new filter code and clear the scroll state. Sort items flip the
     * direction only when the chosen sort is already active, and otherwise keep its stored
     * direction. With title sort active and ascending, choosing By Title again makes it
     * descending; choosing By Date instead keeps the date direction and switches the sort to 2.
     * Every handled item returns true after reloading.
     */
    public boolean onMenuItemClick(MenuItem item) {

        SharedPreferences.Editor editor = preferences.edit();

        switch (item.getItemId()) {
            case R.id.myCollectionMenuItem:
                appDelegate.gameListState = null; editor.putInt("kGameListFilterMode", 2); editor.apply(); reloadData(); return true;
            case R.id.wantedListMenuItem:
                appDelegate.gameListState = null; editor.putInt("kGameListFilterMode", 3); editor.apply(); reloadData(); return true;
            case R.id.showDuplicatesMenuItem:
                appDelegate.gameListState = null; editor.putInt("kGameListFilterMode", 4); editor.apply(); reloadData(); return true;
            case R.id.byTitleMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 1){
                    if(preferences.getBoolean("kGameSortTitleAsc", true)){
                        editor.putBoolean("kGameSortTitleAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortTitleAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 1); editor.apply(); reloadData(); return true;
            }
            case R.id.byDateMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 2){
                    if(preferences.getBoolean("kGameSortDateAsc", true)){
                        editor.putBoolean("kGameSortDateAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortDateAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 2); editor.apply(); reloadData(); return true;
            }
            case R.id.byPriceMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 3){
                    if(preferences.getBoolean("kGameSortPriceAsc", true)){
                        editor.putBoolean("kGameSortPriceAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortPriceAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 3); editor.apply(); reloadData(); return true;
            }
            case R.id.byPublisherMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 4){
                    if(preferences.getBoolean("kGameSortPublisherAsc", true)){
                        editor.putBoolean("kGameSortPublisherAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortPublisherAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 4); editor.apply(); reloadData(); return true;
            }
            case R.id.byRatingMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 5){
                    if(preferences.getBoolean("kGameSortRatingAsc", false)){
                        editor.putBoolean("kGameSortRatingAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortRatingAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 5); editor.apply(); reloadData(); return true;
            }
            case R.id.byMyRatingMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 6){
                    if(preferences.getBoolean("kGameSortMyRatingAsc", false)){
                        editor.putBoolean("kGameSortMyRatingAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortMyRatingAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 6); editor.apply(); reloadData(); return true;
            }
            case R.id.byUserRatingMenuItem:{
                appDelegate.gameListState = null;
                if(preferences.getInt("kGameListSortMode", 1) == 7){
                    if(preferences.getBoolean("kGameSortUserRatingAsc", false)) {
                        editor.putBoolean("kGameSortUserRatingAsc", false);
                    }
                    else{
                        editor.putBoolean("kGameSortUserRatingAsc", true);
                    }
                }
                editor.putInt("kGameListSortMode", 7); editor.apply(); reloadData(); return true;
            }
            case R.id.allGamesMenuItem:
                appDelegate.gameListState = null; editor.putInt("kGameListFilterMode", 1); editor.apply(); reloadData(); return true;
            // Keeps the filter in force before the search under kPreviousGameListFilterMode, since
            // filter 0 replaces it, and the reload then opens the search screen.
            case R.id.gameSearchMenuItem:
                appDelegate.gameListState = null;
                editor.putInt("kPreviousGameListFilterMode", preferences.getInt("kGameListFilterMode", 1));
                editor.putInt("kGameListFilterMode", 0); editor.apply(); reloadData(); return true;
            default:
                return false;
        }
    }

    /**
     * Turns on icon display in a PopupMenu by reading its private mPopup field through reflection
     * and calling setForceShowIcon(true) on the helper object it holds. Any failure, such as a
     * missing field or method, is caught and printed, and the menu then shows without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between grid and list. The icon is updated at once, and the first visible item is
     * recorded before the reload so reloadGrid can scroll back to it in the new layout.
     */
    public void listGridToggleButtonClick(View target) {

        if(showGrid) {
            showGrid = false;
        }
        else{
            showGrid = true;
        }

        if(showGrid){
            listGridToggleButton.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.icon_list, null ) );
        }
        else{
            listGridToggleButton.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.icon_grid, null ) );
        }
        currentPosition = gridView.getFirstVisiblePosition();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("kShowGameGrid", showGrid);
        editor.apply();
        reloadData();
    }

    /**
     * Shows or hides the search field. Hiding also dismisses the keyboard; showing asks for the
     * keyboard and, after 200 ms, sends a synthetic touch at the field's top-left corner to focus
     * it, then moves the cursor to the end of any restored text.
     */
    public void searchButtonClick(View target) {

        if(searchEditText.getVisibility() == View.VISIBLE) {
            searchEditText.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        else{
            searchEditText.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.dispatchTouchEvent(MotionEvent.obtain(android.os.SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    searchEditText.dispatchTouchEvent( MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    searchEditText.setSelection(searchEditText.getText().length());
                }
            }, 200);
        }
    }

    /**
     * Refreshes the cached art and filter fields from preferences and rebuilds the list through
     * reloadGrid.
     */
    private void reloadData() {
        showBoxArt = preferences.getBoolean("kShowGameBoxArt", false);
        gameListFilterMode = preferences.getInt("kGameListFilterMode", 1);
        reloadGrid();
    }
}
