/*
 * Shows every game genre from the local database as a tickable list, together with two buttons
 * that choose whether the genre filter matches any or all of the selected genres. Ticked genre ids
 * are kept in the "kFilterGenreIDs" preferences string as "|id|;" tokens. The any/all choice is
 * kept in the "kFilterGenreAnyAll" boolean, where true means all. onCreate must look up both
 * buttons before populateTable runs, because populateTable starts by tinting the button that
 * matches the saved choice. Each row tap toggles its id in preferences and the checkmark's alpha
 * together, and the back button closes the screen with a slide animation.
 */
package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.DB.GameGenre;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameSearchGenreActivity extends Activity  {

    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Assigned in onCreate before any helper or button handler can read the filter values through
     * it.
     */
    SharedPreferences preferences;

    TableLayout genreTableLayout;
    /**
     * The button for the current mode has its background tinted with the accent colour; the other
     * button has its tint cleared.
     */
    Button matchAnyButton, matchAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_search_genre);

        preferences = getSharedPreferences("kUserDefaults", Context.MODE_PRIVATE);
        genreTableLayout = findViewById(R.id.genreTableLayout);

        matchAnyButton = findViewById(R.id.matchAnyButton);
        matchAllButton = findViewById(R.id.matchAllButton);

        populateTable();
    }

    /**
     * Stores false (match any) and then reads it back. apply updates the in-memory preferences
     * immediately, so the read already sees false and the else branch highlights the any button;
     * the disk write happens in the background.
     */
    public void matchAnyButtonClick(View target) {

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putBoolean("kFilterGenreAnyAll", false);
        defaults.apply();

        Boolean matchAnyAll = preferences.getBoolean("kFilterGenreAnyAll", false);

        if (matchAnyAll) {
            matchAnyButton.getBackground().clearColorFilter();
            matchAllButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        } else {
            matchAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            matchAllButton.getBackground().clearColorFilter();
        }
    }

    /**
     * Same steps as matchAnyButtonClick but stores true, so the read-back takes the first branch
     * and highlights the all button.
     */
    public void matchAllButtonClick(View target) {

        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putBoolean("kFilterGenreAnyAll", true);
        defaults.apply();

        Boolean matchAnyAll = preferences.getBoolean("kFilterGenreAnyAll", false);

        if (matchAnyAll) {
            matchAnyButton.getBackground().clearColorFilter();
            matchAllButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        } else {
            matchAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            matchAllButton.getBackground().clearColorFilter();
        }
    }

    private void populateTable() {

        // With no saved value, the default false selects match any, so a first visit highlights
        // the any button.
        Boolean matchAnyAll = preferences.getBoolean("kFilterGenreAnyAll", false);

        if (matchAnyAll) {
            matchAnyButton.getBackground().clearColorFilter();
            // MULTIPLY blends the accent colour into the existing background rather than replacing
            // it, and clearColorFilter restores the untinted look.
            matchAllButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        } else {
            matchAnyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            matchAllButton.getBackground().clearColorFilter();
        }

        MySQLiteHelper db = new MySQLiteHelper(this);

        // Rows follow the order the database returns; an empty list adds no rows, but the buttons
        // above are still tinted.
        List<GameGenre> genres = db.getAllGameGenres();

        for (int i=0; i<genres.size(); i++) {

            final TableRow genreTableRow = new TableRow(this);
            genreTableRow.setClickable(true);
            genreTableRow.setFocusable(true);

            final GameGenre genre = genres.get(i);
            // The row's view id carries the genre's database id, which the click listener reads
            // back later.
            genreTableRow.setId(genre.getGameGenreId());

            // Define the TableRow's parameters
            final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT);

            // Set last row with border at top and bottom
            if (i == genres.size()-1) {
                // This screen has no separate first-row case. The first row takes the plain
                // top-border branch with no top margin, and only the last row gets the
                // top-and-bottom border and a 34 dp bottom margin. With a single genre, that one
                // row takes this last-row branch.
                genreTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_bottom_selector, null));
                rowParams.setMargins(0, 0, 0, appDelegate.dpToPx(34, this));
            } else {
                genreTableRow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.table_row_top_selector, null));
            }

            // Create the genre name textview
            final TextView genreNameTextView = new TextView(this);
            genreNameTextView.setTextColor(getResources().getColor(R.color.colorAccent));
            genreNameTextView.setText(genre.getGameGenreName());
            genreNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            genreNameTextView.setGravity(Gravity.CENTER_VERTICAL);

            // Create check image
            final ImageView checkImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));

            TableRow.LayoutParams imageParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // END with CENTER_VERTICAL places the checkmark at the trailing edge, vertically
            // centred on the name.
            imageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Spacing check image
            ImageView spacerImageView = new ImageView(this);
            checkImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_checkmark, null));

            // A fixed 8 dp column, converted by dpToPx, that keeps the checkmark off the row's
            // edge.
            TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(
                    appDelegate.dpToPx(8, this),
                    TableRow.LayoutParams.WRAP_CONTENT);
            spacerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

            // Add label
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            // Indents the genre name 10 dp from the row's leading edge.
            params.setMarginStart(appDelegate.dpToPx(10, this));
            genreTableRow.addView(genreNameTextView, params);

            // Hide spacer
            spacerImageView.setAlpha(0f);

            // Sets the initial tick from the stored ids. Alpha 0 hides the checkmark without
            // removing its space, so the column width stays the same either way.
            if (containsId(String.valueOf(genre.getGameGenreId()))) {
                checkImageView.setAlpha(1f);
            } else {
                checkImageView.setAlpha(0f);
            }

            // Add images
            genreTableRow.addView(checkImageView, imageParams);
            // The order of addView calls sets the column order: name, checkmark, spacer.
            genreTableRow.addView(spacerImageView, spacerParams);

            // Add events here
            genreTableRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Takes the id from the row and asks preferences on each tap, so a second tap
                    // on a ticked row removes the id and hides the checkmark.
                    String id = String.valueOf(genreTableRow.getId());

                    if (containsId(id)) {
                        removeIdFromPrefs(id);
                        checkImageView.setAlpha(0f);
                    } else {
                        addIdToPrefs(id);
                        checkImageView.setAlpha(1f);
                    }
                }
            });

            genreTableRow.setLayoutParams(rowParams);
            genreTableLayout.addView(genreTableRow);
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

    /**
     * Appends "|id|;" with no duplicate check, so ids 3 and 10 give "|3|;|10|;"; the click handler
     * only calls this when containsId is false.
     */
    private void addIdToPrefs(String id)
    {
        String ids = preferences.getString("kFilterGenreIDs", "");
        ids = ids + "|" + id + "|" + ";";

        // Save back to preferences
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterGenreIDs", ids);
        defaults.apply();
    }

    private void removeIdFromPrefs(String id)
    {
        String ids = preferences.getString("kFilterGenreIDs", "");
        // Removes every occurrence of the wrapped token; for an absent id the string is saved back
        // unchanged.
        ids = ids.replace("|" + id + "|" + ";", "");

        // Save back to preferences
        SharedPreferences.Editor defaults = preferences.edit();
        defaults.putString("kFilterGenreIDs", ids);
        defaults.apply();
    }

    private Boolean containsId(String id)
    {
        String ids = preferences.getString("kFilterGenreIDs", "");

        // Delimiters stop partial matches: "|1|;" is not found in "|10|;". A missing key gives the
        // empty default, so no genre is selected.
        if (ids.contains("|" + id + "|" + ";")) {
            return true;
        } else {
            return false;
        }
    }
}
