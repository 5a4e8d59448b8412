/*
 * Shows the stored review text for the game in AppDelegate.selectedGame, loaded from the database
 * through MySQLiteHelper, and goes back to GameDetailActivity on the back button.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.R;

public class GameReviewActivity extends Activity {

    AppDelegate appDelegate = AppDelegate.getInstance();

    TextView reviewTextView;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_review);

        preferences = getSharedPreferences("kUserDefaults", MODE_PRIVATE);

        reviewTextView = findViewById(R.id.reviewTextView);

        MySQLiteHelper db = new MySQLiteHelper(this);

        // selectedGame must be set before this activity starts; the newlines around the text add
        // blank space above and below it.
        reviewTextView.setText("\n" + db.getGameReviewByGameId(appDelegate.selectedGame.getGameId()) + "\n");
    }

    public void backButtonClick(View target) {
        dismiss();
    }

    /**
     * Goes back by starting a new GameDetailActivity with a slide transition rather than
     * finishing.
     */
    private void dismiss() {
        Intent i = new Intent(this,GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
