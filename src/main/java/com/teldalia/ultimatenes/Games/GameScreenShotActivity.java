/*
 * Shows a game's screenshots as horizontal pages, using the game id, screenshot count and starting
 * index that earlier screens stored in preferences. It builds a PagingScrollView for that many
 * 256dp pages, then fills one horizontal container with an image per screenshot. Finally it
 * scrolls to the chosen page.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.PagingScrollView;
import com.teldalia.ultimatenes.R;

public class GameScreenShotActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    LinearLayout screenshotLinearLayout;
    PagingScrollView screenshotPagingScrollView;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen_shot);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        screenshotLinearLayout = findViewById(R.id.screenshotLinearLayout);

        int index = preferences.getInt("kSelectedScreenshotIndex", 0);
        String gameId = preferences.getString("kSelectedGameId", "");
        int screenshotCount = preferences.getInt("kSelectedScreenshotCount", 0);

        // These are raw layout-param values from the XML and can be pixel sizes or constants such
        // as MATCH_PARENT; they size the container below.
        int width = screenshotLinearLayout.getLayoutParams().width;
        int height = screenshotLinearLayout.getLayoutParams().height;

        // The 256dp page width equals each image's width below, so page steps line up with whole
        // screenshots.
        screenshotPagingScrollView = new PagingScrollView(this, screenshotCount, appDelegate.dpToPx(256, this));

        screenshotLinearLayout.addView(screenshotPagingScrollView);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        Log.i("EW", "WIDTH: " + width + " HEIGHT: " + height);

        for (int i = 0; i < screenshotCount; i++) {
            ImageView imageView = new ImageView(this);

            // Screenshot numbers count from 1: game id "12" with a count of 3 loads screen_12_1
            // through screen_12_3.
            String filename = "screen_" + gameId + "_" + String.valueOf(i+1);

            Log.i("EW", "Filename: " + filename);

            int imageId = getResources().getIdentifier(filename, "drawable", getPackageName());
            imageView.setImageResource(imageId);

            imageView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            appDelegate.dpToPx(256, this),
                            appDelegate.dpToPx(224, this));

            // Against the accent background, the uneven padding shows as a thin border between
            // screenshots that is wider on the right.
            imageView.setPadding(1,1,2,1);
            imageView.setLayoutParams(layoutParams);

            container.addView(imageView);
        }

        screenshotPagingScrollView.setHorizontalScrollBarEnabled(true);
        screenshotPagingScrollView.setScrollBarSize(10);

        screenshotPagingScrollView.addView(container);

        // Jumps to the screenshot stored as selected; with a count of 0 the container stays empty.
        screenshotPagingScrollView.setPageIndex(index);
    }

    public void closeButtonClick(View target) {
        dismiss();
    }

    private void dismiss() {
        Intent i = new Intent(this,GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
