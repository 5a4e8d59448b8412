/*
 * Builds the pager once in onCreate. The variant list comes from appDelegate.selectedGame, and the
 * game id and starting page come from the "kUserDefaults" preferences. Every picture is sized to
 * galleryLinearLayout's layout width and height, and that width is also the pager's page width, so
 * snapping lands on whole pictures. Closing starts a new detail screen.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.R;

/**
 * Full-screen pager of the cart pictures of the game the detail screen last loaded, counted the
 * same way as its pager (the base cart, then one page per variant), so page indexes match. It
 * opens on "kSelectedGameCartIndex".
 */
public class GameGalleryActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    LinearLayout galleryLinearLayout;
    PagingScrollView galleryPagingScrollView;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_gallery);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);

        galleryLinearLayout = findViewById(R.id.galleryLinearLayout);

        // Relies on appDelegate.selectedGame having been set by GameDetailActivity.loadGame.
        String[] gameVariantIds = appDelegate.selectedGame.getGameVariantIds().split(";");
        // Starts at 1 for the base cart and counts only non-empty ids. An empty id string splits
        // to one empty entry and gives a single page; "3;7" gives 3 pages.
        int variantCount = 1;

        for (int i = 0; i < gameVariantIds.length; i++) {
            if (!gameVariantIds[i].equals("")) {
                variantCount++;
            }
        }

        int selectedCartIndex = preferences.getInt("kSelectedGameCartIndex", 0);
        String gameId = preferences.getString("kSelectedGameId", "");

        // The values set in the layout. The same width serves as each picture's width and as the
        // pager's page step, so the two stay equal.
        int width = galleryLinearLayout.getLayoutParams().width;
        int height = galleryLinearLayout.getLayoutParams().height;

        galleryPagingScrollView = new PagingScrollView(this, variantCount, width);
        galleryLinearLayout.addView(galleryPagingScrollView);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        String imageName = "";

        for (int i = 0; i < variantCount; i++) {
            ImageView imageView = new ImageView(this);

            // The same drawable names as GameDetailActivity.loadCarts.
            if (i == 0) {
                imageName = "cart_big_" + gameId;
            } else {
                // For game 40 with variants "3;7", page 2 shows "cart_big_40_7".
                imageName = "cart_big_" + gameId + "_" + gameVariantIds[i - 1];
            }

            imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            container.addView(imageView);
        }

        // PagingScrollView hides its scroll bar in its constructor, so it is turned back on here,
        // 10 pixels thick.
        galleryPagingScrollView.setHorizontalScrollBarEnabled(true);
        galleryPagingScrollView.setScrollBarSize(10);
        galleryPagingScrollView.addView(container);
        // Called after the pages are added but before layout. PagingScrollView clamps the index to
        // the page count and applies the scroll once laid out, so an index past the last page
        // opens on the last page.
        galleryPagingScrollView.setPageIndex(selectedCartIndex);
    }

    public void closeButtonClick(View target) {
        dismiss();
    }

    /**
     * Starts a new GameDetailActivity, which reloads its game from "kGameIdIndex".
     */
    private void dismiss() {
        Intent i = new Intent(this, GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
