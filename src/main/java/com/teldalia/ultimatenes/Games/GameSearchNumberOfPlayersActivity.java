/*
 * Lists every game player mode from the local database as a tappable row and lets the user tick
 * modes as a search filter. onCreate opens the private "kUserDefaults" preferences before
 * populateTable, which reads the stored selection to set each row's checkmark. Ticked ids live in
 * the "kFilterPlayerModeIDs" string as "|id|;" tokens; a row tap adds or removes its token and
 * shows or hides the checkmark to match. The back button finishes the screen with a slide
 * animation.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.DB.GamePlayerMode;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchNumberOfPlayersActivity extends Activity  {

    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Assigned in onCreate; every id helper reads the filter string through it.
     */
    SharedPreferences preferences;

    TableLayout numberOfPlayersTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_search_number_of_players);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        numberOfPlayersTableLayout = findViewById(R.id.numberOfPlayersTableLayout);

        populateTable();
    }

    private void populateTable() {

        MySQLiteHelper db = new MySQLiteHelper(this);

        // Rows follow the order the database returns and are appended without clearing the table;
        // an empty list adds none.
        List<GamePlayerMode> gamePlayerModes = db.getAllGamePlayerModes();

        for (int i=0; i<gamePlayerModes.size(); i++) {

            final TableRow gamePlayerModeTableRow = new TableRow(this);
            gamePlayerModeTableRow.setClickable(true);
            gamePlayerModeTableRow.setFocusable(true);

            final GamePlayerMode gamePlayerMode = gamePlayerModes.get(i);
            // Stores the player mode's database id on the row so the click listener can read it
            // back.
            gamePlayerModeTableRow.setId(gamePlayerMode.getGamePlayerModeId());

            // Define the TableRow's parameters
            final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT);

            // Set last row with border at top and bottom
            if (i == gamePlayerModes.size()-1) {
                // Checked before the first-row case, so a single-mode list gets the top-and-bottom
                // border and 34 dp bottom margin but no top margin.
                gamePlayerModeTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, this));

                // Set first row with border at top and a top margin
            } else if (i == 0) {
                gamePlayerModeTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
                // Only the first row of a longer list gets the 34 dp top margin; middle rows draw
                // just a top border.
                rowParams.setMargins(0, appDelegate.dpToPx(34, this), 0, 0);

            } else {
                gamePlayerModeTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            // Create the player mode name textview
            final TextView gamePlayerModeNameTextView = new TextView(this);
            gamePlayerModeNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            gamePlayerModeNameTextView.setText(gamePlayerMode.getGamePlayerModeName());
            gamePlayerModeNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            gamePlayerModeNameTextView.setGravity(Gravity.CENTER_VERTICAL);

            // Create check image
            final ImageView checkImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));

            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Spacing check image
            ImageView spacerImageView = new ImageView(this);
            // The spacer also gets a checkmark background, but it is made fully transparent below,
            // so it only reserves 8 dp of width.
            spacerImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));

            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(
                    appDelegate.dpToPx(8, this),
                    TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Add label
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            // Indents the mode name 10 dp from the row's leading edge.
            params.setMarginStart(appDelegate.dpToPx(10, this));
            gamePlayerModeTableRow.addView(gamePlayerModeNameTextView, params);

            // Hide spacer
            spacerImageView.setAlpha(0f);

            // The initial tick comes from the stored string. Alpha 0 hides the image while keeping
            // its space, so every row lays out the same.
            if (containsId(String.valueOf(gamePlayerMode.getGamePlayerModeId()))) {
                checkImageView.setAlpha(1f);
            } else {
                checkImageView.setAlpha(0f);
            }

            // Add images
            gamePlayerModeTableRow.addView(checkImageView, imageParams);
            // The order of addView calls sets the column order: name, checkmark, spacer.
            gamePlayerModeTableRow.addView(spacerImageView, spacerParams);

            // Add events here
            gamePlayerModeTableRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Reads the id from the row and checks preferences on each tap, so the toggle
                    // follows the saved state.
                    String id = String.valueOf(gamePlayerModeTableRow.getId());

                    if (containsId(id)) {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1f);
                    }
                }
            });

            gamePlayerModeTableRow.setLayoutParams(rowParams);
            numberOfPlayersTableLayout.addView(gamePlayerModeTableRow);
        }
    }

    public void backButtonClick(View target) {
        dismiss();
    }

    private void dismiss()
    {
        finish();
        // This must follow finish directly to apply to that transition.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    private void addIdToPrefs(String id)
    {
        // Appends "|id|;", so ids 1 then 2 give "|1|;|2|;". There is no duplicate check here;
        // callers test containsId first.
        String ids = preferences.getString("kFilterPlayerModeIDs", "");
        ids = ids + "|" + id + "|" + ";";

        // Save back to preferences
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterPlayerModeIDs", ids);
        defaults.apply();
    }

    private void removeIdFromPrefs(String id)
    {
        String ids = preferences.getString("kFilterPlayerModeIDs", "");
        // Removes every occurrence of the token; an absent id leaves the string as it was.
        ids = ids.replace("|" + id + "|" + ";", "");

        // Save back to preferences
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterPlayerModeIDs", ids);
        defaults.apply();
    }

    private Boolean containsId(String id)
    {
        String ids = preferences.getString("kFilterPlayerModeIDs", "");

        // An exact token match: "|2|;" is not a substring of "|12|;". A missing key yields the
        // empty default, so nothing is selected.
        if (ids.contains("|" + id + "|" + ";")) {
            return true;
        } else {
            return false;
        }
    }
}
