package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.R;

/**
 * Shows and edits the selected game's owned counts (cart, manual, box, complete in box, new) per
 * variant. Page 0 of the cart pager is the base cart and page n its nth variant, the same pages
 * and the same "<gameId>_VariantIndex" as the detail screen. Each count is an int preference keyed
 * by a prefix plus gameId or gameId_variantId; -1 means "Wanted", 0 or more is a count.
 */
public class GameCollectionActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    SharedPreferences preferences;

    LinearLayout cartLinearLayout;
    PagingScrollView cartPagingScrollView;

    TextView cartTextView;
    TextView manualTextView;
    TextView boxTextView;
    TextView completeInBoxTextView;
    TextView newTextView;

    Game selectedGame;
    String gameId = "";
    String gameIdVariantId = "";
    /**
     * -1 never matches a page index, so the first poll always saves the page and shows its counts.
     */
    int previousIndex = -1;

    private boolean started = false;
    private Handler handler = new Handler();
    /**
     * Polls the cart pager every 250 ms. When the page changes, it is saved as this game's variant
     * index and the counts of that variant are shown. It keeps rescheduling itself while started
     * is true, until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (previousIndex != cartPagingScrollView.getPageIndex()) {
                previousIndex = cartPagingScrollView.getPageIndex();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(gameId + "_VariantIndex", previousIndex);
                editor.apply();

                populateTable();
            }

            if (started) {
                start();
            }
        }
    };

    public void start() {
        started = true;
        handler.postDelayed(runnable, 250);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_collection);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        // Set by GameDetailActivity.loadGame before this screen opens.
        selectedGame = appDelegate.selectedGame;
        gameId = String.valueOf(selectedGame.getGameId());

        cartLinearLayout = findViewById(R.id.cartLinearLayout);

        cartTextView = findViewById(R.id.cartTextView);
        manualTextView = findViewById(R.id.manualTextView);
        boxTextView = findViewById(R.id.boxTextView);
        completeInBoxTextView = findViewById(R.id.completeInBoxTextView);
        newTextView = findViewById(R.id.newTextView);

        loadCarts();
        populateTable();
    }

    /**
     * One page per cart picture: "cart_big_<gameId>", then "cart_big_<gameId>_<variantId>" for
     * each non-empty variant id.
     */
    private void loadCarts() {
        String[] variantIds = selectedGame.getGameVariantIds().split(";");
        int pageCount = 1;

        for (int i = 0; i < variantIds.length; i++) {
            if (!variantIds[i].equals("")) {
                pageCount++;
            }
        }

        int width = cartLinearLayout.getLayoutParams().width;
        int height = cartLinearLayout.getLayoutParams().height;

        cartPagingScrollView = new PagingScrollView(this, pageCount, width);
        cartLinearLayout.addView(cartPagingScrollView);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);

            String imageName = "cart_big_" + gameId;
            if (i > 0) {
                imageName = "cart_big_" + gameId + "_" + variantIds[i - 1];
            }

            imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            container.addView(imageView);
        }

        cartPagingScrollView.addView(container);

        start();

        cartPagingScrollView.setPageIndex(preferences.getInt(gameId + "_VariantIndex", 0));
    }

    private void populateTable() {
        gameIdVariantId = gameId;

        int variantIndex = preferences.getInt(gameId + "_VariantIndex", 0);
        if (variantIndex > 0) {
            gameIdVariantId = gameId + "_" + selectedGame.getGameVariantIds().split(";")[variantIndex - 1];
        }

        // The notes screen reads the variant from here.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("kSelectedGameIdVariantId", gameIdVariantId);
        editor.apply();

        count("Cart_", cartTextView, 0);
        count("Manual_", manualTextView, 0);
        count("Box_", boxTextView, 0);
        count("Complete_", completeInBoxTextView, 0);
        count("New_", newTextView, 0);
    }

    /**
     * Adds change (0 only shows it) to the count stored under prefix plus gameIdVariantId. Going
     * below 0 gives -1, shown as "Wanted"; it never goes lower, and a plus from "Wanted" gives 0.
     */
    private void count(String prefix, TextView textView, int change) {
        int count = Math.max(-1, preferences.getInt(prefix + gameIdVariantId, 0) + change);

        if (change != 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(prefix + gameIdVariantId, count);
            editor.apply();
        }

        textView.setText(count == -1 ? "Wanted" : String.valueOf(count));
    }

    public void cartMinusButtonClick(View view) { count("Cart_", cartTextView, -1); }

    public void cartPlusButtonClick(View view) { count("Cart_", cartTextView, 1); }

    public void manualMinusButtonClick(View view) { count("Manual_", manualTextView, -1); }

    public void manualPlusButtonClick(View view) { count("Manual_", manualTextView, 1); }

    public void boxMinusButtonClick(View view) { count("Box_", boxTextView, -1); }

    public void boxPlusButtonClick(View view) { count("Box_", boxTextView, 1); }

    public void completeInBoxMinusButtonClick(View view) { count("Complete_", completeInBoxTextView, -1); }

    public void completeInBoxPlusButtonClick(View view) { count("Complete_", completeInBoxTextView, 1); }

    public void newMinusButtonClick(View view) { count("New_", newTextView, -1); }

    public void newPlusButtonClick(View view) { count("New_", newTextView, 1); }

    public void backButtonClick(View view) {
        dismiss();
    }

    /**
     * Starts a new GameDetailActivity, which shows the counts just changed in its summary.
     */
    private void dismiss() {
        Intent i = new Intent(this, GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void notesTableRowClick(View view) {
        Intent i = new Intent(this, GameNotesActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
